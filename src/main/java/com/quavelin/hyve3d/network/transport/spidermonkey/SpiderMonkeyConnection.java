/*
 * Adapts one SpiderMonkey client to the MessageTransportConnection interface. The constructor
 * registers one handler per supported message class on the shared Server, each wrapped by
 * addOwnMessageListener so that only this client's messages reach it, and then tells the listener
 * the connection is up. Most handlers cast the message to its class and forward it to the
 * listener's matching overload. Text messages are instead logged and answered with a reply to the
 * sender. Outgoing messages go straight to the client connection, disconnect closes it with a
 * reason, and the owning server calls onClientRemoved when the client is gone.
 */
package com.quavelin.hyve3d.network.transport.spidermonkey;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.messages.Matrix3fMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.PositionChangeVectorMessage;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.TextMessage;
import com.quavelin.hyve3d.network.messages.TouchEventMessage;
import com.quavelin.hyve3d.network.transport.MessageTransportConnection;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConnectionListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;
import com.jme3.network.Server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpiderMonkeyConnection implements MessageTransportConnection {

	Server serverConnection;
	/**
	 * Identifies this client; it is compared with == against the source of each message.
	 */
	HostedConnection clientConnection;
	SatelliteClientConnectionListener listener;
	Logger logger = Logger.getLogger(SpiderMonkeyConnection.class.getSimpleName());
	// each handler with the message type it was added for, as the Server removes it by that type
	private final Map<MessageListener<HostedConnection>, Class<? extends Message>> ownListeners = new LinkedHashMap<>();

	/**
	 * Handlers are added to the shared Server, not to conn, so each passes on only the messages
	 * whose source is clientConnection; onClientRemoved takes them off the Server again.
	 */
	public SpiderMonkeyConnection(Server server, HostedConnection conn, SatelliteClientConnectionListener listener) {
		this.serverConnection = server;
		this.clientConnection = conn;
        this.listener = listener;

		this.setTextMessageHandler();
		this.setMatrix3fMessageHandler();
		this.setPositionChangedVectorMessageHandler();
		this.setMoveMessageHandler();
		this.setTouchEventMessageHandler();
		this.setStrokeEventMessageHandler();
        this.setSatelliteSessionSetupMessageHandler();
		this.listener.onConnectionEstablished(this);
	}

	/**
	 * Wraps handler in a filter on the message source and records the wrapper with its type, so
	 * onClientRemoved removes exactly that wrapper; the handler passed in is never registered
	 * itself.
	 */
	private void addOwnMessageListener(MessageListener<HostedConnection> handler, Class<? extends Message> type) {
		MessageListener<HostedConnection> own = (source, message) -> {
			if (source == clientConnection) {
				handler.messageReceived(source, message);
			}
		};
		// The LinkedHashMap keeps removal in the order the handlers were added.
		ownListeners.put(own, type);
		serverConnection.addMessageListener(own, type);
	}

	/**
	 * Called when this connection's client is gone: its handlers leave the Server and the listener
	 * learns that the connection is lost.
	 */
	void onClientRemoved() {
		ownListeners.forEach((own, type) -> serverConnection.removeMessageListener(own, type));
		listener.onConnectionLost(this);
	}

	/**
	 * Each set...Handler method follows this pattern: the handler is registered for one class, so
	 * the cast inside it matches that class before the message is forwarded.
	 */
	private void setMoveMessageHandler() {
		addOwnMessageListener(new MessageListener<HostedConnection>() {
			@Override
			public void messageReceived(HostedConnection source, Message message) {
				listener.onMessageReceived((Move2DMessage) message);
			}
		}, Move2DMessage.class);
	}

	private void setStrokeEventMessageHandler() {
		addOwnMessageListener(new MessageListener<HostedConnection>() {
			@Override
			public void messageReceived(HostedConnection source, Message message) {
				listener.onMessageReceived((Stroke2DTransmissionPartMessage) message);
			}
		}, Stroke2DTransmissionPartMessage.class);
	}

	private void setSatelliteSessionSetupMessageHandler() {
		addOwnMessageListener(new MessageListener<HostedConnection>() {
			@Override
			public void messageReceived(HostedConnection source, Message message) {
				listener.onMessageReceived((SatelliteSessionSetupMessage) message);
			}
		}, SatelliteSessionSetupMessage.class);
	}

	private void setTouchEventMessageHandler() {
		addOwnMessageListener(new MessageListener<HostedConnection>() {
			@Override
			public void messageReceived(HostedConnection source, Message message) {
				listener.onMessageReceived((TouchEventMessage) message);
			}
		}, TouchEventMessage.class);
	}

	private void setPositionChangedVectorMessageHandler() {
		addOwnMessageListener(new MessageListener<HostedConnection>() {
			@Override
			public void messageReceived(HostedConnection source, Message message) {
				listener.onMessageReceived((PositionChangeVectorMessage) message);
			}
		}, PositionChangeVectorMessage.class);
	}

	private void setMatrix3fMessageHandler() {
		addOwnMessageListener(new MessageListener<HostedConnection>() {
			@Override
			public void messageReceived(HostedConnection source, Message message) {
				listener.onMessageReceived((Matrix3fMessage) message);
			}
		}, Matrix3fMessage.class);
	}

	/**
	 * Unlike the other handlers, this one does not reach the listener: it logs the text and
	 * replies to the sending connection with a new TextMessage quoting it.
	 */
	private void setTextMessageHandler() {
		addOwnMessageListener(new MessageListener<HostedConnection>() {

			@Override
			public void messageReceived(HostedConnection source, Message message) {
				logger.log(Level.INFO, String.format("message from [ %s ]:\n %s", source.toString(), message.toString()));
				TextMessage answer = new TextMessage("thank you for your message: " + message.toString());
				source.send(answer);
			}
		}, TextMessage.class);
	}

	@Override
	public void disconnect() throws IOException {
		// Only closes the client; handler removal and the loss report happen in onClientRemoved,
		// which this method does not call.
		clientConnection.close("Connection was closed from server side.");
	}
	
	@Override
	public void send(AbstractHisMessage message) throws SendFailedException {
		// Sent as is, with no translation step, since the message type itself is a SpiderMonkey
		// Message.
		clientConnection.send(message);
	}
}
