/*
 * Each callback receives the SixCameraRig itself, and position and rotation changes are reported
 * separately.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.rendering.projection.SixCameraRig;

public interface CamRigPositionAndRotationListener {
	public void camRigPositionHasChanged(SixCameraRig camRig);
	public void camRigRotationHasChanged(SixCameraRig camRig);
}
