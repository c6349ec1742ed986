/*
 * Carries one reading of a space mouse as a jME network message: a translation vector, a rotation
 * vector and an integer button state, all set by the constructor and only read afterwards.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class SpaceMouseMessage extends AbstractHisMessage {

	/**
	 * Both vectors default to the shared Vector3f.ZERO constant, so a message built without
	 * arguments hands out that constant and callers must not modify it.
	 */
	private Vector3f translation=Vector3f.ZERO;
	private Vector3f rotation=Vector3f.ZERO;
	private int buttonstate = 0;
	
	public SpaceMouseMessage() {
		super();
	}
	
	/**
	 * Standard constructor.
	 * 
	 * @param translation the translation
	 * @param rotation the rotation
	 * @param buttonstate the button state
	 */
	public SpaceMouseMessage(Vector3f translation, Vector3f rotation, int buttonstate) {
		super();
		this.rotation =rotation;
		this.translation = translation;
		this.buttonstate=buttonstate;
	}
	
	public Vector3f getTranslation() {
		return translation;
	}
	
	public Vector3f getRotation() {
		return rotation;
	}
	
	public int getButtonstate() {
		return buttonstate;
	}

	@Override
	public String toString() {
		return "SpaceMouseMessage: t="+translation.toString()+" r="+rotation.toString()+" buttons: "+buttonstate;
	}
	
}
