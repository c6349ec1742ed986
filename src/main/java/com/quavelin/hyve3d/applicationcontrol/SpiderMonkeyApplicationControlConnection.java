package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.transport.MessageTransportConnection;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;
import com.jme3.network.Server;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Presents one client of a SpiderMonkey server as a MessageTransportConnection that sends to and
 * closes only that client.
 */
public class SpiderMonkeyApplicationControlConnection implements MessageTransportConnection {

    Server serverConnection;
    HostedConnection clientConnection;
    ApplicationControlClientConnectionListener listener;
    Logger logger = Logger.getLogger(SpiderMonkeyApplicationControlConnection.class.getSimpleName());

    public SpiderMonkeyApplicationControlConnection(Server serverConnection, HostedConnection clientConnection, ApplicationControlSession listener) {
        this.serverConnection = serverConnection;
        this.clientConnection = clientConnection;
        this.listener = listener;
        // The setup handler is registered before the listener is given this connection.
        setApplicationControlSessionSetupMessageHandler();

        this.listener.onConnectionEstablished(this);
    }

    private void setApplicationControlSessionSetupMessageHandler() {
        // Registered on the whole server, so it fires for setup messages from any client; source
        // is not compared with clientConnection.
        serverConnection.addMessageListener(new MessageListener<HostedConnection>() {
            @Override
            public void messageReceived(HostedConnection source, Message message) {
                // The cast holds because the listener is registered only for
                // ApplicationControlSessionSetupMessage.
                listener.onMessageReceived((ApplicationControlSessionSetupMessage) message);
            }
        }, ApplicationControlSessionSetupMessage.class);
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
