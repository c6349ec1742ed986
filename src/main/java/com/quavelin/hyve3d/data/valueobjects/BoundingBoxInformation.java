/*
 * Serializable record of an axis-aligned box, held as its two corner vectors plus a type tag.
 * fromBBox reads the corners out of a jME BoundingBox, copy clones them, and toBoundingBoxInstance
 * builds a new BoundingBox from them.
 */
package com.quavelin.hyve3d.data.valueobjects;

import com.jme3.bounding.BoundingBox;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class BoundingBoxInformation implements java.io.Serializable {

	private static final long serialVersionUID = 6231031938454400126L;

	private String type = "aabb";

	/**
	 * Both corners start as the shared NaN vector until fromBBox or copy replaces them.
	 */
	private Vector3f max = Vector3f.NAN;
	private Vector3f min = Vector3f.NAN;

	public static BoundingBoxInformation fromBBox(BoundingBox bbox) {
		BoundingBoxInformation bbi = new BoundingBoxInformation();
		bbi.type = "aabb";
		// Passing null makes jME allocate fresh vectors, so this object shares no vectors with
		// bbox.
		bbi.min = bbox.getMin(null);
		bbi.max = bbox.getMax(null);
		return bbi;
	}

	public BoundingBoxInformation copy() {
		BoundingBoxInformation c = new BoundingBoxInformation();
		c.type = type;
		c.min = min.clone();
		c.max = max.clone();
		return c;
	}

	/**
	 * A null argument gives null rather than an empty box.
	 */
	public static BoundingBox toBoundingBoxInstance(BoundingBoxInformation bbinfo) {
		if (bbinfo == null) {
			return null;
		}

		Vector3f min = bbinfo.min;
		Vector3f max = bbinfo.max;

		BoundingBox bb = new BoundingBox(min, max);

		return bb;
	}
}
