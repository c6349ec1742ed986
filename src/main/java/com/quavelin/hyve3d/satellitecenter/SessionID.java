package com.quavelin.hyve3d.satellitecenter;

import com.jme3.network.serializing.Serializable;

import java.util.UUID;

/**
 * a sessionid uniquely identifies a client device session.
 * it allows messages (serialized objects) exchanged between the server
 * and its clients to be associated with certain clients/sessions
 * in a multi-device/client scenario.
 */
@Serializable
public class SessionID {
	
	public SessionID() {
		this.uuid = UUID.randomUUID().toString();
	}
	/**
	 * There is no equals or hashCode override, so two SessionIDs with the same uuid are unequal.
	 */
	String uuid;
	public SessionID(String newuuid) {
		this.uuid = newuuid;
	}
	@Override
	public String toString() {	
		return this.uuid.toString();
	}
	
}
