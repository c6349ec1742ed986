/*
 * Stand-in for com.mokiat.data.front (the Java Wavefront OBJ/MTL parser, not on Maven Central).
 * Written from the callers in this project (ObjInformation); only the members they use are here.
 */
package com.mokiat.data.front.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * What OBJParser keeps of an OBJ file: the material libraries it names, in file order.
 */
public class OBJModel {

	private final List<String> materialLibraries = new ArrayList<String>();

	public List<String> getMaterialLibraries() {
		return materialLibraries;
	}
}
