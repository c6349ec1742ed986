package com.quavelin.hyve3d.data.synch.exceptions;

/**
 * Diese Klasse ist der Oberbegriff für alle Synchronisations-Probleme.<br>
 * Kann allerdings auch für "generische" Fehler verwendet werden<br>
 */
public class SynchronizationException extends Exception {

	private static final long serialVersionUID = 4072586376352915983L;

	public SynchronizationException(String msg) {
		super(msg);
	}

}
