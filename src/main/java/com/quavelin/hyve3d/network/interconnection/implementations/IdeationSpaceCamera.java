package com.quavelin.hyve3d.network.interconnection.implementations;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

/**
 * An interface for a control stick with which the observing His3dCamera (which represents the ideation space) in a HmdIdeationSpace can be easily controlled and manipulated
 */
public interface IdeationSpaceCamera {
	public Vector3f getPosition();
	public Quaternion getRotation();
	public void setPosition(Vector3f vector);
	public void setRotation(Quaternion toQuaternion);
	public void registerListener(IdeationSpaceCameraListener listener);
	
	/**
	 * wasMoved passes the camera itself, so a listener reads the new pose through getPosition and
	 * getRotation.
	 */
	public static interface IdeationSpaceCameraListener {
		public void wasMoved(IdeationSpaceCamera ideationSpaceCamera);
	}

}
