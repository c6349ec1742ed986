package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.UUID;

/**
 * Network-facing stroke. Its state travels as a StrokeMemento, and getId must match on every node.
 */
public interface HisStroke {

	/**
	 * the id is has to be a constant value accross the network because it is
	 * used to search for stroke representations on the network.
	 * 
	 * @return
	 */
	public UUID getId();

	public StrokeMemento getMemento();

	public void setVisibility(Boolean visible);

	public void addPoint(Stroke3DPoint point);

	public int getNumberOfPoints();

	public void setPosition(Vector3f position);

	public void setRotation(Quaternion rotation);

}
