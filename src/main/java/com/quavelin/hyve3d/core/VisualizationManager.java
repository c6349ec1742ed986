/*
 * Declares a switch for volume visualization and paired creation and disposal of a jME3
 * visualization per volume.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.core.jme3.Jme3VolumeVisualization;
import com.quavelin.hyve3d.scenemanipulation.Volume;

public interface VisualizationManager {
	
	public void setVisualizeVolumes(boolean visualize);

	public Jme3VolumeVisualization createFor(Volume volume);

	public void destroy(Jme3VolumeVisualization volumeVisualization);

}
