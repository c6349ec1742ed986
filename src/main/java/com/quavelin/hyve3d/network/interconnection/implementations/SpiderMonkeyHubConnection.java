/*
 * Wraps one jME SpiderMonkey link between the local hub node and a remote one, in one of two
 * directions: an incoming HostedConnection accepted by a server (remote is client), or an outgoing
 * Client opened by establish() (remote is server). Outgoing messages go through send(), which
 * picks the channel by direction. Incoming ones reach messageReceived(Message), either from the
 * Client listener or forwarded by the host's server listener, and are dispatched by type to the
 * local HubNode. A handshake exchange sets the remote node id and records its status in a map that
 * a waiter thread polls. Incoming connections also run a keep-alive thread while connected.
 */
package com.quavelin.hyve3d.network.interconnection.implementations;

import com.quavelin.hyve3d.data.synch.SynchronizationProgressTracer;
import com.quavelin.hyve3d.data.synch.messages.ChunkedSynchMessage;
import com.quavelin.hyve3d.data.synch.messages.NewDataModelSessionSynchMessage;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.InternetReachableHubNodeAdress;
import com.quavelin.hyve3d.network.interconnection.messages.DrawingAreaMessage;
import com.quavelin.hyve3d.network.interconnection.messages.HostWillRestartOnOtherPortMessage;
import com.quavelin.hyve3d.network.interconnection.messages.HubNodeHandshakeMessage;
import com.quavelin.hyve3d.network.interconnection.messages.IdeationSpaceMessage;
import com.quavelin.hyve3d.network.interconnection.messages.KeepAliveMessage;
import com.quavelin.hyve3d.network.interconnection.messages.NewNodeInHubMessage;
import com.quavelin.hyve3d.network.interconnection.messages.NewSessionInNodeMessage;
import com.quavelin.hyve3d.network.interconnection.messages.SessionStateSynchRequestMessage;
import com.quavelin.hyve3d.network.interconnection.messages.SessionSynchMessage;
import com.quavelin.hyve3d.network.interconnection.messages.StrokeMessage;
import com.quavelin.hyve3d.network.messages.TextMessage;
import com.jme3.network.Client;
import com.jme3.network.ClientStateListener;
import com.jme3.network.ErrorListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;
import com.jme3.network.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

