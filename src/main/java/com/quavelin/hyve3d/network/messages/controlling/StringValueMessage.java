package com.quavelin.hyve3d.network.messages.controlling;

import com.quavelin.hyve3d.controlling.ControllerValueType;
import com.jme3.network.serializing.Serializable;

/**
 * Carries a text value for one ControllerValueType.
 */
@Serializable
public class StringValueMessage extends HisControllerMessage {

	private String value;

	/**
	 * The value type stays null and the value null.
	 */
	public StringValueMessage() {
	}

	public StringValueMessage(ControllerValueType type, String value) {
		super(type);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The type and value follow the inherited text directly, with no separator.
		return super.toString() + String.format("%s %s", type, value);
	}
}
