/*
 * Declares the operations on drawing areas: listener registration; notifications of local and
 * remote creation, moves, hiding, showing and disconnection from a satellite; a per-area alignment
 * flag keyed by UUID; default visualization values; and access to the set of local areas.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.network.interconnection.HisDrawingArea;
import com.quavelin.hyve3d.network.interconnection.implementations.DrawingAreaListener;

import java.util.Set;
import java.util.UUID;

public interface DrawingAreaController {
	public void registerListener(DrawingAreaListener listener);
	
	public void onNewLocalDrawingAreaCreated(HisDrawingArea da);

	public void onNewRemoteDrawingAreaCreated(HisDrawingArea da);

	public void onDrawingAreaMoved(java.util.UUID id,
			DrawingAreaTransformation da);

	public void onLocalDrawingAreaWasDisconnectedFromSatellite(
			HisDrawingArea area2Handle);

	public void onDrawingAreaHidden(UUID drawingArea);

	public void onDrawingAreaShown(UUID id);

	public void onKeepDrawingAreaAlignedToRealOrientationDuringCameraRotationChanged(
			UUID id, boolean keep);

	public void setKeepDrawingAreaAlignedToRealOrientationDuringCameraRotation(
			UUID id, boolean keep);
	
	/**
	 * The value is typed Object, so nothing in the signature ties it to the given
	 * VisualizationDefaultValueType.
	 */
	public void changeDrawingAreaDefaultValue(DrawingAreaVisualization.VisualizationDefaultValueType type, Object value);
	
	public Set<HisDrawingArea> getLocalDrawingAreas();

}
