/*
 * Callbacks for changes to local drawing areas: creation, transformation, disconnection from a
 * satellite, reactivation, and a change of the keep-aligned-during-camera-rotation flag. Creation,
 * disconnection and reactivation pass the whole HisDrawingArea. Transformation and the flag change
 * pass only its UUID.
 */
package com.quavelin.hyve3d.network.interconnection.implementations;

import com.quavelin.hyve3d.core.DrawingAreaTransformation;
import com.quavelin.hyve3d.network.interconnection.HisDrawingArea;

import java.util.UUID;

/**
 * A listener for DrawingAreas
 */
public interface DrawingAreaListener {
	
	public void onNewLocalDrawingAreaWasCreated(HisDrawingArea hisDrawingArea);
	public void onLocalDrawingAreaWasTransformed(UUID hisDrawingAreaId, DrawingAreaTransformation t);
	public void onLocalDrawingAreaWasDisconnectedFromSatellite(HisDrawingArea hisDrawingArea);
	public void onLocalDrawingAreaWasReactivated(
			HisDrawingArea hisDrawingArea);
	public void onKeepDrawingAreaAlignedToRealOrientationDuringCameraRotationChangedOnLocalDrawingArea(
			UUID drawingAreaID, boolean keepDrawingAreaAlignedToRealOrientationDuringCameraRotation);

}
