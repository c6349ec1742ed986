/*
 * Stand-in for com.mokiat.data.front (the Java Wavefront OBJ/MTL parser, not on Maven Central).
 * Helper of this stand-in for OBJParser and MTLParser; not a member of the library's API.
 */
package com.mokiat.data.front.parser;

/**
 * Line handling shared by the OBJ and MTL readers.
 */
final class WFLines {

	private WFLines() {
	}

	/**
	 * The line without a comment ('#' to the end of the line) and without surrounding white space.
	 */
	static String content(String line) {
		int hash = line.indexOf('#');
		if (hash >= 0) {
			line = line.substring(0, hash);
		}
		return line.trim();
	}

	/**
	 * The white-space separated words of the line's content; empty for blank and comment lines.
	 */
	static String[] tokens(String line) {
		String content = content(line);
		if (content.isEmpty()) {
			return new String[0];
		}
		return content.split("\\s+");
	}
}
