/*
 * Checked exception carrying a reason text, a wrapped cause, or both; it adds no fields of its
 * own.
 */
package com.quavelin.hyve3d.network.transport.fab8;

public class MessageDeSerializationException extends Exception {

	private static final long serialVersionUID = -4855335061621891159L;

	public MessageDeSerializationException(Exception inner) {
		super(inner);
	}

	public MessageDeSerializationException(String message) {
		super(message);
	}

	public MessageDeSerializationException(String message, Exception e) {
		super(message, e);
	}
}
