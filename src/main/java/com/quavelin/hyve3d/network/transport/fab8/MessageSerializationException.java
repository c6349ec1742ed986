/*
 * Checked exception carrying a reason text, or a reason together with its cause.
 */
package com.quavelin.hyve3d.network.transport.fab8;

public class MessageSerializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageSerializationException(String msg, Exception e) {
		super(msg, e);
	}

	public MessageSerializationException(String message) {
		super(message);
	}
}
