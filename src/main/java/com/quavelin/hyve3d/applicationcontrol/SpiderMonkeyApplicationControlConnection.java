/*
 * Adapts one client connection of a jME SpiderMonkey server to the MessageTransportConnection
 * interface used by an application control session. The constructor registers a server-wide
 * listener for setup messages and a connection listener, then tells the session that the
 * connection is ready. Setup messages from this client reach the session through
 * onMessageReceived, while send and disconnect act directly on the client's HostedConnection. Both
 * listeners stay registered on the shared server until this client's connection is removed.
 */
package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.transport.MessageTransportConnection;
import com.jme3.network.ConnectionListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;
import com.jme3.network.Server;

import java.io.IOException;
import java.util.logging.Logger;

public class SpiderMonkeyApplicationControlConnection implements MessageTransportConnection {

    Server serverConnection;
    HostedConnection clientConnection;
    /**
     * The session passed to the constructor; it receives the connection-established call and every
     * setup message from this client.
     */
    ApplicationControlClientConnectionListener listener;
    Logger logger = Logger.getLogger(SpiderMonkeyApplicationControlConnection.class.getSimpleName());

    public SpiderMonkeyApplicationControlConnection(Server serverConnection, HostedConnection clientConnection, ApplicationControlSession listener) {
        this.serverConnection = serverConnection;
        this.clientConnection = clientConnection;
        this.listener = listener;
        setApplicationControlSessionSetupMessageHandler();

        // The session is told about the connection last, once both server listeners are
        // registered.
        this.listener.onConnectionEstablished(this);
    }

    private void setApplicationControlSessionSetupMessageHandler() {
        // Registered on the whole server, so setup messages are passed on only when source
        // is clientConnection; the listener is removed when this client's connection is removed.
        final MessageListener<HostedConnection> setupListener = new MessageListener<HostedConnection>() {
            @Override
            public void messageReceived(HostedConnection source, Message message) {
                if (source == clientConnection) {
                    // The cast holds because this listener is registered for
                    // ApplicationControlSessionSetupMessage only.
                    listener.onMessageReceived((ApplicationControlSessionSetupMessage) message);
                }
            }
        };
        serverConnection.addMessageListener(setupListener, ApplicationControlSessionSetupMessage.class);
        serverConnection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionAdded(Server server, HostedConnection conn) {
            }

            @Override
            public void connectionRemoved(Server server, HostedConnection conn) {
                if (conn == clientConnection) {
                    server.removeMessageListener(setupListener, ApplicationControlSessionSetupMessage.class);
                    // Here this is the anonymous connection listener, so it unregisters itself
                    // after handling its one removal event.
                    server.removeConnectionListener(this);
                }
            }
        });
    }

    @Override
    public void disconnect() throws IOException {
        clientConnection.close("Connection was closed from server side.");
    }

    @Override
    public void send(AbstractHisMessage message) throws SendFailedException {
        clientConnection.send(message);
    }
}
