/*
 * Declares a transport for AbstractHisMessage objects. Its send reports failure through the nested
 * SendFailedException, which keeps the underlying exception as its cause, and its disconnect may
 * throw IOException.
 */
package com.quavelin.hyve3d.network.transport;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;

import java.io.IOException;

/**
 * This interface describes a connection
 * for transport of AbstractHisMessages.
 */
public interface MessageTransportConnection {

    public void send(AbstractHisMessage toSend) throws SendFailedException;

    public void disconnect() throws IOException;

    static class SendFailedException extends Exception {
        private static final long serialVersionUID = 140907506280218188L;

        public SendFailedException(String error, Exception e) {
            super(error, e);
        }
    }



}
