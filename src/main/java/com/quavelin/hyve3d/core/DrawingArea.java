/*
 * Keeps a drawing plane in a 3D scene in step with a remote tablet ("satellite"). Each move,
 * rotation, zoom, camera-rig or compass update is written to a DrawingAreaTransformation and
 * mirrored on a DrawingAreaVisualization; the 2D input canvas is then re-aligned and, for most
 * transformation changes, listeners are told. Incoming 2D stroke parts are projected through the
 * visualization onto the plane and become 3D strokes on a per-area 3D canvas. setVisualization and
 * setWorkingScene must run before any movement or stroke input, because those paths use the
 * visualization and canvas3D without null checks. The constructor also starts an observer that
 * sends every transformation change to a local network server when one is reachable.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.constants.Constants;
import com.quavelin.hyve3d.core.animation.PositionAndRotationChangeAble;
import com.quavelin.hyve3d.core.commands.CommandChangeMode;
import com.quavelin.hyve3d.core.commands.UndoRedoCommand;
import com.quavelin.hyve3d.core.locations.Compass;
import com.quavelin.hyve3d.network.interconnection.HisDrawingArea;
import com.quavelin.hyve3d.network.interconnection.IdeationSpace;
import com.quavelin.hyve3d.network.messages.DrawAreaTransformStateMessage;
import com.quavelin.hyve3d.network.messages.FrameRectDefinitionMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.Move3DMessage;
import com.quavelin.hyve3d.network.messages.Pointing2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.hyve3d.network.messages.ZoomMessage;
import com.quavelin.hyve3d.rendering.projection.SixCameraRig;
import com.quavelin.utils.ThreePerpendicularAxes;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.network.Client;
import com.jme3.network.ClientStateListener;
import com.jme3.network.Network;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Implements the camera-rig and compass listener interfaces so those sources can push their
 * rotations and positions straight into the transformation.
 */
