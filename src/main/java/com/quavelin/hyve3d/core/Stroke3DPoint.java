/*
 * Holds one sampled stroke point: a position, a stylus pressure, an index within the stroke and an
 * orientation. Points are built through static factories instead of constructors.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.utils.math.MathUtils;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class Stroke3DPoint{
	
	@Override
	public String toString() {
		return "Stroke3DPoint [position=" + position + ", pressure=" + pressure+ ", indexInStroke="
				+ indexInStroke + ", orientation="
				+ MathUtils.quaternionToAxisAngleInDegreesString(orientation)
				+ ", hashCode()=" + hashCode() + "]";
	}

	/**
	 * Shared constant at the origin with no pressure, index 0 and orientation DIRECTION_Z. Its
	 * public fields can be reassigned, which would change it for every user.
	 */
	public static final Stroke3DPoint ZERO = create(Vector3f.ZERO, StylusPressure.NoPressure, 0, Quaternion.DIRECTION_Z);
	
	/**
	 * -1 means no index has been assigned; only the four-argument create sets it.
	 */
	public Integer indexInStroke = -1;

	public Vector3f position = Vector3f.ZERO;
	public StylusPressure pressure = StylusPressure.NoPressure;
	
	/**
	 * Stays Quaternion.ZERO for points made by the two create overloads that take no orientation.
	 */
	public Quaternion orientation = Quaternion.ZERO;

	public static Stroke3DPoint create(Vector3f p, float normalizedPressure){
		Stroke3DPoint sp = new Stroke3DPoint();
		sp.position = p;
		// The float is turned into a short pressure value. For example, 0.5 becomes 16383; see
		// StylusPressure.
		sp.pressure = new StylusPressure(normalizedPressure);
		return sp;
	}
	
	public static Stroke3DPoint create(Vector3f pnt, StylusPressure pressure) {
		Stroke3DPoint sp = new Stroke3DPoint();
		sp.position = pnt;
		sp.pressure = pressure;
		return sp;
	}
	
	public static Stroke3DPoint create(Vector3f pnt, StylusPressure pressure, int index, Quaternion orientation) {
		Stroke3DPoint sp = new Stroke3DPoint();
		sp.indexInStroke = index;
		sp.position = pnt;
		sp.pressure = pressure;
		sp.orientation = orientation;
		return sp;
	}
	
	public static Stroke3DPoint create(Vector3f pnt, StylusPressure pressure, Quaternion orientation) {
		Stroke3DPoint sp = new Stroke3DPoint();	
		sp.position = pnt;
		sp.pressure = pressure;
		sp.orientation = orientation;
		return sp;
	}
	
	public Stroke3DPoint copy(){
		// Only the position is cloned; the copy shares its pressure and orientation objects with
		// the original.
		return create(this.position.clone(), this.pressure, this.indexInStroke, this.orientation);
	}
}
