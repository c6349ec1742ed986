/*
 * Holds a drawing area's local translation, rotation, frame and scale factor alongside the
 * camera-rig position, camera-rig rotation and compass-heading rotation. The world rotation is the
 * product camRigRotation × compassHeadingRotation × rotation, which getAxes, getWorldRotation and
 * the axis filters of applyFilterToMoveVector all use. Setters and move methods skip equal or zero
 * changes and otherwise call hasChanged to notify the value observers, but the camera-rig and
 * compass setters never notify. getCopy and setFrom clone the camera and frame values while
 * sharing translation and rotation.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.utils.ThreePerpendicularAxes;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

import java.util.HashSet;
import java.util.Set;

/**
 * This class unites all the things that are relevant for the transformation
 * (not visualization) of a drawing area.
 */
@Serializable
public final class DrawingAreaTransformation {

	@Override
	public String toString() {
		return "DrawingAreaTransformation [translation=" + translation
				+ ", rotation=" + rotation + ", frame=" + frame
				+ ", cameraRigWorldPosition=" + cameraRigWorldPosition
				+ ", compassHeadingRotation=" + compassHeadingRotation + ", camRigRotation=" + camRigRotation
				+ ", hashCode()=" + hashCode() + "]";
	}
	
	/**
	 * Shared default frame with width 4/3 and height 1, a 4:3 aspect; every instance's frame field
	 * is built from it.
	 */
	public static final FrameRect DefaultFrameRect = new FrameRect();
	
	static {
		// Runs once at class initialization, before any instance field initializer reads
		// DefaultFrameRect.
		DefaultFrameRect.setWidthAndHeight(4.0f / 3.0f, 1.0f);
	}

	public DrawingAreaTransformation() {
		translation = new Vector3f(0, 0, 0);
		rotation = new Quaternion();
	}
	
	/**
	 * Do not rely on the returned Vector3f not changing after finishing this
	 * method. Create a clone if necessary.
	 */
	public Vector3f getCameraRigWorldPosition() {
		return cameraRigWorldPosition;
	}

	public void setCameraRigWorldPosition(Vector3f cameraRigWorldPosition) {
		this.cameraRigWorldPosition = cameraRigWorldPosition;
	}

	private Vector3f translation = new Vector3f();
	/**
	 * as the orthonormal basis vectors are the columns of the rotation matrix
	 * that represents this rotation, the rotation does not only hold the
	 * current "up"-vector for the drawing area but also the current
	 * "right"-vector and the current "front"-vector.
	 */
	private Quaternion rotation = new Quaternion();
	
	private FrameRect frame = new FrameRect(DefaultFrameRect);
	
	private float scaleFactor = 1.0f;
	
	/**
	 * Transient, like valueObservers, so serializers that honor the modifier leave it out.
	 */
	private transient TransformationOptions filter = new TransformationOptions();
	
	private Vector3f cameraRigWorldPosition = new Vector3f();
	
	private Quaternion compassHeadingRotation = new Quaternion();
	
	private Quaternion camRigRotation = new Quaternion();
	
	public Quaternion getCompassHeadingRotation() {
		return compassHeadingRotation;
	}

	public void setCompassHeadingRotation(Quaternion compassHeadingRotation) {
		this.compassHeadingRotation = compassHeadingRotation;
	}
	
	public Quaternion getCamRigRotation() {
		return camRigRotation;
	}
	
	private boolean ignoreCamRigUpdates = false;
	
	/**
	 * Turning the flag on also resets camRigRotation to identity, so getAxes and getWorldRotation
	 * then combine only the compass heading and the local rotation. Turning it off keeps identity
	 * until the next setCamRigRotation.
	 */
	public void setIgnoreCamRigUpdates(boolean b){
		ignoreCamRigUpdates = b; 
		if (b){
			camRigRotation = new Quaternion();
		}
	}

	public void setCamRigRotation(Quaternion camRigRotation) {
		// While the flag is set, new camera-rig rotations are dropped without any notice.
		if (!ignoreCamRigUpdates){
			this.camRigRotation = camRigRotation;
		}
		
	}
	
	
	public ThreePerpendicularAxes getAxesLocal() {
		
		Vector3f[] quaternionAxes = new Vector3f[3];
		// Uses only the local rotation, unlike getAxes, which also applies the camera-rig and
		// compass rotations.
		rotation.toAxes(quaternionAxes);
		
		ThreePerpendicularAxes axes = new ThreePerpendicularAxes();
		axes.X = quaternionAxes[0];
		axes.Y = quaternionAxes[1];
		axes.Z = quaternionAxes[2];
		
		return axes;
	
	}
	
