/*
 * Stand-in for com.mokiat.data.front (the Java Wavefront OBJ/MTL parser, not on Maven Central).
 * Written from the callers in this project (ObjInformation); only the members they use are here.
 */
package com.mokiat.data.front.parser;

/**
 * One "newmtl" block of an MTL file with the texture file names of its map statements. A getter
 * returns null when the material has no such map.
 */
public class MTLMaterial {

	private final String name;
	String ambientTexture;
	String diffuseTexture;
	String dissolveTexture;
	String specularExponentTexture;
	String specularTexture;

	MTLMaterial(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "MTLMaterial [" + name + "]";
	}

	/** map_Ka */
	public String getAmbientTexture() {
		return ambientTexture;
	}

	/** map_Kd */
	public String getDiffuseTexture() {
		return diffuseTexture;
	}

	/** map_d */
	public String getDissolveTexture() {
		return dissolveTexture;
	}

	/** map_Ns */
	public String getSpecularExponentTexture() {
		return specularExponentTexture;
	}

	/** map_Ks */
	public String getSpecularTexture() {
		return specularTexture;
	}
}
