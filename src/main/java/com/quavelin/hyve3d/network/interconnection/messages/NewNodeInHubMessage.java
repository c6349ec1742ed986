/*
 * Announces a hub node that has joined the hub. It carries the node's id, its session infos and
 * the ids of the sessions it leads.
 */
package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.jme3.network.serializing.Serializable;

import java.util.Set;
import java.util.UUID;

@Serializable
public class NewNodeInHubMessage extends AbstractHisMessage {

    /**
     * default empty constructor for serialization
     */
    public NewNodeInHubMessage() {

    }

    /**
     * The sets are stored by reference, so changes the caller makes afterwards are visible in this
     * message.
     */
    public NewNodeInHubMessage(UUID hubNodeId, Set<SessionInfo> sessionInfos, Set<UUID> leadedsessions) {
        this.hubNodeId = hubNodeId;
        this.sessionInfos = sessionInfos;
        this.sessionIdsOfLeadedSessions = leadedsessions;
    }

    @Override
    public String toString() {
        // Only the hub node id is printed, not the session sets.
        return "NewNodeInHubMessage [hubNodeId=" + hubNodeId + "]";
    }

    public UUID hubNodeId;
    public Set<SessionInfo> sessionInfos;
    public Set<UUID> sessionIdsOfLeadedSessions;
}
