package com.quavelin.hyve3d.network.hydratest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jme3.math.Vector3f;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(20)
class HydraUDPClientTest {

	@Test
	void packetOfSixBigEndianFloatsGivesBothControllerPositionsWithZFlipped() throws Exception {
		HydraUDPClient client = new HydraUDPClient(0);
		BlockingQueue<HydraUDPClient.HydraValuePackage> received = new LinkedBlockingQueue<>();
		client.addValueReceiver(received::add);
		Thread t = new Thread(client);
		t.start();
		try (DatagramSocket bridge = new DatagramSocket()) {
			ByteBuffer b = ByteBuffer.allocate(24);
			b.putFloat(1).putFloat(2).putFloat(3).putFloat(-4).putFloat(5.5f).putFloat(-6);
			bridge.send(new DatagramPacket(b.array(), 24, InetAddress.getLoopbackAddress(), client.clientSocket.getLocalPort()));

			HydraUDPClient.HydraValuePackage p = received.poll(10, TimeUnit.SECONDS);
			assertEquals(new Vector3f(1, 2, -3), p.posA);
			assertEquals(new Vector3f(-4, 5.5f, 6), p.posB);
		} finally {
			client.stop();
			t.join();
		}
	}
}
