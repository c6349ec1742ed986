package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.Rotations;
import com.quavelin.utils.math.MathUtils;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drawing plane placed in a space. Every setter fires a change event carrying the old and the new
 * value, so listeners can follow each property separately.
 */
public class DrawingArea extends HyveData {

	private static final long serialVersionUID = 7025735838778196313L;

	@Override
	public String toString() {
		return DrawingArea.class.getSimpleName() + " [id=" + this.id + ", hashCode()=" + this.hashCode() + "]";
	}

	// empty constructor
	public DrawingArea() {
		// With this constructor id and spaceId stay null, and the key holds only the type part.
		super(DataModelKey.createWithKeyParts("DrawingArea"));
	}

	private final transient Logger logger = Logger.getLogger(DrawingArea.class.getSimpleName());

	private UUID id;
	private UUID spaceId;
	private String satelliteId;

	private Transformation transformation;

	private String name;
	private FrameRect frame;

	private ColorRGBA regularFrameColor;

	private Boolean isTransLucent = false;
	private Boolean isPaused = false;

	private Boolean isCursorVisible = false;

	// local position of cursor / intersectionpoint on plane surface within drawing plane
	private Vector2f cursorposition = Vector2f.ZERO;

	/**
	 * tracked orientation of the satellite
	 */
	private Quaternion satelliteOrientation = Quaternion.IDENTITY;

	/**
	 * satellite orientation corrected by an inverse center rotation quaternion to bring the
	 * position with which the drawingarea is oriented in the space horizontally parallel to the
	 * groundplane
	 */
	private Quaternion satelliteOrientationCorrected = Quaternion.IDENTITY;

	/**
	 * The constructor below builds its own FrameRect with the same value rather than handing out
	 * this shared instance.
	 */
	public static final transient FrameRect DefaultFrame = new FrameRect(1.3333334f);

	public DrawingArea(UUID id, UUID spaceId) {
		super(DataModelKey.createWithKeyParts("DrawingArea", id.toString()));
		this.id = id;
		this.spaceId = spaceId;
		this.frame = new FrameRect(1.3333334f);
		// Euler angles (0, 0, HALF_PI) give a 90 degree turn about z. This goes through
		// setTransformation, so it also updates Rotations and fires a change.
		setTransformation(new Transformation(new Vector3f(0, 0, 0), new Quaternion(new float[] { 0, 0, FastMath.HALF_PI })));
		setKey(DataModelKey.createWithKeyParts("DrawingArea", this.id.toString()));
		this.name = "unnamed DrawingArea";
		// The colour is random per area. Alpha is forced to 1, then the colour is passed through
		// ensureNotDarkerThan with 0.6.
		this.regularFrameColor = ColorRGBA.randomColor();
		this.regularFrameColor.a = 1f;
		this.regularFrameColor = MathUtils.ensureNotDarkerThan(.6f, this.regularFrameColor);
	}

	@Override
	public UUID getId() {
		return this.id;
	}

	public Transformation getTransformation() {
		return this.transformation;
	}

	/**
	 * The rotation is also published to Rotations under the single DrawingArea identifier, so the
	 * last area set wins. newTransformation must not be null because getRotation is called on it.
	 */
	public void setTransformation(Transformation newTransformation) {
		Transformation old = this.transformation;
		this.transformation = newTransformation;
		Rotations.setValue(Rotations.RotationIdentifier.DrawingArea, newTransformation.getRotation());
		fireChange("transformation", old, this.transformation);
	}

	/**
	 * 
	 * tracked orientation of the satellite
	 * 
	 * @return
	 */
	public Quaternion getSatelliteOrientation() {
		return this.satelliteOrientation;
	}

	/**
	 * tracked orientation of the satellite
	 * 
	 * @param satelliteOrientation
	 */
	public void setSatelliteOrientation(Quaternion satelliteOrientation) {
		Quaternion old = this.satelliteOrientation;
		this.satelliteOrientation = satelliteOrientation;
		fireChange("satelliteorientation", old, this.satelliteOrientation);
	}

	/**
	 * satellite orientation corrected by an inverse center rotation quaternion to bring the
	 * position with which the drawingarea is oriented in the space horizontally parallel to the
	 * groundplane
	 * 
	 * @return
	 */
	public Quaternion getSatelliteOrientationCorrected() {
		return this.satelliteOrientationCorrected;
	}

	/**
	 * satellite orientation corrected by an inverse center rotation quaternion to bring the
	 * position with which the drawingarea is oriented in the space horizontally parallel to the
	 * groundplane
	 */
	public void setSatelliteOrientationCorrected(Quaternion satelliteOrientationCorrected) {
		Quaternion old = this.satelliteOrientationCorrected;
		this.satelliteOrientationCorrected = satelliteOrientationCorrected;
		fireChange("satelliteorientationcorrected", old, this.satelliteOrientationCorrected);
	}

