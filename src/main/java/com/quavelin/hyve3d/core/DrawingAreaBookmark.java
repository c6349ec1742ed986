/*
 * Holds a drawing area's position, rotation and frame rectangle with no setters. The shorter
 * constructors delegate to the three-argument one and fill in the origin, a zero-angle Euler
 * rotation or a new FrameRect for each argument they omit.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.utils.math.MathUtils;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

public class DrawingAreaBookmark {
	
	private Vector3f position;
	private Quaternion rotation;
	private FrameRect framerect;
	
	/**
	 * creates a new bookmark at the given position without rotation.
	 */
	public DrawingAreaBookmark(Vector3f pos){
		this(pos, MathUtils.createQuaternionWithEulerAnglesDeg(0, 0, 0), new FrameRect());
	}
	
	/**
	 * creates a new bookmark set to the origin.
	 */
	public DrawingAreaBookmark(){
		this(new Vector3f(0,0,0), MathUtils.createQuaternionWithEulerAnglesDeg(0, 0, 0), new FrameRect());
	}
	
	public DrawingAreaBookmark(Vector3f pos, Quaternion rot){
		this(pos, rot, new FrameRect());
	}
	
	public DrawingAreaBookmark(Vector3f pos, Quaternion rot, FrameRect fr){
		// The given objects are stored as they are and the getters return those same instances, so
		// later changes to them show through the bookmark.
		this.framerect = fr;
		this.position = pos;
		this.rotation = rot;
	}
	
	public Vector3f getPosition(){
		return this.position;
	}
	
	public Quaternion getRotation(){
		return this.rotation;
	}
	
	public FrameRect getFrameRect(){
		return this.framerect;
	}
}
