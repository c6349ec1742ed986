/*
 * Stand-in for com.mokiat.data.front (the Java Wavefront OBJ/MTL parser, not on Maven Central).
 * Written from the callers in this project (ObjInformation); only the members they use are here.
 */
package com.mokiat.data.front.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The materials of one MTL file, in file order.
 */
public class MTLLibrary {

	private final List<MTLMaterial> materials = new ArrayList<MTLMaterial>();

	public List<MTLMaterial> getMaterials() {
		return materials;
	}
}