	public ThreePerpendicularAxes getAxes() {
		
		final Vector3f[] quaternionAxes = new Vector3f[3];
		
		// Quaternion products do not commute, so the order matters: the local rotation applies
		// first, then the compass heading, then the camera rig. With both of those at identity the
		// axes equal getAxesLocal.
		Quaternion rotationWithAllOthersIncluded = camRigRotation.mult(compassHeadingRotation).mult(rotation);
		
		rotationWithAllOthersIncluded.toAxes(quaternionAxes);

		ThreePerpendicularAxes axes = new ThreePerpendicularAxes();
		axes.X = quaternionAxes[0];
		axes.Y = quaternionAxes[1];
		axes.Z = quaternionAxes[2];
		
		return axes;
	}

	public FrameRect getFrameRect() {
		return frame;
	}
	
	public void setFrameRect(FrameRect f) {
		// Equal values return early so observers hear only of real changes; the given object is
		// stored, not copied.
		if (f.equals(frame)) return;
		frame = f;
		hasChanged();
	}

	public Vector3f getTranslation() {
		return translation;
	}

	public void setTranslation(Vector3f position) {
		if (position.equals(translation)) return;
		translation = position;
		hasChanged();
	}
	
	public void move(Vector3f moveVector){
		if (moveVector.equals(Vector3f.ZERO)) return;
		// addLocal changes the stored vector in place, and because getCopy and setFrom share
		// translation, their copies move too.
		translation.addLocal(moveVector);
		hasChanged();
	}
	
	public void move(Vector2f moveVector){
		// The 2D offset is turned a quarter turn and scaled, so (x, y) becomes (y·s, −x·s); for
		// example, (1, 0) with s = 1 gives (0, −1, 0) before the rotation is applied.
		Vector2f relmoveFramerect = frameRectToScene(moveVector);
		final Vector3f relmove3D = new Vector3f(relmoveFramerect.x, relmoveFramerect.y, 0);
		// Only the local rotation is applied here, not the camera-rig or compass rotations.
		Vector3f relmove3DWorld = rotation.mult(relmove3D);
		if (relmove3DWorld.equals(Vector3f.ZERO)) return;
		translation.addLocal(relmove3DWorld);
		hasChanged();
	}
	
	public void move(float factor){
		Vector3f[] axes = new Vector3f[3];
		rotation.toAxes(axes);
		// normalizeLocal changes only the axis in this fresh array. For example, factor 2 moves
		// two units along the local z axis, and factor 0 returns without notifying.
		Vector3f z = axes[2].normalizeLocal().mult(factor);
		if (z.equals(Vector3f.ZERO)) return;
		translation.addLocal(z);
		hasChanged();
	}
	
	/**
	 * Convert framerect coordinates to scene space coordinates.
	 */
	private Vector2f frameRectToScene(Vector2f v) {
		return new Vector2f(v.y * scaleFactor, -v.x * scaleFactor);
	}

	public void setRotation(Quaternion rot) {
		if (rot.equals(rotation)) return;
		this.rotation = rot;
		hasChanged();
	}
	
	/**
	 * 
	 * @param point2d Point on the drawing area plane with (0,0) at the drawing area's center. Units are meters.
	 * @return currently always the zero vector.
	 */
	public Vector3f planeToSpace(Vector2f point2d){
		
		return new Vector3f();
	}
	/**
	 * 
	 * @param moveVector
	 * @return currently always the zero vector.
	 */
	public Vector2f spaceToPlane(Vector3f moveVector){
		Vector2f plane = new Vector2f();
		
		
		return plane;
	}
	
	public Quaternion getRotation() {
		// Returns a clone, unlike getTranslation, which hands out the live vector.
		return rotation.clone();
	}

	public TransformationOptions getFilter() {
		return filter;
	}

	public void setFilter(TransformationOptions filter) {
		if (filter.equals(this.filter)) return;
		this.filter = filter;
		hasChanged();
	}
	
