package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.utils.network.NetworkUtil;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

/**
 * Message that changes the navigationleader setting of a session.
 */
@Serializable
public class NavigationLeaderMessage extends SessionSynchMessage {

    public NavigationLeaderMessage() {

    }

    /**
     * @param sessionid The session that you want to change the navigationleader
     * setting
     * @param ideationspaceId The ideationspace of the session that you want to
     * change the
     * settings
     */
    public NavigationLeaderMessage(UUID sessionid, UUID ideationspaceId) {
        super(sessionid);
        this.ideationspaceId = ideationspaceId;
    }

    /**
     * Stays NetworkUtil.NULL_UUID when the empty constructor is used; public, so it is read and
     * written directly without accessors.
     */
    public UUID ideationspaceId = NetworkUtil.NULL_UUID;
}
