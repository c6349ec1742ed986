/*
 * Stand-in for the Hydra bridge: the program that reads a Razer Hydra's two controllers and sends
 * their positions as UDP packets of six big-endian floats (controller A x y z, controller B x y z)
 * to port 7777, where HydraUDPClient (LogViewerProgram) listens. There is no device here: each
 * line typed on standard input is sent as one packet.
 */
package stubs.hydra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Sends to localhost, port 7777 unless given as the first argument. A line holds six numbers:
 * "ax ay az bx by bz".
 */
public class HydraBridge {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
		InetAddress host = InetAddress.getLoopbackAddress();
		System.out.println("Hydra stand-in sending to " + host.getHostAddress() + ":" + port + "; type: ax ay az bx by bz");

		try (DatagramSocket socket = new DatagramSocket()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isBlank()) {
					continue;
				}
				String[] parts = line.trim().split("[\\s,]+");
				if (parts.length != 6) {
					System.out.println("need six numbers, got " + parts.length);
					continue;
				}
				ByteBuffer b = ByteBuffer.allocate(24);
				try {
					for (String p : parts) {
						b.putFloat(Float.parseFloat(p));
					}
				} catch (NumberFormatException e) {
					System.out.println("not a number: " + e.getMessage());
					continue;
				}
				socket.send(new DatagramPacket(b.array(), b.capacity(), host, port));
			}
		}
	}
}
