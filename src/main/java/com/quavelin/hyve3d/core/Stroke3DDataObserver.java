/*
 * Listener notified by Stroke3D when points are added, drawing finishes, or selection, position,
 * rotation or pivot change.
 */
package com.quavelin.hyve3d.core;

public interface Stroke3DDataObserver {

	void onPointAdded(Stroke3D stroke3D, int indexOfPoint);
	void onLastPointWasAdded(Stroke3D stroke3D);
	void onSelectedStateChanged(Stroke3D stroke3D);
	void onPositionChanged(Stroke3D stroke3D);
	void onRotationChanged(Stroke3D stroke3D);
	void onPivotChanged(Stroke3D stroke3D);
}
