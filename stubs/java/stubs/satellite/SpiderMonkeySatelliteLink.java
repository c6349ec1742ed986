/*
 * Stand-in for the Android satellite app's transport (an outside program, not in this tree): a
 * jME SpiderMonkey client of SpiderMonkeyBasedSatteliteServer, sending the project's own message
 * classes as registered by Registry.registerMessageTypes().
 */
package stubs.satellite;

import com.quavelin.hyve3d.core.commands.CommandSetBackgroundImage;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.satellitecenter.SessionID;
import com.jme3.network.Client;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;
import com.jme3.network.Network;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SpiderMonkeySatelliteLink implements SatelliteStandIn.Link, MessageListener<Client> {

	private final Client client;
	private final String deviceId;
	private final String deviceName;
	private final String version;
	private volatile String lastImageUrl;
	private final CountDownLatch greeted = new CountDownLatch(1);

	public SpiderMonkeySatelliteLink(String host, int port, String deviceId, String deviceName, String version) throws IOException {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.version = version;
		Registry.registerMessageTypes();
		client = Network.connectToServer(host, port);
		client.addMessageListener(this);
	}

	/**
	 * Starts the client and, once the server's session greets it with its setup message (its
	 * handlers are in place then), sends the setup message with a session id of its own.
	 */
	@Override
	public void open() throws Exception {
		client.start();
		if (!greeted.await(10, TimeUnit.SECONDS)) {
			throw new IOException("no session setup from the server");
		}
		SatelliteSessionSetupMessage setup = new SatelliteSessionSetupMessage(new SessionID());
		setup.setSatelliteDeviceId(deviceId);
		setup.setDeviceName(deviceName);
		// the server reads the version unchecked; FAB8 setups without one get a fallback there
		setup.setVersion(version);
		setup.setIsTrackingEnabled(false);
		setup.setTrackingIdentifier("");
		client.send(setup);
	}

	@Override
	public void send(Message message) {
		client.send(message);
	}

	@Override
	public void sendStroke(List<Stroke2DTransmissionPartMessage> parts) {
		for (Stroke2DTransmissionPartMessage m : parts) {
			client.send(m);
		}
	}

	@Override
	public void messageReceived(Client source, Message m) {
		if (m instanceof SatelliteSessionSetupMessage) {
			greeted.countDown();
		}
		if (m instanceof CommandMessage && ((CommandMessage) m).getCommand() instanceof CommandSetBackgroundImage) {
			String url = ((CommandSetBackgroundImage) ((CommandMessage) m).getCommand()).getResourceUrl();
			if (url != null && !url.isEmpty()) {
				lastImageUrl = url;
			}
		}
		System.out.println("<< " + m);
	}

	@Override
	public String lastImageUrl() {
		return lastImageUrl;
	}

	@Override
	public void close() {
		client.close();
	}
}
