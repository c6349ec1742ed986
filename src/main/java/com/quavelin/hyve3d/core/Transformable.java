/*
 * Describes an object with a Transformation and a tilt angle in radians, whose listeners are told
 * when it changes.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.data.valueobjects.Transformation;

public interface Transformable {
	
	public Transformation getTransformation();
	public void setTransformation(Transformation t);
	
	public void addChangeListener(TransformationChangedListener listener);
	public void removeChangeListener(TransformationChangedListener listener);
	
	public interface TransformationChangedListener {
		public void hasChanged(Transformable object);
	}

	public void setTiltAngle(float radians);
	public float getTiltAngle();
	
}
