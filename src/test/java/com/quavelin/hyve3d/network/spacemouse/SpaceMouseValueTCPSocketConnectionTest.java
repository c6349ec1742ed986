package com.quavelin.hyve3d.network.spacemouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quavelin.hyve3d.network.messages.SpaceMouseMessage;
import com.jme3.math.Vector3f;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(20)
class SpaceMouseValueTCPSocketConnectionTest {

	ServerSocket daemon;
	Socket daemonSide;
	SpaceMouseValueTCPSocketConnection connection;

	@BeforeEach
	void connect() throws Exception {
		daemon = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		connection = new SpaceMouseValueTCPSocketConnection("127.0.0.1", daemon.getLocalPort());
		connection.connect();
		daemonSide = daemon.accept();
	}

	@AfterEach
	void close() throws Exception {
		connection.disconnect();
		daemonSide.close();
		daemon.close();
	}

	static byte[] record(int id, float value, int buttons) {
		ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(id);
		for (int i = 0; i < 6; i++) {
			b.putFloat(value + i);
		}
		return b.putInt(buttons).array();
	}

	@Test
	void queuedRecordsAreSkippedForTheNewest() throws Exception {
		OutputStream out = daemonSide.getOutputStream();
		out.write(record(1, 10, 1));
		out.write(record(1, 20, 2));
		out.write(record(1, 30, 4));
		out.flush();
		while (connection.getCountOfNextAvailableBytes() < 96) {
			Thread.sleep(10);
		}

		SpaceMouseMessage m = connection.receiveNewestSpaceMouseMessage();
		assertEquals(new Vector3f(30, 31, 32), m.getTranslation());
		assertEquals(new Vector3f(33, 34, 35), m.getRotation());
		assertEquals(4, m.getButtonstate());
		assertEquals(0, connection.getCountOfNextAvailableBytes());
	}

	@Test
	void recordWithAnotherIdIsRejected() throws Exception {
		daemonSide.getOutputStream().write(record(2, 0, 0));
		assertThrows(Exception.class, () -> connection.receiveNewestSpaceMouseMessage());
	}
}
