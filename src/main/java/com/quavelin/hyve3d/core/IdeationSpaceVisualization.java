package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.network.interconnection.IdeationSpace;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

/**
 * Defines the requirements of an IdeationSpace visualization, e.g. visual representation with a 
 * name and position. 
 */

public interface IdeationSpaceVisualization extends IdeationSpace.IdeationSpacePropertyListener {

	/**
	 * Instances come from HisClientRenderer.createRemoteIdeationSpaceVisualization. Property
	 * changes arrive through the inherited listener callbacks.
	 */
	void setName(String name);
	
	void hide();
	
	void show();
	
	void setPosition(Vector3f position);

	void setRotation (Quaternion rotation);
}
