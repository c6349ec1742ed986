/*
 * Listens on a UDP port and decodes each datagram as two x/y/z float triples, handing them to
 * registered receivers or printing them when none exist. start blocks in this loop on the calling
 * thread, which is also where receivers run; stop clears the flag and closes the socket to end it.
 */
package com.quavelin.hyve3d.network.hydratest;

import com.jme3.math.Vector3f;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HydraUDPClient implements Runnable {

	public class HydraValuePackage {
		public Vector3f posA;
		public Vector3f posB;
	}
	
	public interface HydraValueReceiver {
		/// NOT on the app thread!
		void onHydraValues(HydraValuePackage p);
	}
	
	List<HydraValueReceiver> receivers = new ArrayList<HydraValueReceiver>(); 
	
	public void addValueReceiver(HydraValueReceiver r) {
		receivers.add(r);
	}
		
	DatagramSocket clientSocket;
	/**
	 * Sized for 2400 bytes per datagram, but only the first 24 are read.
	 */
	byte[] receiveData = new byte[2400];
	volatile boolean running = false;
	int listenPort = 7777;
	
	public HydraUDPClient(int listenPort) {
		this.listenPort = listenPort;
		try {
			// If binding fails the socket stays null and start returns at once.
			clientSocket = new DatagramSocket(this.listenPort);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
	
	void start() {
		if (clientSocket == null) {
			return;
		}
		running = true;
		while(running) {
			try {
				// Blocks until a datagram arrives; closing the socket in stop makes this throw,
				// which is printed before the loop sees running is false.
				clientSocket.receive(receivePacket);
				try {
					ByteBuffer msgBuffer = ByteBuffer.wrap(receivePacket.getData());
					float p1x = msgBuffer.getFloat();
					float p1y = msgBuffer.getFloat();
					float p1z = msgBuffer.getFloat();
					float p2x = msgBuffer.getFloat();
					float p2y = msgBuffer.getFloat();
					float p2z = msgBuffer.getFloat();
					// Z is negated, so a packet with z = 2.0 yields -2.0.
					Vector3f p1 = new Vector3f(p1x, p1y, -p1z);
					Vector3f p2 = new Vector3f(p2x, p2y, -p2z);
				
					if (receivers.isEmpty()) {
						System.out.println(String.format("%s %s", p1, p2));
					} else {
						for (HydraValueReceiver r : receivers) {
							// Each receiver gets its own package, but all share the same two
							// vectors.
							HydraValuePackage p = new HydraValuePackage();
							p.posA = p1;
							p.posB = p2;
							r.onHydraValues(p);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stop() {
		running = false;
		if (clientSocket != null) {
			clientSocket.close();
		}
	}

	@Override
	public void run() {
		start();
	}
}
