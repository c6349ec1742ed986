/*
 * Unchecked exception for code that has no implementation yet, so callers need not declare it in
 * throws clauses.
 */
package com.quavelin.utils.exceptions;

public class NotYetImplementedException extends RuntimeException {

	private static final long serialVersionUID = -6452643010942321455L;
	
	private static final String defaultMessage = "Neccessary method or class has not been implemented yet!";

	public NotYetImplementedException() {
		// Without an explicit message, the fixed default text is used.
		super(defaultMessage);
	}

	public NotYetImplementedException(String message) {
		super(message);
	}

	public NotYetImplementedException(Throwable cause) {
		super(cause);
	}

	public NotYetImplementedException(String message, Throwable cause) {
		super(message, cause);
	}


}
