/*
 * Runs a SpiderMonkey server that accepts connections from other hub nodes and wraps each accepted
 * HostedConnection in a SpiderMonkeyHubConnection for the owner node. A connection listener keeps
 * a map from HostedConnection to wrapper: it adds an entry on connect and removes it on
 * disconnect, reporting both to the base class. One shared message listener forwards each incoming
 * message to the wrapper found in that map. start() publishes the local address to the owner's
 * connector, and stop() removes it again.
 */
package com.quavelin.hyve3d.network.interconnection.implementations;

import com.quavelin.hyve3d.data.synch.SynchronizationProgressTracer;
import com.quavelin.hyve3d.data.synch.messages.ChunkedSynchMessage;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.InternetReachableHubNodeAdress;
import com.jme3.network.ConnectionListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;
import com.jme3.network.Network;
import com.jme3.network.Server;
import com.jme3.network.serializing.Serializer;
import com.jme3.network.service.serializer.ServerSerializerRegistrationsService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class SpiderMonkeyHubNodeHost extends HubNodeHost {

	private int port;
	private Server spiderMonkeyServer;
	/**
	 * Filled and emptied by the connection listener; ServerListener ignores messages from
	 * connections not in it.
	 */
	private Map<HostedConnection, SpiderMonkeyHubConnection> connections = new HashMap<HostedConnection, SpiderMonkeyHubConnection>();
	private Logger logger = Logger
			.getLogger("de.codemacher.his.jolly.network.interconnection");

	/**
	 * The tracer set here replaces the no-op default and is handed to each connection accepted
	 * later.
	 */
	public SpiderMonkeyHubNodeHost(HubNode owner, int port,
			SynchronizationProgressTracer tracer) {
		this(owner, port);
		this.tracer = tracer;
	}

	public SpiderMonkeyHubNodeHost(HubNode owner, int port) {
		super(owner);
		this.port = port;
	}

	@Override
	public void stop() {
		// close() alone leaves the connections open, so the connected nodes would not notice;
		// as in the satellite server, the close messages get time to go out first
		for (HostedConnection conn : spiderMonkeyServer.getConnections()) {
			conn.close("host closed");
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.spiderMonkeyServer.close();
		// getAdress() builds a new address from the local host and port, equal to the one added in
		// start().
		ownerHubNode.getConnector().removeAdress(getAdress());
	}

	@Override
	public void start() {
		try {
			// Create a server and start it.
			int version = 2;
			String gameName = "Hyve";
			// A jME server started before in this JVM (the satellite server) has locked the
			// serializer registry, and the registrations service that createServer adds registers
			// its own message again (keeping its id): unlock the registry for that call only.
			boolean registryLocked = Serializer.isReadOnly();
			Serializer.setReadOnly(false);
			try {
				spiderMonkeyServer = Network.createServer(gameName, version, port,
						port);
			} finally {
				// Restored in finally, so the previous lock state comes back even if createServer
				// throws.
				Serializer.setReadOnly(registryLocked);
			}

			// remove the serializer registrations service
			spiderMonkeyServer.getServices().removeService(
					spiderMonkeyServer.getServices().getService(
							ServerSerializerRegistrationsService.class));

		} catch (IOException e) {
			// A server that cannot be created makes start() throw an unchecked exception.
			throw new RuntimeException(e);
		}

		spiderMonkeyServer.addConnectionListener(new ConnectionListener() {

			@Override
			public void connectionRemoved(Server server, HostedConnection conn) {
				// removed is null for a connection that was never mapped, and that null is passed
				// on.
				HubConnection removed = connections.remove(conn);
				onHubConnectionRemoved(removed);
			}

			@Override
			public void connectionAdded(Server server, HostedConnection conn) {
				Object ni = conn.getAttribute("nodeid");
				if (ni != null) {
					String s = (String) ni;
				}

				
				// The wrapper is put in the map before the base class is told, so messages for
				// this connection that arrive later find it.
				SpiderMonkeyHubConnection c = new SpiderMonkeyHubConnection(
						conn, ownerHubNode, tracer);
				connections.put(conn, c);
				onNewHubConnectionEstablished(c);

			}
		});

		// Listeners are attached before start(), so the first messages are not missed.
		setupMessageListeners();

		spiderMonkeyServer.start();

		logger.info(getClass().getSimpleName()
				+ (spiderMonkeyServer.isRunning() ? " is " : " is NOT ")
				+ "running." + "\n  Adress: " + this.getAdress());
		// Published only when the local host name could be resolved.
		if (getAdress() != null)
			ownerHubNode.getConnector().addAddress(getAdress());

	}

	private void setupMessageListeners() {
		spiderMonkeyServer.addMessageListener(l);

	}

	/**
	 * Resolves the local host on each call and also stores the result in the inherited address
	 * field. Returns null if resolution fails.
	 */
	private InternetReachableHubNodeAdress getAdress() {
		try {
			InternetReachableHubNodeAdress a = new InternetReachableHubNodeAdress();
			a.adress = InetAddress.getLocalHost();
			a.port = port;
			this.address = a;
			return a;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * One instance serves every connection and routes each message by its source connection.
	 */
	class ServerListener implements MessageListener<HostedConnection> {

		@Override
		public void messageReceived(HostedConnection source, Message message) {

			SpiderMonkeyHubConnection c = connections.get(source);
			if (c != null) {
				c.messageReceived(message);
			}

		}

	}

	private ServerListener l = new ServerListener();

	/**
	 * False before start() and once the server stops running.
	 */
	@Override
	public boolean isAccepting() {
		if (spiderMonkeyServer == null)
			return false;
		return spiderMonkeyServer.isRunning();
	}

	/**
	 * No-op default, so accepted connections get a tracer even when the two-argument constructor
	 * was used.
	 */
	private SynchronizationProgressTracer tracer = new SynchronizationProgressTracer() {

		@Override
		public void trace(ChunkedSynchMessage message, MessageDirection type,
				String connectionname) {
			// do nothing
		}
	};

	@Override
	public int getPort() {
		return this.port;
	}

}
