package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.StrokeInk;
import com.jme3.network.serializing.Serializable;

import java.util.List;
import java.util.UUID;

/**
 * A serializable Memento for the current state of a Hyve3D Stroke.
 */
@Serializable
public class StrokeMemento {
	/**
	 * Public fields and the implicit no-arg constructor are what the serializer works with.
	 */
	public UUID id;
	public List<Stroke3DPoint> strokePoints;
	public StrokeInk ink;

}
