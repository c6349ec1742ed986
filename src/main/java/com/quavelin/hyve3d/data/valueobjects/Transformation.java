package com.quavelin.hyve3d.data.valueobjects;

import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

/**
 * Position, rotation and scale of a scene element. The constructors copy the given vectors and
 * quaternions, so a Transformation never shares them with its caller or with another
 * Transformation. The getters hand out the stored instances.
 * Equality is by value, so setting an equal Transformation on a HyveData fires no change.
 */
@Serializable
public class Transformation implements java.io.Serializable {

	private static final long serialVersionUID = -2317398165012647329L;

	private Vector3f position;
	private Quaternion rotation;
	private Vector3f scale;

	/**
	 * Origin, no rotation, scale 1.
	 */
	public Transformation() {
		this(Vector3f.ZERO, Quaternion.IDENTITY, Vector3f.UNIT_XYZ);
	}

	/**
	 * Scale 1.
	 */
	public Transformation(Vector3f position, Quaternion rotation) {
		this(position, rotation, Vector3f.UNIT_XYZ);
	}

	public Transformation(Vector3f position, Quaternion rotation, Vector3f scale) {
		this.position = position.clone();
		this.rotation = rotation.clone();
		this.scale = scale.clone();
	}

	/**
	 * Takes translation, rotation and scale of the jME transform.
	 */
	public Transformation(Transform trf) {
		this(trf.getTranslation(), trf.getRotation(), trf.getScale());
	}

	public Vector3f getPosition() {
		return position;
	}

	public Quaternion getRotation() {
		return rotation;
	}

	public Vector3f getScale() {
		return scale;
	}

	/**
	 * Deep copy.
	 */
	public Transformation copy() {
		return new Transformation(position, rotation, scale);
	}

	/**
	 * A new jME transform with the same translation, rotation and scale.
	 */
	public Transform toTransform() {
		return new Transform(position, rotation, scale);
	}

	/**
	 * Maps a point from the local space of this transformation into its parent space: scale first,
	 * then rotate, then translate. The argument is not changed.
	 */
	public Vector3f mult(Vector3f point) {
		Vector3f result = point.mult(scale);
		rotation.multLocal(result);
		return result.addLocal(position);
	}

	/**
	 * A new Transformation moved by the given vector. This one is not changed.
	 */
	public Transformation add(Vector3f move) {
		return new Transformation(position.add(move), rotation, scale);
	}

	/**
	 * Moves this Transformation by the given vector.
	 */
	public Transformation addLocal(Vector3f move) {
		position.addLocal(move);
		return this;
	}

	/**
	 * Replaces the rotation of this Transformation by a copy of the given values.
	 */
	public void changeRotationTo(Quaternion newRotation) {
		rotation.set(newRotation);
	}

	/**
	 * Position and scale are interpolated linearly and the rotation spherically. t=0 gives a copy
	 * of a, t=1 a copy of b; t is clamped to that range.
	 */
	public static Transformation interpolate(Transformation a, Transformation b, float t) {
		if (t <= 0f) {
			return a.copy();
		}
		if (t >= 1f) {
			return b.copy();
		}
		Vector3f pos = new Vector3f().interpolateLocal(a.position, b.position, t);
		Quaternion rot = new Quaternion().slerp(a.rotation, b.rotation, t);
		Vector3f scl = new Vector3f().interpolateLocal(a.scale, b.scale, t);
		return new Transformation(pos, rot, scl);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + position.hashCode();
		result = prime * result + rotation.hashCode();
		result = prime * result + scale.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Transformation other = (Transformation) obj;
		return position.equals(other.position) && rotation.equals(other.rotation) && scale.equals(other.scale);
	}

	@Override
	public String toString() {
		return "Transformation [position=" + position + ", rotation=" + rotation + ", scale=" + scale + "]";
	}
}