public class SpiderMonkeyHubConnection implements HubConnection,
		ClientStateListener, MessageListener<Client>, ErrorListener<Client> {

	/**
	 * Message types that establish() registers this listener for on an outgoing Client; filled by
	 * the static block further down and shared by every instance.
	 */
	private static List<Class> SupportedMessageClasses = new ArrayList<Class>();
	private Logger logger = Logger
			.getLogger("de.codemacher.his.jolly.network.interconnection");

	private enum Direction {
		REMOTE_IS_CLIENT, REMOTE_IS_SERVER
	}

	/**
	 * Fixed by the constructor used; it decides whether isConnected, send and disConnect work with
	 * connectionClient or with incomingHostedConnection.
	 */
	private Direction direction;
	private HubNode localHubNode;

	@Override
	public UUID getRemoteHubNodeId() {
		return this.remoteHubNodeId;
	}

	/**
	 * Stays null until a handshake request or answer arrives; progressInspection builds its trace
	 * name from it.
	 */
	private UUID remoteHubNodeId = null;

	@Override
	public String toString() {
		return String
				.format("SpiderMonkeyHubConnection -%s- [direction: %s, localHubNode: '%s' -%s-]",
						this.hashCode(), this.direction,
						this.localHubNode.getDescription(),
						this.localHubNode.hashCode());
	}

	/**
	 * Only set for outgoing connections; establish() reads address and port from it, and
	 * describe() prints it.
	 */
	private InternetReachableHubNodeAdress hostaddress;
	/**
	 * Created by establish(); while it is null, isConnected reports false.
	 */
	private Client connectionClient;
	private HostedConnection incomingHostedConnection;

	/**
	 * Incoming constructor: the server already holds the connection, so the keep-alive thread
	 * starts right away. The outgoing constructors start none.
	 */
	public SpiderMonkeyHubConnection(HostedConnection conn, HubNode localHubNode) {
		this.direction = Direction.REMOTE_IS_CLIENT;
		this.localHubNode = localHubNode;
		this.incomingHostedConnection = conn;
		startKeepAliveMessages();
	}

	public SpiderMonkeyHubConnection(HostedConnection conn,
			HubNode localHubNode, SynchronizationProgressTracer tracer) {
		// The chained constructor runs first, so the keep-alive thread is already running when the
		// tracer is set.
		this(conn, localHubNode);
		this.progressTracer = tracer;
	}

	public SpiderMonkeyHubConnection(InternetReachableHubNodeAdress address,
			HubNode localHubNode, SynchronizationProgressTracer tracer) {
		this(address, localHubNode);
		this.progressTracer = tracer;
	}

	public SpiderMonkeyHubConnection(InternetReachableHubNodeAdress address,
			HubNode localHubNode) {
		this.direction = Direction.REMOTE_IS_SERVER;
		this.localHubNode = localHubNode;
		this.hostaddress = address;
	}

	/**
	 * An incoming connection counts as connected whenever a HostedConnection was given. An
	 * outgoing one asks its Client, and reports false before establish().
	 */
	@Override
	public boolean isConnected() {
		switch (this.direction) {
		case REMOTE_IS_CLIENT:
			return this.incomingHostedConnection != null;
		case REMOTE_IS_SERVER:
			if (this.connectionClient == null) {
				return false;
			} else {
				return this.connectionClient.isConnected();
			}
		default:
			return false;
		}
	}

	@Override
	public void establish() throws Exception {
		// Create a client and start it
		int version = 2;
		String gameName = "Hyve";
		// The same port is passed for TCP and UDP, and the name and version equal those
		// SpiderMonkeyHubNodeHost passes when creating its server.
		connectionClient = Network.connectToServer(gameName, version,
				hostaddress.adress.getHostAddress(), hostaddress.port,
				hostaddress.port);

		// Listeners are added before start(), so no state change or message after connecting is
		// missed. Each supported message class needs its own registration.
		connectionClient.addErrorListener(this);
		connectionClient.addClientStateListener(this);
		for (Class c : SupportedMessageClasses) {
			connectionClient.addMessageListener(this, c);
		}

		logger.info("in establish(): " + Thread.currentThread().getName() + " "
				+ Thread.currentThread().getId());
		connectionClient.start();

	}

	/**
	 * Sends through the channel chosen by direction. When not connected, the message is dropped
	 * with a severe log instead of an exception, so callers cannot tell from here whether it went
	 * out. Keep-alive messages are only logged when verboseKeepAlive is set.
	 */
	public void send(Message message) {

		if (isConnected()) {
			switch (this.direction) {
			case REMOTE_IS_CLIENT:
				this.incomingHostedConnection.send(message);
				break;
			case REMOTE_IS_SERVER:
				this.connectionClient.send(message);
				break;
			default:
				break;
			}

			if (message instanceof KeepAliveMessage) {
				if (verboseKeepAlive)
					logger.finest("sending message (" + this.toString()
							+ "):\n" + message.toString());
			} else {
				logger.finest("sending message (" + this.toString() + "):\n"
						+ message.toString());
			}
		} else {
			logger
					.severe("Not able to send message due to isConnected() == false! \n Message: "
							+ message.toString());
		}
	}

	@Override
	public void messageReceived(Client source, Message message) {
		// Only messages from this connection's own Client are dispatched; messages from any other
		// source are logged and dropped.
		if (source.equals(this.connectionClient)) {
			this.messageReceived(message);
		} else {
			logger
					.severe(String
							.format("received message %s but connectionClient != source",
									message.toString()));
		}
	}

	/**
	 * Common dispatch for both directions. A handshake request is answered, and an answer
	 * completes a handshake started on this side. A message matching none of the types below is
	 * only logged.
	 */
	public void messageReceived(Message message) {
		logger
				.finest("message received by " + this.toString() + "\n"
						+ message.toString());
		if (message instanceof HubNodeHandshakeMessage) {
			HubNodeHandshakeMessage handshakeMessage = (HubNodeHandshakeMessage) message;
			switch (handshakeMessage.type) {
			case HANDSHAKE_REQUEST:
				handleHandshakeRequest(handshakeMessage);
				break;
			case HANDSHAKE_ANSWER:
				handleHandshakeAnswer(handshakeMessage);
				break;
			}
		} else if (message instanceof NewNodeInHubMessage) {
			handleMessage((NewNodeInHubMessage) message);
		} else if (message instanceof NewSessionInNodeMessage) {
			handleMessage((NewSessionInNodeMessage) message);
		} else if (message instanceof SessionSynchMessage) {
			handleMessage((SessionSynchMessage) message);
		} else if (message instanceof HostWillRestartOnOtherPortMessage) {
			handleMessage((HostWillRestartOnOtherPortMessage) message);
			
		}
	}

	/**
	 * Only logs the message; nothing is reconnected here.
	 */
	private void handleMessage(HostWillRestartOnOtherPortMessage message) {
		logger.info(this+" received "+message.toString());
	}

	/**
	 * Returns the request id carried by the message so a later response can be matched. The id is
	 * returned even when send() dropped the message.
	 */
	public UUID sendSessionStateSynchRequest(UUID sessionId) {
		logger.info("sending sessionStateSynchRequest ...");
		SessionStateSynchRequestMessage m = new SessionStateSynchRequestMessage(
				this.localHubNode.getId(), sessionId);
		send(m);
		return m.requestId;
	}

	private UUID sendHandshakeRequest() {
		logger.info("sending HandshakeRequest ...");
		HubNodeHandshakeMessage m = new HubNodeHandshakeMessage(localHubNode
				.getId());

		// The entry is marked REQUESTED before sending, so an answer that arrives quickly
		// overwrites it with ANSWERED rather than being overwritten by REQUESTED.
		synchronized (this.handshakeProtocol) {
			this.handshakeProtocol.put(m.handshakeId,
					HandshakeStatus.REQUESTED);
		}

		send(m);
		return m.handshakeId;
	}

	private enum HandshakeStatus {
		REQUESTED, ANSWERED
	}

	/**
	 * Maps a handshake id to its status. The sender and the thread handling answers write it and
	 * waiter threads read it, so every access locks the map.
	 */
	private Map<UUID, HandshakeStatus> handshakeProtocol = new HashMap<UUID, HandshakeStatus>();

	/**
	 * Polls the status of one handshake every 50 ms for at most 50000 ms, which is 1000 polls. The
	 * callback runs on this thread only if ANSWERED was seen; otherwise the thread ends without a
	 * call.
	 */
	private class WaitForAnswerCheckThread implements Runnable {

		private int sleepingsince = 0;
		private int sleepduration = 50;
		private int maxsleep = 50000;
		private boolean answered = false;
		private UUID handshakeid;
		private Runnable callBack;

		public WaitForAnswerCheckThread(UUID handshakeid, Runnable callback) {
			this.handshakeid = handshakeid;
			this.callBack = callback;
		}

		public void run() {
			while (!answered && sleepingsince < maxsleep) {
				synchronized (handshakeProtocol) {
					if (handshakeProtocol.get(handshakeid).equals(
							HandshakeStatus.ANSWERED))
						answered = true;
				}
				if (!answered) {
					try {
						Thread.sleep(sleepduration);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sleepingsince += sleepduration;
				}
			}

			if (answered) {
				callBack.run();
			}

		}

	}

	/**
	 * Returns right after sending. The callback runs later on a separate thread named after the
	 * handshake id, and never runs if no answer comes within 50 seconds.
	 */
	@Override
	public void sendHandshakeRequestAndCallAfterAnswer(Runnable callback)
			throws Exception {
		UUID handshakeid = this.sendHandshakeRequest();
		WaitForAnswerCheckThread t = new WaitForAnswerCheckThread(handshakeid,
				callback);
		Thread waitThread = new Thread(t, "Waitforanswer handshake "
				+ handshakeid.toString());
		waitThread.start();

	}

	/**
	 * Reuses the request message so its handshake id comes back unchanged, which lets the
	 * requester find it in handshakeProtocol. The local session data and node id replace the
	 * requester's. The local node learns of the connection only after the answer is sent.
	 */
	private void sendHandshakeAnswer(
			HubNodeHandshakeMessage handshakeRequestTurningIntoAnswerMessage) {
		handshakeRequestTurningIntoAnswerMessage.sessionInfos = this.localHubNode
				.getSessionInfos();
		handshakeRequestTurningIntoAnswerMessage.sessionIdsOfLeadedSessions = this.localHubNode
				.getSessionIdsOfLeadedSession();
		handshakeRequestTurningIntoAnswerMessage.type = HubNodeHandshakeMessage.Type.HANDSHAKE_ANSWER;
		handshakeRequestTurningIntoAnswerMessage.hubNodeId = this.localHubNode
				.getId();

		logger.info("sending HandshakeAnswer: "
				+ handshakeRequestTurningIntoAnswerMessage.toString() + " ...");
		send(handshakeRequestTurningIntoAnswerMessage);
		this.localHubNode.onNewConnection(this);
	}

	private void handleMessage(SessionSynchMessage message) {
		localHubNode.onSessionSynchMessageReceived(this, message);
		progressInspection(SynchronizationProgressTracer.MessageDirection.RECEIVE, message);
	}

	/**
	 * Optional; while it is null, progressInspection does nothing.
	 */
	SynchronizationProgressTracer progressTracer = null;
	

	/**
	 * The running keep-alive thread. The thread sets this back to null itself when it stops
	 * because the connection is down.
	 */
	private Thread keepAlive;

	/**
	 * Only chunked synch messages are traced, labelled as local id, two dashes, then remote id.
	 */
	private void progressInspection(SynchronizationProgressTracer.MessageDirection direction,
			SessionSynchMessage message) {
		if (this.progressTracer == null)
			return;

		if (message instanceof ChunkedSynchMessage) {
			progressTracer.trace((ChunkedSynchMessage) message, direction,
					this.localHubNode.getId().toString() + "--"
							+ this.remoteHubNodeId.toString());
		}
	}

	private void handleMessage(NewNodeInHubMessage message) {
		logger.info("handling NewNodeInHubMessage: " + message);
		// Hands the sender's full session lists and leaded-session ids to the local node.
		localHubNode.storeRemoteSessionHostingInformation(this,
				message.sessionInfos, message.sessionIdsOfLeadedSessions,
				message.hubNodeId);
	}

	private void handleMessage(NewSessionInNodeMessage message) {
		logger.info("handling NewSessionInNodeMessage: " + message);
		// Hands a single new session of the sender to the local node.
		localHubNode.addToRemoteSessionHostingInformation(this,
				message.hubNodeId, message.newsession);
	}

	private void handleHandshakeRequest(HubNodeHandshakeMessage handshakeMessage) {
		UUID hubnodeId = handshakeMessage.hubNodeId;
		// The remote id is set before answering, so it is already known when sendHandshakeAnswer
		// notifies the local node.
		this.remoteHubNodeId = hubnodeId;
		logger.info("handling HandshakeRequest from HubNode with id="
				+ hubnodeId.toString() + " ... (sending HandshakeAnswer now)");
		sendHandshakeAnswer(handshakeMessage);
	}

	private void handleHandshakeAnswer(HubNodeHandshakeMessage handshakeMessage) {
		logger.info("handling HandshakeAnswer ...");
		UUID hubnodeId = handshakeMessage.hubNodeId;
		this.remoteHubNodeId = hubnodeId;
		// Marking ANSWERED releases the waiter thread for this id. The session info is stored
		// afterwards, so the callback may run before or after storeRemoteSessionHostingInformation
		// returns.
		synchronized (this.handshakeProtocol) {
			this.handshakeProtocol.put(handshakeMessage.handshakeId,
					HandshakeStatus.ANSWERED);
		}

		localHubNode.storeRemoteSessionHostingInformation(this,
				handshakeMessage.sessionInfos,
				handshakeMessage.sessionIdsOfLeadedSessions, hubnodeId);
	}

	public void clientConnected(Client client) {
		logger.info("in clientConnected(Client client): "
				+ Thread.currentThread().getName() + " "
				+ Thread.currentThread().getId());
		// Only logs.
		if (client == this.connectionClient) {
			logger.info("client connected\n" + client.toString());
		}
	}

	static {
		// An outgoing Client delivers only these types to this listener.
		SupportedMessageClasses.add(TextMessage.class);
		SupportedMessageClasses.add(HubNodeHandshakeMessage.class);
		SupportedMessageClasses.add(SessionStateSynchRequestMessage.class);
		SupportedMessageClasses.add(NewNodeInHubMessage.class);
		SupportedMessageClasses.add(NewSessionInNodeMessage.class);
		SupportedMessageClasses.add(SessionSynchMessage.class);
		SupportedMessageClasses.add(IdeationSpaceMessage.class);
		SupportedMessageClasses.add(DrawingAreaMessage.class);
		SupportedMessageClasses.add(StrokeMessage.class);
		SupportedMessageClasses.add(KeepAliveMessage.class);
		SupportedMessageClasses.add(HostWillRestartOnOtherPortMessage.class);
		SupportedMessageClasses.add(NewDataModelSessionSynchMessage.class);
		SupportedMessageClasses.add(ChunkedSynchMessage.class);
	}

	/**
	 * Turns on logging for each keep-alive send.
	 */
	private boolean verboseKeepAlive = false;;

	/**
	 * Interrupts any earlier keep-alive thread before starting a new one. The new thread sends the
	 * same message object every 1800 ms. It stops when isConnected is false (clearing keepAlive),
	 * when send throws, or when interrupted during its sleep.
	 */
	private void startKeepAliveMessages() {
		if (keepAlive != null) {
			keepAlive.interrupt();
		}
		keepAlive = new Thread(new Runnable() {
			public void run() {
				Message m = new KeepAliveMessage();
				boolean run = true;
				while (run) {
					if (!isConnected()) {
						run = false;
						keepAlive = null;
						continue;
					}

					try {
						if (verboseKeepAlive)
							logger.info("sending keepAlive @ "
									+ System.currentTimeMillis());
						send(m);
					} catch (Exception e) {
						e.printStackTrace();
						logger
								.info("not continuing keepAlive due to exception @ "
										+ System.currentTimeMillis());

						run = false;
					}
					try {
						Thread.sleep(1800);
					} catch (InterruptedException e) {
						run = false;
					}
				}
			}

		}, "keepalive");
		keepAlive.start();

	}

	/**
	 * Reacts only to this connection's own Client: it stops keep-alive and tells the local node
	 * the connection is gone. The log shows the client, or the disconnect reason when client is
	 * null.
	 */
	public void clientDisconnected(Client client, DisconnectInfo info) {
		if (client == this.connectionClient) {
			if (keepAlive != null) {
				keepAlive.interrupt();
			}
			logger.info("client was disconnected\n"
					+ (client != null ? client.toString() : " " + (info != null ? info.reason
					: "")));
			this.localHubNode.onConnectionRemoved(this);

		}
	}

	public HubNode getLocalNode() {
		return this.localHubNode;
	}

	

	/**
	 * Traced as SEND after the send call, even when send dropped the message.
	 */
	public void sendSynchMessage(SessionSynchMessage m) {
		send(m);
		progressInspection(SynchronizationProgressTracer.MessageDirection.SEND, m);
	}

	/**
	 * The incoming side stops keep-alive and closes the hosted connection with a reason. The
	 * outgoing side closes its Client.
	 */
	public void disConnect() {
		switch (this.direction) {
		case REMOTE_IS_CLIENT:
			if (keepAlive != null) {
				keepAlive.interrupt();
			}
			this.incomingHostedConnection.close("disconnect");
			break;
		case REMOTE_IS_SERVER:
			this.connectionClient.close();
			break;
		default:
			break;
		}
	}

	/**
	 * Every error stops keep-alive, but the local node is told of the removal only when the error
	 * text is exactly "Connector closed.".
	 */
	@Override
	public void handleError(Client client, Throwable t) {

		logger.info("client was disconnected\n" + client.toString() + " "
				+ t.getMessage());

		if (keepAlive != null) {
			keepAlive.interrupt();
		}
		if ("Connector closed.".equals(t.getMessage())) {

			this.localHubNode.onConnectionRemoved(this);
		}

	}

	/**
	 * Announces the local node with its full session lists.
	 */
	public void sendNewNodeInHubMessage() {
		NewNodeInHubMessage m = new NewNodeInHubMessage(localHubNode.getId(),
				localHubNode.getSessionInfos(), localHubNode
						.getSessionIdsOfLeadedSession());
		send(m);
	}

	public void sendNewSessionInNodeEvent(SessionInfo sessionid) {
		NewSessionInNodeMessage m = new NewSessionInNodeMessage(localHubNode
				.getId(), sessionid);
		send(m);
	}

	@Override
	public void sendHostWillRestartOnOtherPortMessage(int port) {
		HostWillRestartOnOtherPortMessage m = new HostWillRestartOnOtherPortMessage(port);
		send(m);
	}

	/**
	 * Empty for incoming connections, which have no host address.
	 */
	@Override
	public String describe() {
		String d = "";
		if (hostaddress != null)
			d += hostaddress.describe() + " ";
		return d.trim();
	}

}
