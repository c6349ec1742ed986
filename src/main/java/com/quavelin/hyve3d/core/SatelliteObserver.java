/*
 * Declares the callbacks a Satellite uses to report events to its listeners. These cover value
 * changes tagged with a Change constant, navigation, orbiting, pull, selection and drawing
 * requests, and satellite actions. onBeginObserving hands the observer the satellite it now
 * watches.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.core.commands.SetSatelliteSelectionModeCommand;
import com.quavelin.hyve3d.hyve.IpadSatellite;
import com.quavelin.hyve3d.network.messages.OrbitMessage;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

/**
 * Observer for satellite events
 * 
 */
public interface SatelliteObserver {

	/**
	 * onSomethingHasChanged pairs one of these constants with an untyped Object value, so the
	 * receiver must cast the value according to the constant.
	 */
	public static enum Change {
		@Deprecated
		POSITION, @Deprecated
		ROTATION, @Deprecated
		DRAWINGAREA_ASSIGNMENT, SATELLITEMODE, NAME, STATE, FRAME, TRANSFORMATIONOPTIONS, TRANSFORMATION, REGULARFRAMECOLOR, TILTANGLE;
	}

	public static enum Action {
		ZoomBegin, ZoomEnd, Undo, Redo, TiltBegin, TiltEnd, DrawingAreaTransformationBegin, DrawingAreaTransformationEnd;
	}

	public static enum SelectionModification {
		CopyAndPasteSelection, DeleteSelection, UnselectAll, BeginSelectionTransformation, EndSelectionTransformation, BeginSelectionScale, EndSelectionScale;
	}

	void onBeginObserving(Satellite satellite);
	
	public void onSomethingHasChanged(Satellite satellite, Change valueChanged, Object value);

	public void onNavigationRequest(Satellite satellite, Vector3f direction);

	public void onOrbitingRequest(Satellite satellite, OrbitMessage orbitMessage);

	public void onPullRequest(Satellite satellite, String hybridPath);

	public void onSelectionCommandReceived(Satellite satellite, SetSatelliteSelectionModeCommand command);

	public void onSelectionModification(Satellite satellite, SelectionModification modification);

	void onDrawingModeRequest(Satellite satellite);

	/**
	 * Unlike the other callbacks, this one carries no Satellite, so the receiver cannot tell from
	 * the arguments which satellite raised the action.
	 */
	public void onSatelliteActionNotification(Action action);

	void onDrawingAreaMoveRequest(Satellite satellite, Vector2f value);

	public void connectNewIpadCalibrator(IpadSatellite.IpadCalibrator ipadSatellite3);
}
