/*
 * Announces that a hub node holds a new session. It carries the node id and the SessionInfo of
 * that session.
 */
package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public class NewSessionInNodeMessage extends AbstractHisMessage {

    /**
     * default empty constructor for serialization
     */
    public NewSessionInNodeMessage() {

    }

    /**
     * Both values are stored as given; the empty constructor leaves them null.
     */
    public NewSessionInNodeMessage(UUID hubNodeId, SessionInfo newsession) {
        this.hubNodeId = hubNodeId;
        this.newsession = newsession;
    }

    @Override
    public String toString() {
        // Both fields are printed, and the session's text comes from SessionInfo's own toString.
        return "NewSessionInNodeMessage [hubNodeId=" + hubNodeId + "newsession=" + newsession + "]";
    }

    public UUID hubNodeId;
    public SessionInfo newsession;
}
