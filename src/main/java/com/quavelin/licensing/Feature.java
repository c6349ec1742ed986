/*
 * Converts a set of license features to one byte by summing member values and converts back with
 * fromByte, so a feature set fits in a single key byte.
 */
package com.quavelin.licensing;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Product Features to be available depending on the license key.
 */
public enum Feature {	
	NONIMMERSIVE((byte)1), IMMERSIVE((byte)2);
	
	static public final Set<Feature> ALL, NONE, ONLY_NONIMMERSIVE, ONLY_IMMERSIVE;
	static {
		ALL = new HashSet<Feature>();
		ALL.add(IMMERSIVE);
		ALL.add(NONIMMERSIVE);
		NONE = new HashSet<Feature>();
		
		ONLY_IMMERSIVE = new HashSet<Feature>();
		ONLY_IMMERSIVE.add(IMMERSIVE);
		
		ONLY_NONIMMERSIVE = new HashSet<Feature>();
		ONLY_NONIMMERSIVE.add(NONIMMERSIVE);
	}
	
	private final byte value;
	
	Feature(byte v) {
		this.value = v;
	}
	
	public byte getValue() {
		return value;
	}

	/**
	 * A Set holds each feature at most once, so the sum is 0 to 3. For example, both features give
	 * 3 and an empty set gives 0.
	 */
	public static byte toByte(Set<Feature> features) {
		byte fb = 0;
		
		for (Feature f : features) {
			fb += f.value;
		}
		return fb;
	}
	
	/**
	 * Values other than 1 to 3 give an empty set. The other cases return the shared static sets
	 * rather than copies.
	 */
	public static Set<Feature> fromByte(byte fb) {
		switch(fb) {
			case 1:
				 return ONLY_NONIMMERSIVE;
			case 2:
				 return ONLY_IMMERSIVE;
			case 3:
				 return ALL;
			case 0:
			default:
				 return Collections.<Feature>emptySet();
		}
	}
}
