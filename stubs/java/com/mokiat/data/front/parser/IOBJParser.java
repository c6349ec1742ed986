/*
 * Stand-in for com.mokiat.data.front (the Java Wavefront OBJ/MTL parser, not on Maven Central).
 * Written from the callers in this project (ObjInformation); only the members they use are here.
 */
package com.mokiat.data.front.parser;

import com.mokiat.data.front.error.WFException;

import java.io.IOException;
import java.io.InputStream;

public interface IOBJParser {

	/**
	 * Reads the stream to its end; the caller keeps ownership of the stream and closes it.
	 */
	public OBJModel parse(InputStream in) throws WFException, IOException;
}
