package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.SatelliteObserver;
import com.quavelin.hyve3d.core.Stroke2D;
import com.quavelin.hyve3d.core.TransformationOptions;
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

/**
 * Per-satellite controller. It takes typed messages through the processMessage overloads, exposes
 * mode, frame, position, rotation and transform state, and sends messages back to the satellite.
 */
public interface ApplicationController extends SessionMessageProcessor {


	/**
	 * The value reported by getCurrentState.
	 */
	public enum SatelliteState {
		ACTIVE, PAUSED
	}

	/**
	 * called upon completed establishment of a new session
	 * 
	 * @param newSatelliteSession
	 */
	public void onSessionOpened(SatelliteSession newSatelliteSession);

	/**
	 * called upon completed shutdown of a session
	 * 
	 * @param satelliteSession
	 */
	public void onSessionClosed(SatelliteSession satelliteSession);




	/**
	 * Java picks among these overloads by the argument's static type, so a message held only as
	 * AbstractHisMessage does not select any of them.
	 */
	public void processMessage(TransformMessage msg);

	public void processMessage(Stroke2DTransmissionPartMessage msg);

	public void processMessage(Move2DMessage msg);

	public void processMessage(Move3DMessage msg);

	public void processMessage(StrokeInkMessage msg);

	public void processMessage(Pointing2DTransmissionPartMessage msg);

	public void processMessage(ZoomMessage msg);

	public void processMessage(FrameRectDefinitionMessage msg);
	
	public void processMessage(PinchPointsMessage msg);

	public void sendMessage(AbstractHisMessage m);

	/**
	 * Used to identify the satellite; setName and getName carry a separate display name.
	 */
	public String getSatelliteId();

	public void setName(String name);
	public String getName();

	public void processMessage(CommandMessage msg);

	/**
	 * returns the latest active or inactive session. will throw a nullpointer
	 * exception if the session is not the current active session.
	 * 
	 * @return
	 */
	public SatelliteSession getSession() throws NullPointerException;

	/**
	 * setCurrentMode replaces the value returned here.
	 */
	public CommandChangeMode.SatelliteMode getCurrentMode();

	public void setCurrentMode(CommandChangeMode.SatelliteMode parseMode);

	/**
	 * Clears the satellite canvas first, then shows the given strokes.
	 */
	public void clearSatelliteCanvasAndShowStrokes(List<Stroke2D> strokeList);

	public void manageFreshStroke(Stroke2D stroke);

	public void registerObserver(SatelliteObserver satelliteObserver);

	public void setTemporaryFrameColor(ColorRGBA transparent);

	public void setRegularFrameColor(ColorRGBA colorRGBA);

	public ColorRGBA getRegularFrameColor();

	public SatelliteState getCurrentState();

	/**
	 * Returns current position of the satellite.
	 * 
	 * @return
	 */
	public Vector3f getPosition();

	/**
	 * Returns current rotation of the satellite.
	 * 
	 * @return
	 */
	public Quaternion getRotation();

	/**
	 * The adapter is given to the controller from outside rather than created by it.
	 */
	void setStrokeCreationAdapter(StrokeCreationAdapter adapter);

	/**
	 * Get the current frame as defined by the satellite
	 * 
	 * @return
	 */
	public FrameRect getFrame();

	/**
	 * Sets a new frame and updates the frame size
	 * 
	 * @param frame
	 *            the new frame
	 */
	public void setFrame(FrameRect frame);

	public TransformationOptions getTransformOptions();
	
	/**
	 * Retrieves the current transformation values
	 * 
	 * @return the transformation
	 */
	public Transformation getTransformation();

	public void onDrawingAreaConnect();

	public void onDrawingAreaDisconnect();

	public void setRotationSource(TransformMessage.Source ideoTransform);

	public void setTrackingInfos(Boolean head, String id);

	/**
	 * Sends a message to the client app with shows the number of undo/redo steps currently available 
	 * @param undo 
	 * @param redo 
	 * 
	 */
	public void sendUndoRedoStepsCommand(int undo, int redo);

}
