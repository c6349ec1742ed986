/*
 * Lets the animations here read and set an object's position and rotation, their only way to move
 * targets.
 */
package com.quavelin.hyve3d.core.animation;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

public interface PositionAndRotationChangeAble
{

	public Vector3f getPosition();

	public void setPosition(Vector3f v);


	public Quaternion getRotation();

	public void setRotation(Quaternion r);

}
