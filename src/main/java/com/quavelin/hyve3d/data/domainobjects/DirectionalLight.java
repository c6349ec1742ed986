/*
 * Directional light entity that adds a direction vector to Light; the direction starts unset and
 * each change fires a "direction" event carrying the previous and new vectors.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public class DirectionalLight extends Light implements java.io.Serializable
{
	private static final long serialVersionUID = 3467059179953135471L;
	
	private Vector3f direction;
	
	public DirectionalLight()
	{
		super(DataModelKey.createWithKeyParts("DirectionalLight"));
	}
	
	public DirectionalLight(UUID id)
	{
		super("DirectionalLight", id);
	}
	
	public Vector3f getDirection()
	{
		return direction;
	}
	
	public void setDirection(Vector3f cursorposition)
	{
		// The stored vector is the caller's object, so later changes to it bypass the change
		// event.
		Vector3f old = direction;
		direction=cursorposition;
		fireChange("direction", old, direction);
	}
	
}
