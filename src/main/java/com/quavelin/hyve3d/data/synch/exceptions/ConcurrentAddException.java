/*
 * Checked SynchronizationException subtype for a collision of two concurrent synch messages,
 * carrying only a text.
 */
package com.quavelin.hyve3d.data.synch.exceptions;

/**
 * Kollision zweier nebenläufiger Synch-Messages
 */
public class ConcurrentAddException extends SynchronizationException {

	private static final long serialVersionUID = 3055751028309519960L;

	public ConcurrentAddException(String msg) {
		super(msg);
	}

}
