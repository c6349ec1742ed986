/*
 * Data object keyed "Scene" that holds a list of strokes, which starts empty; the no-argument
 * constructor gives it a key with no id part.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.jme3.network.serializing.Serializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a static 3d scene holding a list of strokes.
 */
@Serializable
public class Scene extends HyveData {

	private static final long serialVersionUID = 6532825063772540618L;

	private List<Stroke> strokes = new ArrayList<Stroke>();

	public Scene() {
		super(DataModelKey.createWithKeyParts("Scene"));
	}

}
