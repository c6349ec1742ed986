/*
 * Spidermonkey-based server channel that pairs each incoming client with a new SatelliteSession.
 * start gets its port from NetworkServiceManager under the service name
 * HyveApplicationControl_SPIDERMONKEY and opens a jME server there. It registers a listener that
 * creates a session and a SpiderMonkeyConnection for each client and attaches the wrapper to the
 * hosted connection. connectionRemoved uses that attachment to drop the wrapper from the list, and
 * stop closes all clients, waits, then closes the server.
 */
package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.transport.spidermonkey.SpiderMonkeyConnection;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;
import com.quavelin.hyve3d.satellitecenter.SatelliteSession;
import com.jme3.network.ConnectionListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Network;
import com.jme3.network.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Spidermonkey server for application control connections
 *
 */
public class Hyve3DApplicationControlServer implements SatelliteServer.SatelliteClientServerMessageChannel {


private Logger logger = Logger.getLogger(Hyve3DApplicationControlServer.class.getName());
	

	private Server spiderMonkeyServer;
	private NetworkServiceManager networkServiceManager;

	private SatelliteServer satelliteServer;
	private List<SpiderMonkeyConnection> connections = new ArrayList<SpiderMonkeyConnection>();
	
	
	public Hyve3DApplicationControlServer(
			SatelliteServer satteliteServer,
			NetworkServiceManager networkServiceManager) {
		this.networkServiceManager = networkServiceManager;
		this.satelliteServer = satteliteServer;
	}

	/**
	 * Only valid after start, which assigns spiderMonkeyServer.
	 */
	public void stop(){
		for(HostedConnection conn :  spiderMonkeyServer.getConnections()){
			conn.close("shutdown");
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		spiderMonkeyServer.close();
		
	}

	public void start(){
		try {
			// The port is whatever the service manager returns for this name, not the fixed
			// default in ApplicationControlServer.
			int port = networkServiceManager.registerService("HyveApplicationControl_SPIDERMONKEY");
			logger.info(String.format("Start %s at port %d",Hyve3DApplicationControlServer.class.getSimpleName(), port));
			this.spiderMonkeyServer = Network.createServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		spiderMonkeyServer.addConnectionListener(new ConnectionListener() {

			@Override
			public void connectionRemoved(Server server, HostedConnection conn) {
				Object connection = conn.getAttribute(SpiderMonkeyConnection.class.getName());
				if (connection != null) {
					connections.remove(connection);
				}
			}

			@Override
			public void connectionAdded(Server server, HostedConnection conn) {

				// The session is created first, so the SpiderMonkeyConnection is built around a
				// session that already exists.
				SatelliteSession satSession = satelliteServer
						.createSession();
				SpiderMonkeyConnection connection = new SpiderMonkeyConnection(
						server, conn, satSession);
				connections.add(connection);
				// Keyed by the wrapper class name; connectionRemoved reads the same key to find
				// the wrapper.
				conn.setAttribute(SpiderMonkeyConnection.class.getName(), connection);
				
			}
		});
		spiderMonkeyServer.start();
	}
}
