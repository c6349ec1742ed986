package com.quavelin.hyve3d.network.transport.appCtrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyveclient.SimpleAppControl.CommandCode;
import com.quavelin.hyveclient.SimpleAppControl.FileMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringArgumentMessage;
import com.jme3.network.AbstractMessage;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * An application controller (the control tablet) connected over loopback to the renderer the way
 * PlainTcpAppCtrlServer connects one: each side of the socket is an AppCtrlTCPSocketConnection.
 */
@Timeout(30)
class AppCtrlConnectionTest {

	private final BlockingQueue<Object> atRenderer = new LinkedBlockingQueue<>();
	private final BlockingQueue<Object> atController = new LinkedBlockingQueue<>();
	private ServerSocket serverSocket;
	private AppCtrlTCPSocketConnection renderer;
	private AppCtrlTCPSocketConnection controller;

	@BeforeEach
	void connect() throws Exception {
		serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket controllerSocket = new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort());
		renderer = new AppCtrlTCPSocketConnection(serverSocket, serverSocket.accept(), recorder(atRenderer), new AppCtrl_MessageTranslator());
		controller = new AppCtrlTCPSocketConnection(serverSocket, controllerSocket, recorder(atController), new AppCtrl_MessageTranslator());
		new Thread(renderer, "renderer").start();
		new Thread(controller, "controller").start();
	}

	@AfterEach
	void disconnect() throws Exception {
		controller.disconnect();
		renderer.disconnect();
		serverSocket.close();
	}

	@Test
	void fileCommandArrivesAndTheAnswerReachesTheController() throws Exception {
		// The frame length of this message is 248 = 0xF8 (SHIFT), so it goes out escaped.
		String directory = "/Users/designer/Sketches/" + "x".repeat(179);
		controller.send(fileMessageFrame(CommandCode.Open, directory, "chair.hyve", FileTypes.HYVE, "{}"));

		FileMessage open = (FileMessage) next(atRenderer);
		assertEquals(CommandCode.Open, open.getCommandCode());
		assertEquals(directory, open.getDirectory());
		assertEquals("chair.hyve", open.getFilename());
		assertEquals(FileTypes.HYVE, open.getType());
		assertEquals("{}", open.getOptionsString());
		controller.send(fileMessageFrame(CommandCode.Import, "", "cube.obj", FileTypes.OBJ, "{}"));
		assertEquals("cube.obj", ((FileMessage) next(atRenderer)).getFilename());

		renderer.send(SimpleCommandWithStringArgumentMessage.createWith(CommandCode.TerminalStringCommand, "license request"));
		SimpleCommandWithStringArgumentMessage answer = (SimpleCommandWithStringArgumentMessage) next(atController);
		assertEquals(CommandCode.TerminalStringCommand, answer.getCommandCode());
		assertEquals("license request", answer.getArgumentString());
	}

	@Test
	void brokenFrameIsDroppedAndTheNextFrameArrives() throws Exception {
		AppCtrl_MessageTranslator translator = new AppCtrl_MessageTranslator();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// a frame ending in a lone SHIFT
		wire.write(new byte[] { AppCtrl_MessageTranslator.START, 0, 4, 0x10, 0x01, AppCtrl_MessageTranslator.SHIFT, AppCtrl_MessageTranslator.STOP });
		wire.write(translator.wrapBytesForAbstractHisMessageIntoFrame(translator.getBytesForAbstractHisMessage(new SimpleCommandMessage(CommandCode.EraseAll.code))));
		controller.send(wire.toByteArray());

		assertEquals(CommandCode.EraseAll, ((SimpleCommandMessage) next(atRenderer)).getCommandCode());
		controller.send(new SimpleCommandMessage(CommandCode.ResetNavigation.code));
		assertEquals(CommandCode.ResetNavigation, ((SimpleCommandMessage) next(atRenderer)).getCommandCode());
	}

	@Test
	void rendererLearnsThatTheControllerHasGone() throws Exception {
		controller.disconnect();
		assertEquals("connection lost", atRenderer.poll(10, TimeUnit.SECONDS));
	}

	/** A FileMessage as the controller frames it (the renderer only reads this message). */
	private static byte[] fileMessageFrame(CommandCode code, String directory, String filename, FileTypes type, String options) {
		byte[] text = String.join("<-SEP->", directory, filename, type.toString(), options).getBytes(StandardCharsets.UTF_8);
		byte[] message = ByteBuffer.allocate(6 + text.length).putShort(AppCtrl_MessageTranslator.MESSAGE_CODE_FILE_MESSAGE)
				.putInt(code.code).put(text).array();
		return new AppCtrl_MessageTranslator().wrapBytesForAbstractHisMessageIntoFrame(message);
	}

	private static Object next(BlockingQueue<Object> queue) throws InterruptedException {
		Object o = queue.poll(10, TimeUnit.SECONDS);
		assertTrue(o instanceof AbstractMessage, "expected a message, got " + o);
		return o;
	}

	private static AppCtrlClientConnectionListener recorder(BlockingQueue<Object> queue) {
		return new AppCtrlClientConnectionListener() {
			public void onAbstractMessageReceived(AbstractMessage message, AppCtrlTCPSocketConnection connection) {
				queue.add(message);
			}

			public void onMessageReceived(SimpleCommandMessage message, AppCtrlTCPSocketConnection connection) {
				queue.add(message);
			}

			public void onConnectionEstablished(AppCtrlTCPSocketConnection connection) {
			}

			public void onConnectionLost(AppCtrlTCPSocketConnection connection) {
				queue.add("connection lost");
			}
		};
	}
}
