/*
 * Stand-in for the SpaceMouse daemon: the local service that serves a 3D mouse's readings at
 * localhost:5858 as 32-byte little-endian records (int id 1, six floats: translation x y z and
 * rotation x y z, int button bitmask), read by SpaceMouseValueTCPSocketConnection and TCPSpaceMouse.
 * There is no device here: each line typed on standard input is sent as one record.
 */
package stubs.spacemouse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Accepts any number of clients on the port (5858 unless given as the first argument) and sends
 * every record to all of them. A line holds six numbers and an optional button bitmask:
 * "tx ty tz rx ry rz [buttons]".
 */
public class SpaceMouseDaemon {

	private static final Logger logger = Logger.getLogger(SpaceMouseDaemon.class.getName());

	private static final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5858;
		final ServerSocket server = new ServerSocket(port);
		Thread acceptThread = new Thread(() -> {
			try {
				for (;;) {
					Socket s = server.accept();
					clients.add(s);
					logger.info("client connected: " + s.getRemoteSocketAddress());
				}
			} catch (IOException e) {
				logger.info("server closed");
			}
		});
		acceptThread.setDaemon(true);
		acceptThread.start();
		System.out.println("SpaceMouse stand-in on port " + port + "; type: tx ty tz rx ry rz [buttons]");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.isBlank()) {
				continue;
			}
			byte[] record;
			try {
				record = record(line);
			} catch (NumberFormatException e) {
				System.out.println("need six numbers and an optional button bitmask: " + e.getMessage());
				continue;
			}
			for (Socket s : clients) {
				try {
					OutputStream out = s.getOutputStream();
					out.write(record);
					out.flush();
				} catch (IOException e) {
					logger.info("client gone: " + s.getRemoteSocketAddress());
					clients.remove(s);
				}
			}
			System.out.println("sent to " + clients.size() + " client(s)");
		}
		server.close();
	}

	/**
	 * Builds one 32-byte record from a typed line.
	 */
	static byte[] record(String line) {
		String[] parts = line.trim().split("[\\s,]+");
		if (parts.length < 6 || parts.length > 7) {
			throw new NumberFormatException(parts.length + " values");
		}
		ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(1);
		for (int i = 0; i < 6; i++) {
			b.putFloat(Float.parseFloat(parts[i]));
		}
		b.putInt(parts.length == 7 ? Integer.parseInt(parts[6]) : 0);
		return b.array();
	}
}
