/*
 * Carries a Vector3f for a given controller value type, the vector counterpart of the quaternion
 * value message.
 */
package com.quavelin.hyve3d.network.messages.controlling;

import com.quavelin.hyve3d.controlling.ControllerValueType;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class Vector3fValueMessage extends HisControllerMessage {
	
	private Vector3f value;
	
	public Vector3fValueMessage() {
	}
	
	public Vector3fValueMessage(ControllerValueType type, Vector3f value) {
		super(type);
		this.value =value;
	}

	public Vector3f getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		// Appends the type and the three components, each to three decimals, to the base toString;
		// value must not be null here.
		String format = "x = %.3f, y = %.3f, z = %.3f";
		return super.toString() + String.format("%s " + format, type, value.x, value.y, value.z);
	}

}
