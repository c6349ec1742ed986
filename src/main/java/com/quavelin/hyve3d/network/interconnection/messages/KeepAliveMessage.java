package com.quavelin.hyve3d.network.interconnection.messages;

import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

/**
 * Unreliable message used to keep connections alive.
 */
@Serializable
public class KeepAliveMessage extends AbstractMessage {

    public KeepAliveMessage() {
        // Losing a keep-alive does no harm, so it skips reliable delivery.
        setReliable(false);
    }
}
