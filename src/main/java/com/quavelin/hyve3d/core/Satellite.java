/*
 * Declares the contract for one connected satellite device as the core sees it. Inbound network
 * messages arrive through the processMessage overloads, one per message type, and outbound ones
 * leave through sendMessage. Session lifecycle is signalled through onSessionOpened and
 * onSessionClosed, and drawing-area attachment through onDrawingAreaConnect and
 * onDrawingAreaDisconnect. Observers added with registerObserver listen for satellite events,
 * while mode, state, frame, frame colors, position, rotation and transformation are exposed as
 * accessors. Strokes reach the satellite canvas either as a batch through
 * clearSatelliteCanvasAndShowStrokes or one at a time through manageFreshStroke.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.core.commands.CommandChangeMode;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.StrokeCreationAdapter;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.FrameRectDefinitionMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.Move3DMessage;
import com.quavelin.hyve3d.network.messages.PinchPointsMessage;
import com.quavelin.hyve3d.network.messages.Pointing2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.hyve3d.network.messages.TransformMessage;
import com.quavelin.hyve3d.network.messages.ZoomMessage;
import com.quavelin.hyve3d.satellitecenter.SatelliteSession;
import com.quavelin.hyve3d.satellitecenter.SessionMessageProcessor;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.List;

public interface Satellite extends SessionMessageProcessor {

	public static final String PRE_ALBERTI_0_3_13 = "pre A l b e r t i 0 . 3 . 13";

	/**
	 * @return whether the Satellite wants stroke projections when drawn on
	 *         something
	 */
	boolean shouldReceiveProjectedStrokes();

	void onSessionOpened(SatelliteSession sat);

	void onSessionClosed(SatelliteSession sat);

	void processMessage(TransformMessage msg);

	void processMessage(Stroke2DTransmissionPartMessage msg);

	void processMessage(Move2DMessage msg);

	void processMessage(Move3DMessage msg);

	void processMessage(StrokeInkMessage msg);

	void processMessage(Pointing2DTransmissionPartMessage msg);

	void processMessage(ZoomMessage msg);

	void processMessage(FrameRectDefinitionMessage frameRectDefinitionMessage);

	void processMessage(PinchPointsMessage message);

	void sendMessage(AbstractHisMessage msg);

	String getSatelliteId();

	void setName(String name);

	String getName();

	void processMessage(CommandMessage commandMessage);

	/**
	 * The signature declares NullPointerException, so callers must allow for this call to throw it
	 * instead of returning a session.
	 */
	SatelliteSession getSession() throws NullPointerException;

	CommandChangeMode.SatelliteMode getCurrentMode();

	void setCurrentMode(CommandChangeMode.SatelliteMode newMode);

	void clearSatelliteCanvasAndShowStrokes(List<Stroke2D> transmittedStrokes);

	void manageFreshStroke(Stroke2D freshStroke);

	void registerObserver(SatelliteObserver observer);

	void setTemporaryFrameColor(ColorRGBA tempValue);

	void setRegularFrameColor(ColorRGBA regularValue);

	ColorRGBA getRegularFrameColor();

	SatelliteState getCurrentState();

	Vector3f getPosition();

	Quaternion getRotation();

	void setStrokeCreationAdapter(StrokeCreationAdapter strokeCreationAdapter);

	FrameRect getFrame();

	void setFrame(FrameRect frameRect);

	TransformationOptions getTransformOptions();

	Transformation getTransformation();

	void onDrawingAreaConnect();

	void onDrawingAreaDisconnect();

	/**
	 * Takes a TransformMessage.Source value, the same nested type carried by the TransformMessage
	 * that the matching processMessage overload receives.
	 */
	void setRotationSource(TransformMessage.Source source);
	
	/**
	 * hasTrackingInfos is a boxed Boolean, so implementations may receive null as well as true or
	 * false.
	 */
	void setTrackingInfos(Boolean hasTrackingInfos, String trackingInfos);

	void sendUndoRedoStepsCommand(int undoSteps, int i);

	/**
	 * Only two constants exist, so getCurrentState yields ACTIVE or PAUSED unless an
	 * implementation returns null.
	 */
	enum SatelliteState {

		ACTIVE, PAUSED

	}



}
