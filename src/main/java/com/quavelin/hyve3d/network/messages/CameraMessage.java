package com.quavelin.hyve3d.network.messages;

import com.jme3.network.serializing.Serializable;

/**
 * Camera message of the satellite protocol. Registry registers it with the satellite messages so
 * both peers hand out the same class ids; nothing in this code base sends or reads one, so it
 * carries no values.
 */
@Serializable
public class CameraMessage extends AbstractHisMessage {

	public CameraMessage() {
		super();
	}

	@Override
	public String toString() {
		return "CameraMessage";
	}
}
