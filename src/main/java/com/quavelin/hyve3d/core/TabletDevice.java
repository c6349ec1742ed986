/*
 * Describes a tablet input device with an id, a name and a rotation, and lets observers be told
 * when that rotation changes.
 */
package com.quavelin.hyve3d.core;

import com.jme3.math.Quaternion;

public interface TabletDevice {

	public String getId();
	
	public interface TabletDevicePropertyObserver{
		public void onRotationHasChanged(TabletDevice device);
	}
	
	public void registerPropertyObserver(TabletDevicePropertyObserver o);

	public String getName();

	public Quaternion getRotation();
	
	
}