	public void setSpaceId(UUID spaceId) {
		UUID old = this.spaceId;
		this.spaceId = spaceId;
		fireChange("spaceId", old, this.spaceId);
	}

	public UUID getSpaceId() {
		return this.spaceId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String newName) {
		String old = this.name;
		this.name = newName;
		fireChange("name", old, this.name);
	}

	public void setFrame(FrameRect newFrame) {
		FrameRect old = this.frame;
		this.frame = newFrame;
		fireChange("frame", old, this.frame);
	}

	public FrameRect getFrame() {
		return this.frame;
	}

	public Boolean getIsTransLucent() {
		return this.isTransLucent;
	};

	public void setIsTransLucent(Boolean b) {
		Boolean old = this.isTransLucent;
		this.isTransLucent = b;
		fireChange("isTransLucent", old, this.isTransLucent);
	};

	public ColorRGBA getRegularFrameColor() {
		return this.regularFrameColor;
	}

	public void setRegularFrameColor(ColorRGBA regularFrameColor) {
		ColorRGBA old = this.regularFrameColor;
		this.regularFrameColor = regularFrameColor;
		fireChange("regularFrameColor", old, this.regularFrameColor);
	}

	/**
	 * get the Id of the satellite currently or last connected to the drawing area
	 * 
	 * @return
	 */
	public String getConnectedSatelliteId() {
		return this.satelliteId;
	}

	/**
	 * set the Id of the satellite currently or last connected to the drawing area
	 * 
	 * @param satid
	 */
	public void setConnectedSatelliteId(String satid) {
		String old = this.satelliteId;
		this.satelliteId = satid;
		fireChange("connectedSatelliteId", old, this.satelliteId);
	}

	public void setIsPaused(Boolean b) {
		Boolean old = this.isPaused;
		this.isPaused = b;
		fireChange("isPaused", old, this.isPaused);
	}

	public Boolean getIsPaused() {
		return this.isPaused;
	}

	/**
	 * get the local position as backdata for the drawingarea that is returned from a lookup of a
	 * pointingray to the plane surface of the drawingarea
	 */
	public Vector2f getCursorPosition() {
		return this.cursorposition;
	}

	/**
	 * set the local position as backdata for the drawingarea that is returned from a lookup of a
	 * pointingray to the plane surface of the drawingarea
	 * 
	 * @param cursorposition
	 */
	public void setCursorPosition(Vector2f cursorposition) {
		Vector2f old = this.cursorposition;
		this.cursorposition = cursorposition;
		fireChange("cursorPosition", old, this.cursorposition);
		// A null cursorposition throws here, after the change event has already been fired.
		Logger.getAnonymousLogger().log(Level.FINEST, cursorposition.toString());
	}

	public Boolean getCursorVisibility() {
		return this.isCursorVisible;
	}

	public void setCursorVisibility(Boolean isCursorVisible) {
		Boolean old = this.isCursorVisible;
		this.isCursorVisible = isCursorVisible;
		fireChange("cursorVisibility", old, this.isCursorVisible);
	};

	/**
	 * get the cursorposition converted from local 2D to world 3D
	 * 
	 * @return
	 */
	public Vector3f getCursorWorldPosition() {
		// Lifts the local (x, y) to (x, y, 0), rotates it, then adds the plane position. With the
		// default 90 degree z rotation and position (0, 0, 0), cursor (1, 0) maps to (0, 1, 0).
		Vector3f worldpos = this.transformation.getRotation()
				.mult(new Vector3f(this.cursorposition.x, this.cursorposition.y, 0)).add(this.transformation.getPosition());
		return worldpos;
	}

	// only for position simulation testing
	private Vector2f simulatedPos = new Vector2f(.75f, -.75f);
	/**
	 * Direction per axis is +1 or -1 and flips at the bounds.
	 */
	private float dirV = 1;
	private float dirH = 1;
	/**
	 * Step size and bound are static, so every instance shares them.
	 */
	private static float increment = .01f;
	private static float max = 1.5f;

	/**
	 * Each call moves the cursor 0.01 on both axes. An axis reverses once its absolute value
	 * passes 1.5. Starting from x = 0.75, x passes the bound at about 1.51 after 76 calls.
	 */
	public void simulateIntersectionVisualization() {
		if (FastMath.abs(this.simulatedPos.y) > max) {
			this.dirV *= -1;
		}
		if (FastMath.abs(this.simulatedPos.x) > max) {
			this.dirH *= -1;
		}
		this.setCursorVisibility(true);
		this.simulatedPos.x += increment * this.dirH;
		this.simulatedPos.y += increment * this.dirV;
		this.setCursorPosition(this.simulatedPos.clone());
		this.logger.info("simulatedintersectionposition: " + this.simulatedPos.toString());
	}

}
