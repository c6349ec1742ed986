/*
 * Control-channel server on the jME Network API. start opens a server on
 * ApplicationControlServer.defaultPort, and each client that connects gets a new session from
 * ApplicationControlServer, wrapped in a SpiderMonkeyApplicationControlConnection. The wrapper is
 * kept in a list and attached to the hosted connection, so it can be removed when that connection
 * goes. stop closes every client and then the server.
 */
package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;
import com.jme3.network.ConnectionListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Network;
import com.jme3.network.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class FAB8BasedApplicationControlServer implements SatelliteServer.SatelliteClientServerMessageChannel {


private Logger logger = Logger.getLogger(FAB8BasedApplicationControlServer.class.getName());
	

	private Server spiderMonkeyServer;
	private NetworkServiceManager networkServiceManager;

	private ApplicationControlServer satelliteServer;

	private List<SpiderMonkeyApplicationControlConnection> connections = new ArrayList<SpiderMonkeyApplicationControlConnection>();
	
	
	public FAB8BasedApplicationControlServer(
			ApplicationControlServer satteliteServer,
			NetworkServiceManager networkServiceManager) {
		this.networkServiceManager = networkServiceManager;
		this.satelliteServer = satteliteServer;
	}

	public void stop(){
		// Requires start to have run first, since spiderMonkeyServer is assigned only there.
		for(HostedConnection conn :  spiderMonkeyServer.getConnections()){
			conn.close("shutdown");
		}
		try {
			// Leaves 2000 ms for the client closes to go out before the server itself closes.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		spiderMonkeyServer.close();
		
	}

	public void start(){
		try {
			int port = 
					ApplicationControlServer.defaultPort;
			logger.info(String.format("Start %s at port %d",FAB8BasedApplicationControlServer.class.getSimpleName(), port));
			this.spiderMonkeyServer = Network.createServer(port);
		} catch (IOException e) {
			// A port that cannot be opened aborts start with an unchecked exception.
			throw new RuntimeException(e);
		}
		spiderMonkeyServer.addConnectionListener(new ConnectionListener() {

			@Override
			public void connectionRemoved(Server server, HostedConnection conn) {
				// The attribute set in connectionAdded, keyed by the wrapper class name, finds the
				// wrapper; a connection removed before the attribute was set yields null and is
				// skipped.
				Object connection = conn.getAttribute(SpiderMonkeyApplicationControlConnection.class.getName());
				if (connection != null) {
					connections.remove(connection);
				}
			}

			@Override
			public void connectionAdded(Server server, HostedConnection conn) {

				ApplicationControlSession satSession = satelliteServer
						.createSession();
				SpiderMonkeyApplicationControlConnection connection = new SpiderMonkeyApplicationControlConnection(
						server, conn, satSession);
				connections.add(connection);
				conn.setAttribute(SpiderMonkeyApplicationControlConnection.class.getName(), connection);
				
			}
		});
		spiderMonkeyServer.start();
	}
}
