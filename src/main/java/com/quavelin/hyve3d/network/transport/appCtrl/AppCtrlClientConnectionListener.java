package com.quavelin.hyve3d.network.transport.appCtrl;

import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandMessage;
import com.jme3.network.AbstractMessage;

/**
 * Interface to listen to incoming appCtrl messages.
 *
 */
public interface AppCtrlClientConnectionListener {


    /**
     * This method is called, when an incoming message has been received
     * and parsed successfully. Customize this method for your needs!
     *
     * @param message the received and parsed message.
     * @param connection The AppCtrlTCPSocketConnection which has received this message.
     */
    public void onAbstractMessageReceived(AbstractMessage message, AppCtrlTCPSocketConnection connection);

    /**
     * This method is called, when an incoming appControlMessage has been received
     * and parsed successfully. Customize this method for your needs!
     *
     * @param message the received and parsed SimpleCommandMessage
     * @param connection The AppCtrlTCPSocketConnection which has received this message.
     */
    public void onMessageReceived(SimpleCommandMessage message, AppCtrlTCPSocketConnection connection);

    /**
     * This method is called, when a connection is established.
     *
     * @param connection
     */
    void onConnectionEstablished(AppCtrlTCPSocketConnection connection);

    /**
     * This method is called, when a connection to a client has been lost.
     *
     * @param connection
     */
    void onConnectionLost(AppCtrlTCPSocketConnection connection);

}
