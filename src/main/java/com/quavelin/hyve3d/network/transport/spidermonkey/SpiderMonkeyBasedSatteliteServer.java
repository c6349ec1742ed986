/*
 * Hosts satellite clients on a jME SpiderMonkey network server. start registers a service with the
 * NetworkServiceManager to obtain a port, then creates and starts the server. For each client that
 * connects, it opens a new SatelliteSession and wraps the client and session in a
 * SpiderMonkeyConnection kept in a list. When a client goes, its wrapper is taken out of the list
 * and told, so it can detach and report the loss. stop closes every client, waits two seconds,
 * then closes the server.
 */
package com.quavelin.hyve3d.network.transport.spidermonkey;

import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;
import com.quavelin.hyve3d.satellitecenter.SatelliteSession;
import com.jme3.network.ConnectionListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Network;
import com.jme3.network.Server;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class SpiderMonkeyBasedSatteliteServer implements SatelliteServer.SatelliteClientServerMessageChannel {

	private Logger logger = Logger.getLogger(SpiderMonkeyBasedSatteliteServer.class.getName());

	private Server spiderMonkeyServer;

	private NetworkServiceManager networkServiceManager;

	private SatelliteServer satelliteServer;

	/**
	 * Copy-on-write, so connectionRemoved can remove entries while it iterates, and the callbacks
	 * can add and remove without locking.
	 */
	private List<SpiderMonkeyConnection> connections = new CopyOnWriteArrayList<>();

	public SpiderMonkeyBasedSatteliteServer(SatelliteServer satteliteServer, NetworkServiceManager networkServiceManager) {
		this.networkServiceManager = networkServiceManager;
		this.satelliteServer = satteliteServer;
	}

	@Override
	public void stop() {
		// Requires start to have run, because spiderMonkeyServer is set only there.
		for (HostedConnection conn : spiderMonkeyServer.getConnections())
			conn.close("shutdown");
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		spiderMonkeyServer.close();
	}

	@Override
	public void start() {
		try {
			int port = this.networkServiceManager.registerService("satellite_spidermonkey");
			logger.info(String.format("Start %s at port %d", SpiderMonkeyBasedSatteliteServer.class.getSimpleName(), port));
			spiderMonkeyServer = Network.createServer(port);
		} catch (IOException e) {
			// A failure to create the server is rethrown unchecked, since start declares no
			// checked exception.
			throw new RuntimeException(e);
		}

		spiderMonkeyServer.addConnectionListener(new ConnectionListener() {

			@Override
			public void connectionRemoved(Server server, HostedConnection conn) {
				for (SpiderMonkeyConnection connection : connections) {
					// Matched by identity with the HostedConnection the wrapper was built for.
					if (connection.clientConnection == conn) {
						connections.remove(connection);
						connection.onClientRemoved();
					}
				}
			}

			@Override
			public void connectionAdded(Server server, HostedConnection conn) {
                // Each new client gets its own session, passed as the listener for that
                // connection's messages.
                SatelliteSession satSession = satelliteServer.createSession();
				SpiderMonkeyConnection connection = new SpiderMonkeyConnection(server, conn, satSession);
				connections.add(connection);
			}
		});
		spiderMonkeyServer.start();
	}
}