public class DrawingArea
		implements
		PositionAndRotationChangeAble,
		CamRigPositionAndRotationListener,
		com.quavelin.hyve3d.core.locations.Compass.CompassListener,
		HisDrawingArea {

	/**
	 * Comes from the constructor; the two-argument constructor supplies a random UUID. It is
	 * returned by getID and copied into mementos.
	 */
	private UUID							id;

	/**
	 * Every move sets this flag. The next stroke part re-aligns the 2D canvas once and clears it.
	 */
	private boolean							wasMovedSinceLastSketch	= false;

	/**
	 * Created in the constructor by the capturer and re-aligned to this area after each position
	 * or rotation change.
	 */
	private His2DCanvas						currentCanvas2D;

	private DrawingAreaVisualization		visualization;

	private His3DScene						workingScene;

	// A scene can contain multiple drawing areas, we
	// home our own 3d canvas.
	private His3DCanvas						canvas3D;

	/**
	 * Source of the 2D canvas, and the queue that incoming stroke parts are handed to.
	 */
	private StrokeInputCapturer				strokeInputCapturer;

	/**
	 * Replaced whenever a StrokeInkMessage arrives; a BEGIN stroke takes a clone of it, so a later
	 * ink change does not reach strokes already started.
	 */
	private StrokeInk						currentStrokeInk		= new StrokeInk();

	/**
	 * May be null; setFrameRect and stroke handling check for that, move2DCanvas does not.
	 */
	private Satellite						connectedSatellite;

	/**
	 * A set, so registering the same listener twice has no extra effect.
	 */
	private Set<HisDrawingAreaListener>		listeners				= new HashSet<HisDrawingAreaListener>();

	/**
	 * Keyed by stroke UUID so that ADD and END parts can find the stroke that BEGIN or COMPLETE
	 * created.
	 */
	private Map<UUID, Stroke2D>				strokes2D				= new HashMap<UUID, Stroke2D>();

	/**
	 * Keyed by the Stroke2D object itself, so a lookup needs the instance stored in strokes2D.
	 */
	private Map<Stroke2D, Stroke3D>			strokes3D				= new HashMap<Stroke2D, Stroke3D>();

	private Logger							logger					= Logger
																			.getLogger(DrawingArea.class.getSimpleName());

	/**
	 * The model state (translation, rotation, frame rect, camera-rig and compass data); the
	 * visualization only mirrors it.
	 */
	private DrawingAreaTransformation		transformation			= new DrawingAreaTransformation();

	/**
	 * Its transformFilter decides which branches of move(Vector3f) and setRotation act at all.
	 */
	private TransformationOptions			daTransformationFilter	= new TransformationOptions();

	// For Zooming, we will remember a "clone" of the
	// framerect while zooming, and then scale this
	// framerect and present it on rendering and
	// infos.
	private final float						fastE					= (float) Math.E;

	/**
	 * Set on ZOOM_BEGIN. Each zoom step scales this reference rather than the current rect, so
	 * factors do not compound: a width of 2 zoomed by 1.5 and then by 2 gives 3 and then 4, not 6.
	 */
	private FrameRect						zoomReferenceFrameRect	= null;

	private boolean							walkingDuringTransformationEnabled = true;

	private DATransformObserver				obs;

	/**
	 * Taken from the satellite's name, or set by setDrawingAreaLabelText.
	 */
	private String							labelText;

	private UUID							ideationSpaceId;

	private IdeationSpace					owner;

	/**
	 * Defaults to true. It is pushed to the visualization when one is attached and to the
	 * transformation on each change.
	 */
	private boolean							ignoreCamRigUpdates		= true;

	private boolean							snappingEnabled			= Constants.DrawingAreaSnapping.EnabledByDefault;

	private ColorRGBA						frameColor				= ColorRGBA
																			.LightGray;

	@Override
	public ColorRGBA getFrameColor() {
		return frameColor;
	}

	/**
	 * A null color is ignored and listeners hear only of a real change. They are iterated over a
	 * copy, so a listener may register or unregister during the callback.
	 */
	public void setFrameColor(ColorRGBA frameColor) {
		if(frameColor == null) {
			return;
		}
		
		if (!frameColor.equals(this.frameColor)) {
			this.frameColor = frameColor;
			for (HisDrawingAreaListener l : new HashSet<HisDrawingAreaListener>(this.listeners)) {
				l.onFrameColorHasChanged(this);
			}
		}
	}

	/**
	 * Scalar move used for two-finger gestures. It bypasses the transform filter and, unlike the
	 * 3D move, notifies no listeners.
	 */
	private void move(final float f) {
		this.transformation.move(f);
		this.visualization.move(f);
		this.wasMovedSinceLastSketch = true;
		this.reAlignCurrrentCanvas2d();
	}

	/**
	 * Planar move used for one-finger gestures. Like the scalar move, it applies no filter and
	 * sends no notification.
	 */
	private void move(final Vector2f moveVector) {
		this.transformation.move(moveVector);
		this.visualization.move(moveVector);
		this.wasMovedSinceLastSketch = true;
		this.reAlignCurrrentCanvas2d();
	}

	/**
	 * Acts only under the translation filters listed here; under any other filter, such as a
	 * hinge, the move is dropped. The transformation first filters the vector, and both model and
	 * visualization then receive that same filtered vector.
	 */
	private void move(final Vector3f moveVector) {

		switch (this.daTransformationFilter.transformFilter) {
			case TX:
			case TY:
			case TZ:
			case TXY:
			case TGXZ:
			case TGXYZ:
			case RXYZ_TGXYZ:
				final Vector3f filteredMoveVector = this.transformation
						.applyFilterToMoveVector(moveVector,
								this.daTransformationFilter
										.transformFilter);
				this.visualization.move(filteredMoveVector);
				this.transformation.move(filteredMoveVector);
				this.wasMovedSinceLastSketch = true;
				this.reAlignCurrrentCanvas2d();
				for (HisDrawingAreaListener l : listeners) {
					l.onTransformationHasChanged(this);
				}
				break;
		}
	}

	@Override
	public void setRotation(Quaternion rot) {
		// Under RXYZ_TGXYZ the rotation is snapped and applied directly, while the hinge filters
		// derive a constrained rotation from the hinge base. For any other filter the rotation is
		// discarded, but the canvas is still re-aligned and listeners are still notified.
		switch (this.daTransformationFilter.transformFilter) {
			case RXYZ_TGXYZ:
				rot = this.snap(rot);
				this.visualization.setRotation(rot);
				this.transformation.setRotation(rot);
				break;
			case HINGE_TOP:
			case HINGE_BOTTOM:
			case HINGE_LEFT:
			case HINGE_RIGHT:
			case HINGE_CENTER:
				this.applyHingedRotation(rot,
						this.daTransformationFilter
							.transformFilter);
				break;
		}
		this.reAlignCurrrentCanvas2d();
		for (HisDrawingAreaListener l : listeners) {
			l.onTransformationHasChanged(this);
		}
	}

	/**
	 * Does nothing until setHingeBaseTransformation has been called. Axes and position are read
	 * from that base and not from the current state, so each call sets an absolute orientation
	 * relative to the base instead of adding to the previous one.
	 */
	private void applyHingedRotation(Quaternion rotationToApply, TransformationOptions.TransformationFilter hingetype) {
		if (this.hingeBaseTransformation != null) {

			Vector3f pos = this.hingeBaseTransformation.getTranslation();
			ThreePerpendicularAxes axes = this.hingeBaseTransformation
					.getAxesLocal();
			Quaternion rot = this.hingeBaseTransformation.getRotation();

			switch (hingetype) {

				case HINGE_BOTTOM:
				case HINGE_TOP:
					// The base Y axis is the hinge. Crossing it with the rotated Z axis gives an X
					// axis perpendicular to the hinge, and a second cross product gives Z, so only
					// the turn about Y survives.
					Vector3f rotationaxis = axes.Y;
					Vector3f zAxis = axes.Z;
					Vector3f rotatedZAxis = rotationToApply.mult(zAxis);
					Vector3f alignedXAxis = rotationaxis.cross(rotatedZAxis)
							.normalize();
					Vector3f alignedZAxis = alignedXAxis.cross(rotationaxis)
							.normalize();
					Quaternion q = new Quaternion();
					q.fromAxes(alignedXAxis, rotationaxis, alignedZAxis);
					this.visualization.setRotation(q);
					this.transformation.setRotation(q);
					// Only HINGE_TOP moves the position as well. The pivot lies half the frame
					// height from the center, against the base Y axis, and the center offset from
					// that pivot is rotated by q and added back; HINGE_BOTTOM keeps its position.
					switch (hingetype) {
						case HINGE_TOP:
							Vector3f pivotPosition = pos
									.add(axes.Y
									.mult(this.hingeBaseTransformation
											.getFrameRect().getHeight() * -.5f));
							Vector3f hingeVector = pos.subtract(pivotPosition);
							Vector3f hingedVector = q.mult(hingeVector);
							Vector3f newPosition = pivotPosition
									.add(hingedVector);
							this.visualization.setTranslation(newPosition);
							this.transformation.setTranslation(newPosition);
					}
					break;
				case HINGE_LEFT:
				case HINGE_RIGHT:
					// The base X axis is the hinge here; only the orientation changes and the
					// position stays.
					rotationaxis = axes.X;
					zAxis = axes.Z;
					rotatedZAxis = rotationToApply.mult(zAxis);
					Vector3f alignedYAxis = rotatedZAxis.cross(rotationaxis)
							.normalize();
					alignedZAxis = rotationaxis.cross(alignedYAxis).normalize();
					q = new Quaternion();
					q.fromAxes(rotationaxis, alignedYAxis, alignedZAxis);
					this.visualization.setRotation(q);
					this.transformation.setRotation(q);
					break;
				case HINGE_CENTER:
					// The base Z axis (the plane normal) is the hinge, so the rotated X axis is
					// flattened into the plane and the area spins within its own plane.
					rotationaxis = axes.Z;
					Vector3f xAxis = axes.X;
					Vector3f rotatedXAxis = rotationToApply.mult(xAxis);
					alignedYAxis = rotationaxis.cross(rotatedXAxis).normalize();
					alignedXAxis = alignedYAxis.cross(rotationaxis)
							.normalize();
					q = new Quaternion();
					q.fromAxes(alignedXAxis, alignedYAxis, rotationaxis);
					this.visualization.setRotation(q);
					this.transformation.setRotation(q);
					break;
				default:
					// do nothing
					break;
			}
		}
	}

	/**
	 * Converts to radians for snapAngle; for example, 15 degrees becomes about 0.2618.
	 */
	public void setSnapAngleDeg(float deg) {
		this.snapAngle = deg * FastMath.DEG_TO_RAD;
	}

	public void setSnappingEnabled(boolean enabled) {
		this.snappingEnabled = enabled;
	}

	/**
	 * Threshold in radians used by snap. The default equals what setSnapAngleDeg(15) produces.
	 */
	private float				snapAngle		= 0.2617994f;

	/**
	 * The last camera-rig local rotation. onTabletDeviceRotationHasChanged puts it in front of the
	 * tablet rotation.
	 */
	private Quaternion			camrigRotation	= new com.jme3.math.Quaternion();

	/**
	 * Compares the plane normal (the Z axis) with world up. Within snapAngle of +Y the area lies
	 * flat facing up, within snapAngle of -Y it lies flat facing down, and within snapAngle of
	 * horizontal it is stood upright. With the default threshold of about 0.2618, a normal 0.2 rad
	 * from up is flattened, one at 1.45 rad (0.12 from a right angle) is made vertical, and one at
	 * 0.8 rad is left unchanged.
	 */
	private Quaternion snap(Quaternion rot) {

		if (this.snappingEnabled == false) {
			return rot;
		}

		Vector3f[] axes = new Vector3f[3];
		rot.toAxes(axes);

		Vector3f z = axes[2];

		float angleToGlobalY = z.angleBetween(Vector3f.UNIT_Y);

		if (angleToGlobalY < this.snapAngle) {

			Vector3f x = axes[0];
			// Dropping the vertical component keeps the area's heading while laying X in the
			// horizontal plane.
			x.y = 0f;
			x.normalizeLocal();

			Vector3f y = x.cross(Vector3f.UNIT_Y).negate();

			// jME's fromAxes overwrites the receiver, so the quaternion passed in by the caller is
			// changed as well as returned.
			rot = rot.fromAxes(x, y, Vector3f.UNIT_Y);
			return rot;

		}
		else if (FastMath.PI - angleToGlobalY < this.snapAngle) {

			Vector3f x = axes[0];
			x.y = 0f;
			x.normalizeLocal();

			Vector3f y = x.cross(Vector3f.UNIT_Y.negate()).negate();

			rot = rot.fromAxes(x, y, Vector3f.UNIT_Y.negate());
			return rot;

		}
		else if (Math.abs(angleToGlobalY - FastMath.HALF_PI) < this.snapAngle) {

			// The axis is perpendicular to both up and the normal. Turning by the difference to a
			// right angle makes the normal horizontal, and pre-multiplying applies that turn in
			// world space.
			Vector3f rotationaxis = Vector3f.UNIT_Y.cross(z);
			Quaternion snaprotation = new Quaternion();
			snaprotation.fromAngleAxis(
					FastMath.HALF_PI - angleToGlobalY, rotationaxis);
			return snaprotation.mult(rot);

		}

		return rot;

	}

	/**
	 * The rect is stored in the transformation first, and both the visualization and the satellite
	 * message read it back from there. A missing visualization or satellite is skipped.
	 */
	public void setFrameRect(final FrameRect r) {

		this.transformation.setFrameRect(r);

		if (null != this.visualization) {
			this.visualization.setFrameRect(this.transformation.getFrameRect());
		}

		if (null != this.connectedSatellite) {
			this.connectedSatellite
					.sendMessage(new FrameRectDefinitionMessage(
							this.transformation.getFrameRect()));
		}
	}

	/**
	 * Needs the visualization, which does the 2D-to-scene mapping.
	 */
	private Vector3f get3dPositionOfPointOnDrawArea(final Vector2f point2d) {

		final Vector3f point3d = this.visualization
				.getScenePositionOfPointOnDrawArea(point2d);

		return point3d;

	}

	private void reAlignCurrrentCanvas2d() {
		this.currentCanvas2D.alignTo(this);
	}

	public His2DCanvas getCurrent2dCanvas() {
		return this.currentCanvas2D;
	}

	/**
	 * Field initializers have already run at this point, so alignTo can read this area's
	 * transformation even though the constructor is still running.
	 */
	private His2DCanvas createAlignedCanvas2D() {

		final His2DCanvas c = this.strokeInputCapturer.create2dCanvas();
		c.alignTo(this);

		return c;
	}

	public DrawingArea(final StrokeInputCapturer sic, UUID ideationSpaceId) {
		this(sic, UUID.randomUUID(), ideationSpaceId);
	}

	/**
	 * The canvas is created before the observer. startObserving runs last and may block while it
	 * tries to connect; the visualization is still null here.
	 */
	public DrawingArea(final StrokeInputCapturer sic, UUID id, UUID ideationSpaceId) {

		this.strokeInputCapturer = sic;
		this.currentCanvas2D = this.createAlignedCanvas2D();

		this.obs = new DATransformObserver(this.transformation);

		this.id = id;
		this.ideationSpaceId = ideationSpaceId;

		this.obs.startObserving();
	}

	/**
	 * Forwards every transformation change to a local jME network server as a
	 * DrawAreaTransformStateMessage. If the connection fails, myClient stays null and changes are
	 * dropped.
	 */
	class DATransformObserver implements
			DrawingAreaTransformation.DrawAreaTransformationValueObserver,
			ClientStateListener {

		private DrawingAreaTransformation	observedTransformation;
		private Client						myClient;

		public DATransformObserver(DrawingAreaTransformation transformationToObserve) {
			this.observedTransformation = transformationToObserve;
		}

		public void startObserving() {
			this.connect();
			this.observedTransformation.addValueObserver(this);
		}

		/**
		 * A ConnectException leaves myClient null, so hasChanged quietly sends nothing; other I/O
		 * errors are only printed.
		 */
		private void connect() {
			try {
				this.myClient = Network.connectToServer("localhost",
						9887);
				this.myClient.start();
				this.myClient.addClientStateListener(this);

			}
			catch (final ConnectException e) {
				// no local server running, transformation updates are not sent
			}
			catch (final IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void hasChanged(final DrawingAreaTransformation t) {
			if ((null != this.myClient) && this.myClient.isConnected()) {
				final DrawAreaTransformStateMessage m = new DrawAreaTransformStateMessage(t);
				this.myClient.send(m);
			}
		}

		@Override
		public void clientConnected(final Client client) {
			System.out.println(String
					.format("clientConnected( Client %s)",
							client.toString()));
		}

		@Override
		public void clientDisconnected(final Client client,
				final ClientStateListener.DisconnectInfo info) {
			System.out
					.println(String
							.format("clientDisconnected( Client %s, DisconnectInfo %s reason %s)",
									client.toString(),
									info.toString(),
									info.reason));
		}
	}

	public DrawingAreaVisualization getVisualization() {
		return this.visualization;
	}

	/**
	 * Passes on the stored ignore flag, hides the tablet, and copies only the current translation;
	 * rotation and frame rect are not pushed here. The argument must not be null.
	 */
	public void setVisualization(final DrawingAreaVisualization visualization) {

		this.visualization = visualization;
		
		visualization.setIgnoreCamRigUpdates(ignoreCamRigUpdates);

		this.setTabletVisualizationVisibility(false);

		this.visualization.setTranslation(this.transformation
			.getTranslation().clone());
	}

	/**
	 * Does not handle the part here; it queues the part with the capturer together with this area
	 * as target.
	 */
	public void processMessage(
			final Stroke2DTransmissionPartMessage message) {
		this.strokeInputCapturer
				.enqueueStroke2DTransmissionPartMessage(message, this);
	}

	/**
	 * canvas3D is fetched from the first scene only; a later call replaces workingScene but keeps
	 * that canvas.
	 */
	public void setWorkingScene(final His3DScene workingScene) {

		this.workingScene = workingScene;

		if (null == this.canvas3D) {
			this.canvas3D = this.workingScene
					.get3dCanvasForDrawingArea(this);
		}
	}

	/**
	 * TWO_FINGER uses only y as a scalar move. THREE_FINGER maps x and y onto the X and Z of a
	 * filtered 3D move, so (0.3, -0.1) becomes (0.3, 0, -0.1). ONE_FINGER moves in the plane, and
	 * RELATIVE is ignored.
	 */
	public void processMessage(final Move2DMessage message) {

		final Vector2f messageVector = message.getVector();
		final float moveScale = 1f;

		switch (message.getType()) {

			case RELATIVE:
				break;

			case TWO_FINGER:
				this.move(messageVector.y * moveScale);
				break;

			case THREE_FINGER:
				final Vector3f move = new Vector3f(messageVector.x, 0f, messageVector.y).clone()
						.multLocal(moveScale);
				this.move(move);
				break;

			case ONE_FINGER:
				this.move(messageVector.clone().multLocal(moveScale));
				break;

		}

	}

	/**
	 * Each device type is scaled by the frame diagonal, so larger areas travel farther.
	 */
	public void processMessage(final Move3DMessage message) {

		final Vector3f messageVector = message.getVector();

		switch (message.getType()) {

			case TYPE_ABSOLUTE_DEVICE_ACCELEROMETERBASED_METER:
				// For example, a diagonal of 2 turns a vector of (0.1, 0, 0) into (1, 0, 0).
				final float moveScaleAccelerometer = 5.0f * this.transformation.getFrameRect().getDiagonalLength();
				final Vector3f move = messageVector.clone().multLocal(moveScaleAccelerometer);
				this.move(move);
				break;
			case TYPE_RELATIVE_HYDRA_BASED:
				final float base = (float) Math.E;
				final float flattenfactor = 0.004f;
				final float value = this.transformation.getFrameRect().getDiagonalLength();
				// FastMath.log with base e is the natural log. A diagonal of about 1.718 gives
				// ln(2.718) = 1, so the scale is 0.004, and it grows only slowly for larger areas.
				final float moveScale_hydra = flattenfactor
					* FastMath.log(value + 1.0f, base);
				final Vector3f move_absolute_hydra = messageVector.clone()
					.multLocal(moveScale_hydra);
				this.move(move_absolute_hydra);
				break;
			case TYPE_RELATIVE_LEAPMOTION_BASED:
				final float moveScale_leap = 0.1f * this.transformation.getFrameRect().getDiagonalLength();
				final Vector3f move_absolute_leap = messageVector.clone()
						.multLocal(moveScale_leap);
				this.move(move_absolute_leap);
				break;
			default:
				break;
		}

	}

	/**
	 * Requires a connected satellite, because getConnectedSatellite is used without a null check.
	 */
	private void move2DCanvas(final Vector2f vector2f) {

		final Move2DMessage msg = new Move2DMessage(Move2DMessage.Type.RELATIVE,
				vector2f.clone(), Move2DMessage.State.MOVE);
		this.getConnectedSatellite().sendMessage(msg);
	}

	public void processStroke2DTransmissionPart(final Stroke2DTransmissionPartMessage m) {

		final StrokeId id = m.getStrokeId();
		// Captured once per part, so every point in this part stores the same world orientation.
		final Quaternion orientation = this.transformation.getWorldRotation().clone();

		if (this.wasMovedSinceLastSketch) {
			this.reAlignCurrrentCanvas2d();
			this.wasMovedSinceLastSketch = false;
		}

		switch (m.getType()) {

			// The whole stroke arrives at once and uses the message's own ink, not
			// currentStrokeInk. The stroke is added to the canvas before its points, and it needs
			// one pressure per point, since pressures.get(i) is not guarded.
			case COMPLETE: {

				final Stroke2D completeStroke2d = m.createStroke2D();
				this.strokes2D.put(completeStroke2d.getStrokeId().getUUID(), completeStroke2d);

				final Stroke3D completeS3d = new Stroke3D(m.getInk());
				completeS3d.setStrokeId(completeStroke2d.getStrokeId().duplicate());
				this.strokes3D.put(completeStroke2d, completeS3d);

				this.canvas3D.addStroke(completeS3d);

				final Vector2f[] points = completeStroke2d.getPointsArray();
				final List<StylusPressure> pressures = completeStroke2d.getPressures();

				for (int i = 0; i < points.length; i++) {
					final Vector3f point3d = this.get3dPositionOfPointOnDrawArea(points[i]);
					completeS3d.addPoint(Stroke3DPoint.create(point3d, pressures.get(i), i, orientation));
				}

				completeStroke2d.observeStatusOf(completeS3d);

				if (this.connectedSatellite != null) {
					this.connectedSatellite.manageFreshStroke(completeStroke2d);
				}

				break;
			}

			// Missing pressures are padded with NoPressure, and the stroke is added to the canvas
			// only after its first points. The cursor jumps to the first point.
			case BEGIN:

				final Stroke2D stroke2d = m.createStroke2D();
				this.strokes2D.put(stroke2d.getStrokeId().getUUID(), stroke2d);

				// strokes 3D
				final Stroke3D s3d = new Stroke3D(this.currentStrokeInk.clone());
				this.strokes3D.put(stroke2d, s3d);

				s3d.setStrokeId(stroke2d.getStrokeId().duplicate());

				Vector2f point2d = null;
				Stroke3DPoint p3d = null;

				final List<StylusPressure> pressures2d = stroke2d
						.getPressures();

				final List<Vector2f> points2d = stroke2d.getPoints();

				for (int i = 0; i < points2d.size(); i++) {

					StylusPressure pr = null;
					if (i > pressures2d.size() - 1) {
						pr = StylusPressure.NoPressure;
					}
					else {
						pr = pressures2d.get(i);
					}

					point2d = points2d.get(i);

					p3d = Stroke3DPoint.create(
							this.get3dPositionOfPointOnDrawArea(point2d), pr,
							orientation);

					s3d.addPoint(p3d);
				}

				this.canvas3D.addStroke(s3d);

				this.visualization.setCursorPointPosition(m
						.getFirstPoint());

				stroke2d.observeStatusOf(s3d);

				if (this.connectedSatellite != null) {
					this.connectedSatellite.manageFreshStroke(stroke2d);
				}

				break;

			case ADD:
			case END:

				// An unknown UUID makes stroke2d_ null; a HashMap lookup with null then returns
				// null and the exception below is thrown.
				final Stroke2D stroke2d_ = this.strokes2D.get(id.getUUID());
				final Stroke3D s3d_ = this.strokes3D.get(stroke2d_);

				if (s3d_ == null) {
					throw new java.lang.NullPointerException(
							"Konnte keinen Stroke3D f\u00fcr einen Stroke2D finden!");
				}

				final List<StylusPressure> newPressures = StylusPressure
						.createPressures(m.getPressures());

				final List<Vector2f> newPoints = new ArrayList<Vector2f>();
				for (final Vector2f p2d : m.getPoints()) {
					newPoints.add(p2d);
				}

				// New points go to the 2D stroke and are also projected into the 3D stroke, with
				// pressures padded as in BEGIN.
				stroke2d_.addPoints(newPoints);
				stroke2d_.addPressures(newPressures);

				for (int i = 0; i < newPoints.size(); i++) {

					StylusPressure pr = null;
					if (i > newPressures.size() - 1) {
						pr = StylusPressure.NoPressure;
					}
					else {
						pr = newPressures.get(i);
					}

					point2d = newPoints.get(i);

					p3d = Stroke3DPoint.create(
							this.get3dPositionOfPointOnDrawArea(point2d), pr,
							orientation);

					s3d_.addPoint(p3d);
				}

				this.visualization.setCursorPointPosition(m
						.getLastPoint());

				// Only END finishes the 3D stroke; ADD parts only append points.
				if (m.getType().equals(Stroke2DTransmissionPartMessage.SubType.END)) {
					s3d_.finish();
				}

				break;
		}
	}

	/**
	 * Moves the cursor only; no stroke is created.
	 */
	public void processMessage(final Pointing2DTransmissionPartMessage message) {

		final Vector2f point2d = message.getFirstPoint();
		this.visualization.setCursorPointPosition(point2d);

	}

	public void processMessage(final StrokeInkMessage message) {
		this.currentStrokeInk = StrokeInkMessage.toStrokeInk(message);
	}

	public StrokeInk getCurrentStrokeInk() {
		return this.currentStrokeInk;
	}

	public void setTabletVisualizationVisibility(final boolean b) {
		if (null != this.visualization) {
			this.visualization.setTabletVisibility(b);
		}
	}

	/**
	 * Every zoom message is ignored while no visualization is attached. Steps that arrive before
	 * any ZOOM_BEGIN do nothing, and ZOOM_END clears the reference only after applying the last
	 * factor.
	 */
	public void processMessage(final ZoomMessage message) {

		if (null != this.visualization) {

			switch (message.getSt()) {
				case ZOOM_BEGIN:
					this.zoomReferenceFrameRect = message.getFrameRect();
					this.scaleReferenceFrameRectWithZoomFactorAndSet(message.getZoomValue());
					break;
				case ZOOM_CHANGE:
					this.scaleReferenceFrameRectWithZoomFactorAndSet(message.getZoomValue());
					break;
				case ZOOM_END:
					if (this.scaleReferenceFrameRectWithZoomFactorAndSet(message.getZoomValue())) {
						this.zoomReferenceFrameRect = null;
					}
					break;
			}
		}
	}

	/**
	 * Returns true only when a reference existed and the scaled rect was applied.
	 */
	private boolean scaleReferenceFrameRectWithZoomFactorAndSet(final float zoomvalue) {
		if (null != this.zoomReferenceFrameRect) {

			final FrameRect zoomedFrameRect = this.zoomReferenceFrameRect.mult(zoomvalue);
			this.setFrameRect(zoomedFrameRect);
			return true;
		}
		return false;
	}

	public void processMessage(final FrameRectDefinitionMessage message) {
		throw new java.lang.RuntimeException();
	}

	public Satellite getConnectedSatellite() {
		return this.connectedSatellite;
	}

	/**
	 * The name becomes the label but is not pushed to the visualization, unlike
	 * setDrawingAreaLabelText. The argument must not be null.
	 */
	public void setConnectedSatellite(final Satellite connectedSatellite) {

		this.connectedSatellite = connectedSatellite;
		this.labelText = connectedSatellite.getName();
	}

	public void onSatelliteModeHasChanged(final CommandChangeMode.SatelliteMode newMode) {
	}

	public void setDrawingAreaLabelText(final String satelliteName) {
		this.labelText = satelliteName;
		if (null != this.visualization) {
			this.visualization.setDrawAreaLabelText(satelliteName);
		}
	}

	/**
	 * Stored here for the filter switches in move and setRotation, and also handed to the
	 * transformation; the getter reads it back from the transformation.
	 */
	public void setTransformOptions(final TransformationOptions options) {
		this.daTransformationFilter = options;
		this.transformation.setFilter(options);
	}

	public TransformationOptions getTransformOptions() {
		return this.transformation.getFilter();
	}

	@Override
	public com.quavelin.hyve3d.core.DrawingAreaTransformation getTransformation() {
		return this.transformation;
	}

	public Vector2f getCurrentCanvas2DShift() {
		return new Vector2f();
	}

	/**
	 * The target is not examined. Negative steps undo and positive steps redo, each |steps| times,
	 * so -3 undoes three times and 0 does nothing.
	 */
	public void performUndoRedoCommand(final UndoRedoCommand undoRedoCmd) {

		switch (undoRedoCmd.getTarget()) {
			default:

				final int steps = undoRedoCmd.getSteps();

				for (int i = 1; i <= Math.abs(steps); i++) {

					if (steps < 0) {
						this.canvas3D.undo();
					}
					else if (steps > 0) {
						this.canvas3D.redo();
					}
				}
				break;
		}
	}

	@Override
	public Vector3f getPosition() {
		return this.transformation.getTranslation();
	}

	/**
	 * Bypasses the transform filter and notifies no listeners.
	 */
	@Override
	public void setPosition(final Vector3f position) {

		this.transformation.setTranslation(position);
		this.visualization.setTranslation(position);

		this.reAlignCurrrentCanvas2d();
	}

	public boolean isWalkHisCameraDuringDrawAreaTransfomationEnabled() {
		return this.walkingDuringTransformationEnabled;
	}

	@Override
	public Quaternion getRotation() {
		return this.transformation.getRotation();
	}

	@Override
	public void camRigPositionHasChanged(final SixCameraRig camRig) {
		// A clone is stored so the transformation does not share the rig's vector; the
		// visualization receives the stored value.
		this.transformation.setCameraRigWorldPosition(camRig
				.getWorldTranslation().clone());
		this.visualization.camRigPositionHasChanged(this.transformation
				.getCameraRigWorldPosition());

	}

	@Override
	public void camRigRotationHasChanged(final SixCameraRig camRig) {
		// Also kept in camrigRotation for tablet rotations.
		final Quaternion r = camRig.getLocalRotation().clone();

		this.transformation.setCamRigRotation(r);
		this.visualization.camRigRotationHasChanged(this.transformation
				.getCamRigRotation());

		this.camrigRotation = r;

	}

	@Override
	public void compassHeadingHasChanged(final Compass compass) {
		this.transformation.setCompassHeadingRotation(compass
				.getNorthHeadingRotation().clone());
		this.visualization.compassHeadingHasChanged(this.transformation
				.getCompassHeadingRotation());

	}

	@Override
	public void visibilityHasChanged(final Compass compass) {
	}

	/**
	 * setRotation runs through the current filter, so the bookmark's rotation may be snapped,
	 * hinged or dropped.
	 */
	public void placeIntoBookmark(final com.quavelin.hyve3d.core.DrawingAreaBookmark bookmark) {
		this.setPosition(bookmark.getPosition());
		this.setRotation(bookmark.getRotation());
		this.setFrameRect(bookmark.getFrameRect());
	}

	@Override
	public DrawingAreaStateMemento getMemento() {
		// The transformation is stored by reference, so later changes to this area show up in the
		// memento.
		final DrawingAreaStateMemento dam = new DrawingAreaStateMemento();
		dam.label = this.getLabelText();
		dam.frameColor = this.getFrameColor();
		dam.id = this.id;
		dam.ideationSpaceId = this.ideationSpaceId;
		dam.transformation = this.transformation;
		return dam;
	}

	@Override
	public String getLabelText() {
		return this.labelText;
	}


	@Override
	public UUID getID() {
		return this.id;
	}

	/**
	 * Rotation is applied first, through the filter, then position and frame rect directly. Under
	 * HINGE_TOP the position set here replaces the one the hinge computed.
	 */
	@Override
	public void applyTransformation(final DrawingAreaTransformation datrf) {

		final Quaternion r = datrf.getRotation();
		final Vector3f p = datrf.getTranslation();
		final FrameRect fr = datrf.getFrameRect();

		this.setRotation(r);
		this.setPosition(p);
		this.setFrameRect(fr);
	}

	@Override
	public void registerListener(HisDrawingAreaListener listener) {
		this.listeners.add(listener);
	}

	public void unRegisterListener(HisDrawingAreaListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public void adaptTo(DrawingAreaStateMemento dam) {
		this.applyTransformation(dam.transformation);
		this.setDrawingAreaLabelText(dam.label);
		this.setFrameColor(dam.frameColor);
	}

	@Override
	public UUID getIdeationSpaceId() {
		return null;
	}

	@Override
	public void setOwningIdeationSpace(IdeationSpace owner) {
		this.owner = owner;
	}

	/**
	 * Requires an attached visualization.
	 */
	@Override
	public void hide() {
		this.visualization.onVisibilityChanged(this, false);
	}

	@Override
	public void show() {
		this.visualization.onVisibilityChanged(this, true);
	}

	/**
	 * When no visualization is attached yet, the flag is kept and applied later by
	 * setVisualization.
	 */
	public void setIgnoreCamRigUpdates(boolean ignoreCamRigUpdates) {
		this.ignoreCamRigUpdates = ignoreCamRigUpdates;
		
		if(this.visualization != null) {
			this.visualization.setIgnoreCamRigUpdates(ignoreCamRigUpdates);
		}

		// TODO - call in propagation chain further down upto the 3D canvas
		this.transformation.setIgnoreCamRigUpdates(ignoreCamRigUpdates);
	}

	@Override
	public void setKeepAlignmentDuringCameraRotation(boolean b) {
		// Keeping alignment means not ignoring camera-rig updates.
		this.setIgnoreCamRigUpdates(!b);
	}

	public void onTabletDeviceRotationHasChanged(TabletDevice tabletDevice) {
		// The tablet rotation is expressed after the camera-rig rotation, and the result still
		// passes through the filter and snapping in setRotation.
		this.setRotation(this.camrigRotation.mult(tabletDevice.getRotation()));
	}
	
	public enum DrawingAreaStyle {
		REGULAR, ACTIVE_SELECTION_PROCESS, MODIFY_SELECTION
	}

	private DrawingAreaStyle							style					= DrawingAreaStyle.REGULAR;

	private com.quavelin.hyve3d.core.DrawingAreaTransformation	hingeBaseTransformation = null;

	/**
	 * Listeners are notified only when the style actually changes.
	 */
	public void setStyle(DrawingAreaStyle style) {
		if (!this.style.equals(style)) {
			this.style = style;
			for (HisDrawingAreaListener l : this.listeners) {
				l.onStyleHasChanged(this, style);
			}
		}
	}

	/**
	 * The argument must not be null, because it is logged through toString at once.
	 */
	public void setHingeBaseTransformation(com.quavelin.hyve3d.core.DrawingAreaTransformation datrf) {
		this.hingeBaseTransformation = datrf;
		this.logger.info(this.hingeBaseTransformation.toString());
	}

}
