/*
 * Callbacks a listener receives over a stroke's lifetime on a canvas: added, point added,
 * finished, erased, shown or hidden, and moved. Strokes are identified by UUID.
 */
package com.quavelin.hyve3d.core;

import com.jme3.math.Vector3f;

import java.util.UUID;

public interface Stroke3DObserver {
	void onStrokeWasAddedToCanvas(His3DCanvas canvas, Stroke3D stroke);
	void onStrokePointWasAdded(UUID strokeId, Stroke3DPoint lastPoint);
	
	void onStrokeWasFinished(UUID strokeId);
	
	void onStrokeWasErased(UUID strokeId);
	void onStrokeVisibilityChanged(UUID strokeUUID, boolean visible);
	
	void onStrokeWasMoved(UUID strokeId, Vector3f translation);
}
