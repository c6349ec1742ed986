package com.quavelin.hyve3d.network.messages.controlling;

import com.quavelin.hyve3d.controlling.ControllerValueType;
import com.jme3.network.serializing.Serializable;

/**
 * Carries a boolean value for one ControllerValueType.
 */
@Serializable
public class BoolValueMessage extends HisControllerMessage {

	private boolean value;

	/**
	 * The value type stays null and the value false.
	 */
	public BoolValueMessage() {
	}

	public BoolValueMessage(ControllerValueType type, boolean value) {
		super(type);
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The type and value follow the inherited text directly, with no separator.
		return super.toString() + String.format("%s %b", type, value);
	}
}
