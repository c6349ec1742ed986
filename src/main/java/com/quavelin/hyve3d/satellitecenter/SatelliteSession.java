/*
 * Stands for one satellite device on the server side and routes everything the transport reports
 * for its connection. On connect it stores the connection and sends a setup message carrying its
 * SessionID. Incoming setup messages go to the server, base-type messages go to the registered
 * SessionMessageProcessors, and most typed messages go to the Satellite set through
 * setSessionHandlingSatelliteInstanceOnServer. Touch events and Matrix3f messages are first turned
 * into stroke parts and transform messages. Closing or losing the connection clears it and reports
 * the session to the server, after which sendMessage only logs.
 */
package com.quavelin.hyve3d.satellitecenter;

import com.quavelin.hyve3d.core.Satellite;
import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.FrameRectDefinitionMessage;
import com.quavelin.hyve3d.network.messages.Matrix3fMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.Move3DMessage;
import com.quavelin.hyve3d.network.messages.PinchPointsMessage;
import com.quavelin.hyve3d.network.messages.Pointing2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.PositionChangeVectorMessage;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.hyve3d.network.messages.TouchEventMessage;
import com.quavelin.hyve3d.network.messages.TransformMessage;
import com.quavelin.hyve3d.network.messages.ZoomMessage;
import com.quavelin.hyve3d.network.transport.MessageTransportConnection;
import com.jme3.math.Vector2f;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SatelliteSession implements SatelliteClientConnectionListener {

    private Logger logger = Logger.getLogger(SatelliteSession.class
            .getSimpleName());
    private Satellite satellite;
    private SatelliteServer satelliteServer;
    private MessageTransportConnection connection;
    /**
     * Made once for each session from a random UUID, and sent in the setup message on every
     * connect.
     */
    private SessionID id;

    public SessionID getSessionId() {
        return id;
    }

    /**
     * Only messages delivered through onAbstractMessageReceived reach these processors, in the
     * order they were registered.
     */
    List<SessionMessageProcessor> sessionMessageProcessors = new ArrayList<SessionMessageProcessor>();

    public SatelliteSession(SatelliteServer satelliteServer) {
        this.satelliteServer = satelliteServer;
        id = new SessionID();
    }

    @Override
    public void onConnectionClosed(MessageTransportConnection conn) {
        logger.log(Level.INFO, "connection closed !" + conn);
        Close();
    }

    public void Close() {
        // Clearing the connection before reporting means any later sendMessage finds a null
        // connection and only logs.
        connection = null;
        satelliteServer.onSessionClosed(this);
    }

    @Override
    public void onConnectionLost(MessageTransportConnection conn) {
        logger.log(Level.WARNING, "connection lost !" + conn);
        connection = null;
        satelliteServer.onSessionLost(this);
    }

    @Override
    public void onConnectionEstablished(MessageTransportConnection conn) {
        // The connection is stored before the send, so sendMessage works from here on. If the
        // setup send fails, the connection is disconnected, but this field still refers to it.
        connection = conn;
        logger.log(Level.INFO, "connection established !");
        try {
            SatelliteSessionSetupMessage setup = new SatelliteSessionSetupMessage(
                    id);
            // jME's serializer cannot write a null Boolean; without an identifier this is still no
            // tracking info.
            setup.setIsTrackingEnabled(false);

            connection.send(setup);
        } catch (MessageTransportConnection.SendFailedException e) {
            try {
                connection.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    public void registerMessageProcessor(SessionMessageProcessor processor) {
        this.sessionMessageProcessors.add(processor);
    }

    /**
     * passes the message to all registered message processors
     */
    @Override
    @Deprecated
    public void onAbstractMessageReceived(AbstractHisMessage message) {
        logger.log(Level.INFO, "onMessageReceived: " + message.toString());
        for (SessionMessageProcessor proc : sessionMessageProcessors) {
            proc.processMessage(this, message);
        }

    }

    @Override
    public void onMessageReceived(Matrix3fMessage message) {
        // so far we handle satellite rotation messages just as we do with
        // plain orientation changes
        try {
            // If the conversion or the forwarding throws, the error is printed and the message is
            // dropped.
            TransformMessage tm = message.asTransformMessage();
            this.onMessageReceived(tm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(TransformMessage m) {
        // push message to satl instance
        try {
            // This is the only typed handler here that checks for a missing satellite. It logs
            // instead of throwing, and any exception from the satellite is printed rather than
            // passed on.
            if (satellite != null)
                satellite.processMessage(m);
            else
                logger.log(Level.SEVERE, "\n satellite was null but message reveived: \n"+ m.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(SatelliteSessionSetupMessage m) {
        // Setup messages from the device go to the server, which relays them to its observers.
        this.satelliteServer.sessionSetup(this, m);
    }

    public void setSessionHandlingSatelliteInstanceOnServer(Satellite satellite) {
        this.satellite = satellite;
    }

    /**
     * Starts with a fresh id, so MOVE or UP events that arrive before any DOWN still share one id
     * until the first DOWN replaces it.
     */
    private StrokeId touchStrokeId = new StrokeId();

    @Override
    public void onMessageReceived(TouchEventMessage message) {
        // touch events are converted into 2D stroke parts
        try {
            // Touch events become single-point stroke parts: DOWN begins, MOVE adds and UP ends a
            // stroke. DOWN takes a new StrokeId, which MOVE and UP share.
            Vector2f point = new Vector2f();
            point.x = message.getX();
            point.y = message.getY();
            // Each case overwrites the BEGIN default. An unknown type throws, the catch below
            // handles it, and that event is dropped.
            Stroke2DTransmissionPartMessage.SubType type = Stroke2DTransmissionPartMessage.SubType.BEGIN;
            switch (message.getType()) {
            case UP:
                type = Stroke2DTransmissionPartMessage.SubType.END;
                break;
            case DOWN:
                type = Stroke2DTransmissionPartMessage.SubType.BEGIN;
                touchStrokeId = new StrokeId();
                break;
            case MOVE:
                type = Stroke2DTransmissionPartMessage.SubType.ADD;
                break;
            default:
                throw new Exception("unswitched TouchEvent Type: "
                        + message.getType().toString());
            }

            // Example: DOWN at (10, 20), MOVE at (12, 25) and UP at (12, 25) give three parts,
            // BEGIN, ADD and END, each holding one point and all with the same StrokeId.
            Stroke2DTransmissionPartMessage m = new Stroke2DTransmissionPartMessage(
                    touchStrokeId, point, type);
            // Goes through the stroke handler below, so it reaches the satellite like a stroke
            // part sent by the device. If the satellite is null, the exception is caught here and
            // the event is dropped.
            this.onMessageReceived(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(PositionChangeVectorMessage message) {
        // Position change vectors are only logged and are never forwarded to the satellite.
        logger.log(Level.INFO, message.toString());
    }

    @Override
    public void onMessageReceived(Stroke2DTransmissionPartMessage message) {
        // This handler and the other direct handlers call the satellite without a null check, so
        // setSessionHandlingSatelliteInstanceOnServer must have been called before these message
        // types arrive.
        satellite.processMessage(message);
    }

    @Override
    public void onMessageReceived(Move2DMessage message) {
        satellite.processMessage(message);
    }

    @Override
    public void onMessageReceived(Move3DMessage message) {
        satellite.processMessage(message);
    }

    @Override
    public void onMessageReceived(FrameRectDefinitionMessage message) {
        satellite.processMessage(message);
    }

        @Override
        public void onMessageReceived(ZoomMessage message) {
            satellite.processMessage(message);
        }
    
    @Override
    public void onMessageReceived(StrokeInkMessage message) {
        satellite.processMessage(message);
    }

    @Override
    public void onMessageReceived(Pointing2DTransmissionPartMessage message) {
        satellite.processMessage(message);
    }

    public void sendMessage(AbstractHisMessage message) {
        try {
            connection.send(message);
        } catch (NullPointerException e) {
            logger.log(Level.SEVERE,
                    "Message couldnt not be sent: " + message.toString(), e);
        } catch (MessageTransportConnection.SendFailedException e) {
            logger.log(Level.SEVERE,
                    "Message couldnt not be sent: " + message.toString(), e);
        }
    }

    @Override
    public void onMessageReceived(CommandMessage message) {
        satellite.processMessage(message);
    }

    @Override
    public void onMessageReceived(PinchPointsMessage message) {
        satellite.processMessage(message);
    }

}
