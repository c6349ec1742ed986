/*
 * Stand-in for com.mokiat.data.front (the Java Wavefront OBJ/MTL parser, not on Maven Central).
 * Written from the callers in this project (ObjInformation); only the members they use are here.
 */
package com.mokiat.data.front.parser;

import com.mokiat.data.front.error.WFException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the "mtllib" statements of an OBJ file. A statement may name several libraries separated
 * by white space ("mtllib a.mtl b.mtl"); each name is added as written. Geometry, groups and all
 * other statements are skipped, as are comments starting with '#'.
 */
public class OBJParser implements IOBJParser {

	@Override
	public OBJModel parse(InputStream in) throws WFException, IOException {
		OBJModel model = new OBJModel();
		// Not closed here: closing the reader would close the caller's stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		int lineNumber = 0;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			String[] tokens = WFLines.tokens(line);
			if (tokens.length == 0 || !tokens[0].equals("mtllib")) {
				continue;
			}
			if (tokens.length < 2) {
				throw new WFException("mtllib without a file name in line " + lineNumber);
			}
			for (int i = 1; i < tokens.length; i++) {
				model.getMaterialLibraries().add(tokens[i]);
			}
		}
		return model;
	}
}
