package com.quavelin.hyve3d.inputdevice.spacemouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelin.hyve3d.inputdevice.InputData;
import com.quavelin.hyve3d.inputdevice.InputDevice;
import com.quavelin.hyve3d.inputdevice.InputDeviceManager;
import com.quavelin.hyve3d.inputdevice.InputListener;
import com.jme3.math.Vector3f;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The space mouse daemon's port is fixed in TCPSpaceMouse (localhost:5858), so these tests take it.
 */
@Timeout(20)
class TCPSpaceMouseTest {

	static class QueueListener implements InputListener {
		final BlockingQueue<InputData> received = new LinkedBlockingQueue<>();

		@Override
		public Map<String, String> getOption() {
			return new HashMap<>();
		}

		@Override
		public void onReceiveInput(InputData data) {
			received.add(data);
		}

		@Override
		public void onDeviceDetached(InputDevice device) {
		}

		@Override
		public void onReAttached(InputDevice device) {
		}
	}

	@Test
	void managerStartsTheDeviceAndItsListenerGetsTheDaemonsReadings() throws Exception {
		try (ServerSocket daemon = new ServerSocket(5858)) {
			TCPSpaceMouse mouse = new TCPSpaceMouse("spacemouse");
			InputDeviceManager mgr = new InputDeviceManager();
			mgr.registerDevice("spacemouse", mouse);
			QueueListener listener = new QueueListener();

			mgr.registerListener("spacemouse", listener);
			assertTrue(mouse.isStarted());

			try (Socket client = daemon.accept()) {
				ByteBuffer record = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
				record.putInt(1).putFloat(1).putFloat(2).putFloat(3).putFloat(-4).putFloat(5).putFloat(6.5f).putInt(3);
				client.getOutputStream().write(record.array());

				SpaceMouseInputData data = (SpaceMouseInputData) listener.received.poll(10, TimeUnit.SECONDS);
				assertEquals(new Vector3f(1, 2, 3), data.getTranslation());
				assertEquals(new Vector3f(-4, 5, 6.5f), data.getRotation());
				assertEquals(3, data.getButtonstate());
				assertTrue(data.getOriginDevice() == mouse);

				mgr.removeListener(listener);
			}
			// the daemon went away: the receive thread ends and the device is no longer started
			while (mouse.isStarted()) {
				Thread.sleep(20);
			}
		}
	}

	@Test
	void withoutDaemonTheDeviceDoesNotStart() {
		TCPSpaceMouse mouse = new TCPSpaceMouse("spacemouse");
		assertFalse(mouse.start());
		assertFalse(mouse.isStarted());
	}
}
