/*
 * Declares a transport for AbstractMessage objects with its own nested SendFailedException, which
 * carries the underlying exception as its cause. AppCtrlTCPSocketConnection implements it and
 * throws that exception when framing or writing a message fails.
 */
package com.quavelin.hyve3d.network.transport.appCtrl;

import com.jme3.network.AbstractMessage;

import java.io.IOException;

/**
 * This interface describes a connection
 * for transport of SimpleCommandMessages.
 */
public interface AppCtrlMessageTransportConnection {
    
    public void send(AbstractMessage toSend) throws SendFailedException;

    public void disconnect() throws IOException;
    
    static class SendFailedException extends Exception {

        private static final long serialVersionUID = 140907545680218188L;

        public SendFailedException(String error, Exception e) {
            super(error, e);
        }
    }

}
