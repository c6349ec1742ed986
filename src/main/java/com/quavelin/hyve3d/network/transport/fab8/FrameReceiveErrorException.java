/*
 * Checked exception thrown by tryToReceiveFrame, carrying either a reason text or a wrapped cause.
 */
package com.quavelin.hyve3d.network.transport.fab8;

public class FrameReceiveErrorException extends Exception {

	private static final long serialVersionUID = 1163387715035785011L;

	public FrameReceiveErrorException(Exception inner) {
		super(inner);
	}

	public FrameReceiveErrorException(String message) {
		super(message);
	}
}
