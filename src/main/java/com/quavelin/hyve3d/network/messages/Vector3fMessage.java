/*
 * Sends one Vector3f over the jME network layer, and toString prints the class followed by the
 * vector. The no-argument constructor, which the serializer relies on, starts the vector at zero.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Vector3f;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class Vector3fMessage extends AbstractMessage{

	protected Vector3f vector;
	
	/**
	 * Keeps the given vector itself rather than a copy, so later changes by the caller show in the
	 * message.
	 */
	public Vector3fMessage(Vector3f upVector) {
		
		vector = upVector;
	}

	public Vector3fMessage() {
		vector = new Vector3f(0,0,0);
	}

	public Vector3f getVector3f() {
		return vector;
	}

	@Override
	public String toString() {
		return Vector3fMessage.class.toString() + " " + vector.toString();
	}
		
}
