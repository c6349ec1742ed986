package com.quavelin.hyve3d.network.messages.controlling;

import com.quavelin.hyve3d.controlling.ControllerValueType;
import com.jme3.network.serializing.Serializable;

/**
 * Carries a float value for one ControllerValueType.
 */
@Serializable
public class FloatValueMessage extends HisControllerMessage {

	private float value;

	/**
	 * The value type stays null and the value 0.
	 */
	public FloatValueMessage() {
	}

	public FloatValueMessage(ControllerValueType type, float value) {
		super(type);
		this.value = value;
	}

	public float getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The type and value follow the inherited text directly, with no separator.
		return super.toString() + String.format("%s %.3f", type, value);
	}
}
