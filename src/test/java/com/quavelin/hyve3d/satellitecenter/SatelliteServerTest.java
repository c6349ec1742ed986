package com.quavelin.hyve3d.satellitecenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.jme3.network.Client;
import com.jme3.network.Network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The satellite servers take the fixed ports NetworkServiceManager hands out (8910 FAB8, 8911
 * SpiderMonkey).
 */
@Timeout(30)
class SatelliteServerTest {

	@Test
	void spiderMonkeySatelliteGetsTheSetupMessageOfItsSession() throws Exception {
		Registry.registerMessageTypes();
		BlockingQueue<SatelliteSession> sessions = new LinkedBlockingQueue<>();
		SatelliteServer server = new SatelliteServer(new NetworkServiceManager());
		server.registerSessionObserver(new SatelliteSessionObserver() {
			@Override
			public void onNewSatelliteSession(SatelliteSession s) {
				sessions.add(s);
			}

			@Override
			public void onSatelliteSessionClosed(SatelliteSession s) {
			}

			@Override
			public void onSessionSetup(SatelliteSession s, SatelliteSessionSetupMessage setup) {
			}
		});
		server.startListenForConnectionsAndServe();
		Client satellite = Network.connectToServer("127.0.0.1", 8911);
		try {
			BlockingQueue<SatelliteSessionSetupMessage> received = new LinkedBlockingQueue<>();
			satellite.addMessageListener((source, m) -> received.add((SatelliteSessionSetupMessage) m), SatelliteSessionSetupMessage.class);
			satellite.start();

			SatelliteSession session = sessions.poll(10, TimeUnit.SECONDS);
			SatelliteSessionSetupMessage setup = received.poll(10, TimeUnit.SECONDS);
			assertEquals(session.getSessionId().toString(), setup.getSessionId().toString());
		} finally {
			satellite.close();
			server.shutdown();
		}
	}
}
