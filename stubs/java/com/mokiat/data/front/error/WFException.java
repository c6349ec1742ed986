/*
 * Stand-in for com.mokiat.data.front (the Java Wavefront OBJ/MTL parser, not on Maven Central).
 * Written from the callers in this project (ObjInformation, HyveApplication); only the members they
 * use are here.
 */
package com.mokiat.data.front.error;

/**
 * Thrown when an OBJ or MTL file does not follow the Wavefront format.
 */
public class WFException extends Exception {

	private static final long serialVersionUID = 1L;

	public WFException(String message) {
		super(message);
	}
}