	public Vector3f applyFilterToMoveVector(Vector3f globalMoveVector, TransformationOptions.TransformationFilter transformFilter) {

		Vector3f filtered;
		
		switch (transformFilter) {
		// RXYZ_TGXYZ falls through to TGXYZ, and both return the caller's vector itself, not a
		// copy.
		case RXYZ_TGXYZ:
			// TODO: implement rxyz
		case TGXYZ:// TODO: implement global freedom of translation
			filtered = globalMoveVector;
			break;
		case TGXZ:
			// The vector is cloned before y is cleared so the caller's vector stays intact; for
			// example, (1, 2, 3) becomes (1, 0, 3).
			filtered = globalMoveVector.clone();
			filtered.y = 0;
			break;
		case TXY:
			ThreePerpendicularAxes axes = getAxes();
			
			Vector3f xAxis = axes.X;
			Vector3f yAxis = axes.Y;

			// Summing the projections on the combined X and Y axes drops the part along Z; for
			// example, with all rotations at identity, (1, 2, 3) becomes (1, 2, 0).
			Vector3f projectedX = globalMoveVector.project(xAxis);
			Vector3f projectedY = globalMoveVector.project(yAxis);
			
			filtered = projectedX.add(projectedY);
			break;
		case TX:
			// TX, TY and TZ each keep only the part along one combined axis; for example, TZ at
			// identity turns (1, 2, 3) into (0, 0, 3).
			axes = getAxes();
			Vector3f xAxis2 = axes.X;
			Vector3f projected1 = globalMoveVector.project(xAxis2);
			filtered = projected1;
			break;
		case TY:
			axes = getAxes();
			Vector3f yAxis2 = axes.Y;
			Vector3f projected3 = globalMoveVector.project(yAxis2);
			filtered = projected3;
			break;
		case TZ:
			axes = getAxes();
			Vector3f zAxis = axes.Z;
			Vector3f projected2 = globalMoveVector.project(zAxis);
			filtered = projected2;
			break;
		// Any other filter yields a zero vector.
		default:
			filtered = new Vector3f();
		}
		return filtered;
	}

	/**
	 * Sets the values from the other transformation to this one.
	 */
	public void setFrom(DrawingAreaTransformation other) {
		this.cameraRigWorldPosition = other.cameraRigWorldPosition.clone();
		this.camRigRotation = other.camRigRotation.clone();
		this.compassHeadingRotation = other.compassHeadingRotation.clone();
		// Only transformFilter is copied into the existing filter object. The camera and frame
		// values are cloned, while translation and rotation become the very instances held by
		// other.
		this.filter.transformFilter = other.filter.transformFilter;
		this.frame = other.frame.getCopy();
		this.translation = other.translation;
		this.rotation = other.rotation;
	}
	
	/**
	 * Creates a copy without the value observers. Translation and rotation
	 * are shared with this instance.
	 */
	public DrawingAreaTransformation getCopy(){
		// The copy starts with an empty observer set and its own filter, which holds only the
		// copied transformFilter.
		DrawingAreaTransformation copy = new DrawingAreaTransformation();
		copy.cameraRigWorldPosition = this.cameraRigWorldPosition.clone();
		copy.camRigRotation = this.camRigRotation.clone();
		copy.compassHeadingRotation = this.compassHeadingRotation.clone();
		copy.filter.transformFilter = this.filter.transformFilter;
		copy.frame = this.frame.getCopy();
		copy.translation = this.translation;
		copy.rotation = this.rotation;
		return copy;
	}
	
	public Quaternion getWorldRotation() {		
		// Uses the same product as getAxes and returns it as a new quaternion.
		return camRigRotation.mult(compassHeadingRotation).mult(rotation);
	}
	
	private transient Set<DrawAreaTransformationValueObserver> valueObservers = new HashSet<>();

	public interface DrawAreaTransformationValueObserver {
		public void hasChanged(DrawingAreaTransformation ref);
	}

	public void addValueObserver(DrawAreaTransformationValueObserver observer) {
		valueObservers.add(observer);
	}

	/**
	 * Observers run synchronously in the set's unspecified iteration order.
	 */
	private void hasChanged() {
		for (DrawAreaTransformationValueObserver obs : valueObservers) {
			obs.hasChanged(this);
		}
	}

}
