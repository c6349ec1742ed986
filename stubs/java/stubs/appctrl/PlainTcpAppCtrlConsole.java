/*
 * Stand-in for the plain-TCP app-control client: the outside controller program (not in this
 * tree) that drives HyveClientApplication over TCP port 4711 through PlainTcpAppCtrlServer.
 * A line console written with the project's own framing (AppCtrlTCPSocketConnection,
 * AppCtrl_MessageTranslator): each line of standard input is sent as one message, and each
 * message that comes back is printed. Arguments: [host] [port], default localhost 4711.
 *
 *   cmd CODE                            command (4097), e.g. "cmd EraseAll" or "cmd 51"
 *   str CODE TEXT                       command with text (4098), e.g. "str TerminalStringCommand eraseall"
 *   float CODE VALUE                    command with a number (4099), e.g. "float RingRadius 0.8"
 *   ints CODE A B C D                   command with four integers (4104), e.g. "ints SendToSecondScreen 0 0 800 600"
 *   file CODE DIR NAME TYPE [OPTIONS]   file message (4100), e.g. "file Import /tmp cube.obj OBJ"
 *   sleep MILLISECONDS                  wait before the next line
 *   exit                                wait for the last answers and close (as does the end of input)
 *
 * CODE is a CommandCode name or number, TYPE a FileTypes name; OPTIONS default to the default
 * import options.
 */
package stubs.appctrl;

import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrlClientConnectionListener;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrlTCPSocketConnection;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrl_MessageTranslator;
import com.quavelin.hyveclient.SimpleAppControl.CommandCode;
import com.quavelin.hyveclient.SimpleAppControl.PlainTcpAppCtrlServer;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithFloatArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithIntegerArgumentsMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringArgumentMessage;
import com.jme3.network.AbstractMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class PlainTcpAppCtrlConsole {

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : PlainTcpAppCtrlServer.DEFAULT_APP_CTRL_SERVER_PORT;
		AppCtrl_MessageTranslator translator = new AppCtrl_MessageTranslator();
		AppCtrlTCPSocketConnection connection = new AppCtrlTCPSocketConnection(null, new Socket(host, port), new AppCtrlClientConnectionListener() {
			public void onAbstractMessageReceived(AbstractMessage message, AppCtrlTCPSocketConnection c) {
				if (message instanceof SimpleCommandWithStringArgumentMessage) {
					SimpleCommandWithStringArgumentMessage m = (SimpleCommandWithStringArgumentMessage) message;
					System.out.println("<< " + m.getCommandCode() + " " + m.getArgumentString());
				} else if (message instanceof SimpleCommandMessage) {
					System.out.println("<< " + ((SimpleCommandMessage) message).getCommandCode());
				}
			}

			public void onMessageReceived(SimpleCommandMessage message, AppCtrlTCPSocketConnection c) {
			}

			public void onConnectionEstablished(AppCtrlTCPSocketConnection c) {
				System.out.println("connected to " + host + ":" + port);
			}

			public void onConnectionLost(AppCtrlTCPSocketConnection c) {
				System.out.println("connection closed");
			}
		}, translator);
		new Thread(connection, "app control console").start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("exit");) {
			String[] p = line.trim().split("\\s+", 3);
			if (p.length < 2) {
				continue;
			}
			String rest = p.length > 2 ? p[2] : "";
			switch (p[0]) {
			case "sleep":
				Thread.sleep(Long.parseLong(p[1]));
				break;
			case "cmd":
				connection.send(new SimpleCommandMessage(code(p[1])));
				break;
			case "str":
				connection.send(new SimpleCommandWithStringArgumentMessage(code(p[1]), rest));
				break;
			case "float":
				connection.send(new SimpleCommandWithFloatArgumentMessage(code(p[1]), Float.parseFloat(rest)));
				break;
			case "ints": {
				String[] i = rest.split("\\s+");
				connection.send(new SimpleCommandWithIntegerArgumentsMessage(code(p[1]), Integer.parseInt(i[0]), Integer.parseInt(i[1]),
						Integer.parseInt(i[2]), Integer.parseInt(i[3])));
				break;
			}
			case "file": {
				// the translator only reads file messages, so the frame is put together here
				String[] f = rest.split("\\s+", 4);
				String options = f.length > 3 ? f[3] : ImportOptions.createDefaultOptions().toImportOptionsString();
				byte[] text = String.join("<-SEP->", f[0], f[1], f[2], options).getBytes(StandardCharsets.UTF_8);
				byte[] message = ByteBuffer.allocate(6 + text.length).putShort(AppCtrl_MessageTranslator.MESSAGE_CODE_FILE_MESSAGE)
						.putInt(code(p[1])).put(text).array();
				connection.send(translator.wrapBytesForAbstractHisMessageIntoFrame(message));
				break;
			}
			default:
				System.out.println("unknown line: " + line);
			}
		}
		// answers to the last lines
		Thread.sleep(2000);
		connection.disconnect();
		System.exit(0);
	}

	private static int code(String nameOrNumber) {
		return nameOrNumber.matches("-?\\d+") ? Integer.parseInt(nameOrNumber) : CommandCode.valueOf(nameOrNumber).code;
	}
}
