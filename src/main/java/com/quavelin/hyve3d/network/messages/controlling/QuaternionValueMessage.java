/*
 * Carries a rotation as a quaternion for a given controller value type.
 */
package com.quavelin.hyve3d.network.messages.controlling;

import com.quavelin.hyve3d.controlling.ControllerValueType;
import com.quavelin.utils.math.MathUtils;
import com.jme3.math.Quaternion;
import com.jme3.network.serializing.Serializable;

@Serializable
public class QuaternionValueMessage extends HisControllerMessage {

	private Quaternion value;
	
	public QuaternionValueMessage() {
	} 
	
	public QuaternionValueMessage(ControllerValueType type, Quaternion value) {
		super(type);
		this.value = value;
	}
	
	public Quaternion getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		// Appends to the base toString the value type, the components in w, x, y, z order and an
		// axis-angle form in degrees; value must not be null here.
		String format = "w = %.3f, x = %.3f, y = %.3f, z = %.3f | %s";
		return super.toString() + 
				String.format("%s " + format, 
						type, 
						value.getW(),
						value.getX(),
						value.getY(),
						value.getZ(),
						MathUtils.quaternionToAxisAngleInDegreesString(value));
	}
}
