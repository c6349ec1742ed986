/*
 * Bridges a TCP feed of space mouse values into the input listener model. start connects to
 * localhost port 5858 and wraps the connection in a connection listener that runs on its own
 * thread. For each message, that listener calls onMessageReceived, which builds a
 * SpaceMouseInputData and hands it to every registered listener. The listener list is guarded by
 * its own monitor, and the started state comes from whether the receive thread is alive.
 */
package com.quavelin.hyve3d.inputdevice.spacemouse;

import com.quavelin.hyve3d.inputdevice.InputDevice;
import com.quavelin.hyve3d.inputdevice.InputListener;
import com.quavelin.hyve3d.network.messages.SpaceMouseMessage;
import com.quavelin.hyve3d.network.spacemouse.SpaceMouseTcpSocketConnectionListener;
import com.quavelin.hyve3d.network.spacemouse.SpaceMouseValueTCPSocketConnection;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class TCPSpaceMouse extends InputDevice implements SpaceMouseTcpSocketConnectionListener.SpaceMouseMessageProcessor {

	private SpaceMouseTcpSocketConnectionListener spaceMouseClient;
	private ArrayList<InputListener> listeners;
	private Thread receiveThread;

	public TCPSpaceMouse(String deviceKey) {
		super(deviceKey);
		listeners = new ArrayList<InputListener>();
	}

	@Override
	public void addListener(InputListener listener) {

		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public boolean removeListener(InputListener listener) {

		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	@Override
	public void removeAll() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	@Override
	public boolean hasListener() {

		return !listeners.isEmpty();
	}

	@Override
	public boolean start() {
		boolean printToSystemOut = false;
		SpaceMouseValueTCPSocketConnection smClientConn = new SpaceMouseValueTCPSocketConnection("localhost", 5858, printToSystemOut);

		try {
			smClientConn.connect();

			spaceMouseClient = new SpaceMouseTcpSocketConnectionListener(smClientConn);
			spaceMouseClient.addProcessor(this);

			receiveThread = new Thread(spaceMouseClient);
			receiveThread.start();

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Connection errors are only printed, so the result is decided by the thread state: false
		// when connect threw before the thread was created.
		return isStarted();
	}

	@Override
	public boolean stop() {
		spaceMouseClient.stop();
		if (!receiveThread.isInterrupted()) {
			receiveThread.interrupt();
		}
		return true;
	}

	@Override
	public boolean isStarted() {
		// True only while the receive thread runs, and false before the first start.
		return receiveThread != null && receiveThread.isAlive();
	}

	@Override
	public void onMessageReceived(SpaceMouseMessage message) {
		SpaceMouseInputData data = new SpaceMouseInputData(this, message.getTranslation(), message.getRotation(), message.getButtonstate());

		// Copying the list under the lock lets listeners run without holding it, so a callback can
		// add or remove listeners without a ConcurrentModificationException.
		ArrayList<InputListener> snapshot;
		synchronized (listeners) {
			snapshot = new ArrayList<InputListener>(listeners);
		}
		for (InputListener listener : snapshot) {
			listener.onReceiveInput(data);

		}
	}
}
