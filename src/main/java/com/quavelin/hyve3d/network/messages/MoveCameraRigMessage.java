/*
 * Sends a single move vector for the camera rig, and toString prints the simple class name twice,
 * once in the identity prefix and once before the vector.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class MoveCameraRigMessage extends AbstractHisMessage {

	/**
	 * Vector3f.ZERO is a shared jME constant, so a caller must not modify the vector that
	 * getMoveVector returns for a default message.
	 */
	private Vector3f vector = Vector3f.ZERO;
	
	public MoveCameraRigMessage() {
	}
	
	public MoveCameraRigMessage(Vector3f move){
		vector = move;
	}

	public Vector3f getMoveVector() {
		return vector;
	}
	
	@Override
	public String toString() {
		String s = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
		s += String.format(" %s %s", this.getClass().getSimpleName(), vector.toString());
		return s;
	}
	
}
