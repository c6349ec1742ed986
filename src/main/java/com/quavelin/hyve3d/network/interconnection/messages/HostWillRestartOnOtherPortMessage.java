package com.quavelin.hyve3d.network.interconnection.messages;

import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

/**
 * This message is used to indicate that the server will restart on a different
 * port.
 */
@Serializable
public class HostWillRestartOnOtherPortMessage extends AbstractMessage {

    /**
     * Port the server listens on after the restart; only the constructor sets it, and there is no
     * setter.
     */
    private int newport;

    @Override
    public String toString() {
        return "HostWillRestartOnOtherPortMessage [newport=" + newport + "]";
    }

    public HostWillRestartOnOtherPortMessage() {
    }

    public HostWillRestartOnOtherPortMessage(int newport) {
        this.newport = newport;
    }

    public int getNewPort() {
        return newport;
    }

}
