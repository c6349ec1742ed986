package com.quavelin.hyve3d.data.valueobjects;

import com.quavelin.hyve3d.core.StylusPressure;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

/**
 * One point of a Stroke in the stroke's local space, with the stylus pressure, the normal of the
 * drawing plane and the direction of the stroke at this point. A point made from a Vector2f lies
 * in the z=0 plane. Mutable: Stroke sets the tangent when the next point is appended.
 */
public class StrokePoint implements java.io.Serializable {

	private static final long serialVersionUID = 4387416508395641192L;

	private Vector3f point;
	private StylusPressure pressure;
	/**
	 * Normal of the plane the point was drawn on, +z unless set.
	 */
	private Vector3f normal = Vector3f.UNIT_Z.clone();
	/**
	 * Direction towards the next point; null until the stroke sets it.
	 */
	private Vector3f tangent;

	/**
	 * Without pressure (StylusPressure.NoPressure).
	 */
	public StrokePoint(Vector2f point) {
		this(point, StylusPressure.NoPressure);
	}

	public StrokePoint(Vector2f point, StylusPressure pressure) {
		this(new Vector3f(point.x, point.y, 0f), pressure);
	}

	/**
	 * A null pressure is taken as StylusPressure.NoPressure.
	 */
	public StrokePoint(Vector3f point, StylusPressure pressure) {
		this.point = point.clone();
		this.pressure = pressure != null ? pressure : StylusPressure.NoPressure;
	}

	/**
	 * A copy of src at another position: pressure, normal and tangent are taken from src.
	 */
	public StrokePoint(StrokePoint src, Vector3f position) {
		this(position, src.pressure);
		this.normal = src.normal == null ? null : src.normal.clone();
		this.tangent = src.tangent == null ? null : src.tangent.clone();
	}

	/**
	 * The x and y of the point, as a new vector.
	 */
	public Vector2f getPoint() {
		return new Vector2f(point.x, point.y);
	}

	/**
	 * The stored position (z is 0 for points made from a Vector2f).
	 */
	public Vector3f getPoint3d() {
		return point;
	}

	public StylusPressure getPressure() {
		return pressure;
	}

	public Vector3f getNormal() {
		return normal;
	}

	public void setNormal(Vector3f normal) {
		this.normal = normal;
	}

	public Vector3f getTangent() {
		return tangent;
	}

	public void setTangent(Vector3f tangent) {
		this.tangent = tangent;
	}

}
