/*
 * Exchanged between two hub nodes when they set up a connection, with type telling a request from
 * an answer. It carries the sender's hub node id, its session infos and the ids of the sessions it
 * leads, all as public fields set directly by the caller. Each instance gets its own random
 * handshakeId.
 */
package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.jme3.network.serializing.Serializable;

import java.util.Set;
import java.util.UUID;

/**
 * This message is sent between two HubNodes to init the connection.
 */
@Serializable
public class HubNodeHandshakeMessage extends AbstractHisMessage {

    /**
     * default empty constructor for serialization
     */
    public HubNodeHandshakeMessage() {

    }

    /**
     * Calling this() first runs the empty constructor, then the hub node id is stored; session
     * sets stay null.
     */
    public HubNodeHandshakeMessage(UUID hubNodeId) {
        this();
        this.hubNodeId = hubNodeId;

    }

    @Override
    public String toString() {
        // Only type, handshakeId and sessionInfos are printed; hubNodeId and the led session ids
        // are left out.
        return String.format(HubNodeHandshakeMessage.class.getSimpleName() + " [type=%s, handshakeID=%s, sessionIds=%s]", type, handshakeId.toString(), sessionInfos);
    }

    public static enum Type {
        HANDSHAKE_REQUEST, HANDSHAKE_ANSWER
    }

    public Type type = Type.HANDSHAKE_REQUEST;
    public Set<SessionInfo> sessionInfos;
    public Set<UUID> sessionIdsOfLeadedSessions;
    public UUID hubNodeId;
    /**
     * Each construction draws a fresh random id, so separate handshake messages can be told apart.
     */
    public UUID handshakeId = UUID.randomUUID();
}
