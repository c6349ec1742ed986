package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;

/**
 * Interface for the Sphericalrenderer application program
 */

public interface HisSphericalRendererApplication {

	/**
	 * There are two application modes; no method in this interface reads or sets the mode.
	 */
	public static enum AppMode {
		SPHERICAL, FRUSTUM
	}

	/**
	 * stop for inter thread communication
	 */
	public void stop();

	public ProjectionCalibrator getProjectionCalibrator();
}
