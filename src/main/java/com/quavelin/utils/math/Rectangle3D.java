package com.quavelin.utils.math;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jogamp.math.geom.AABBox;

public class Rectangle3D {

	// width and height of rectangle
	private float width;
	private float height;

	private Vector3f position;
	private Quaternion rotation;
	
	private Vector3f[] corners;
	
	// Connected u and c vector of width and height 
	private Vector3f u; // u is along x axis
	private Vector3f v; // v is along y axis
	
	private Vector3f normal;
	
	private AABBox bounds;

	public Rectangle3D(float width, float height, Vector3f position, Quaternion rotation) {
		super();
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.position = position;
		
		// u and v are half extents, so corners are center ± u ± v.
		u = Vector3f.UNIT_X.mult(height * 0.5f);
		u = rotation.mult(u);
		v = Vector3f.UNIT_Y.mult(width * 0.5f);
		v = rotation.mult(v);
		
		// The normal is the rotated unit Z.
		this.normal = rotation.mult(Vector3f.UNIT_Z).normalize();
	}
	
	
	public Vector3f[] getCorners(){
		// Computed on first call and reused afterwards. Callers receive the same array.
		if(corners == null){
			corners = new Vector3f[4];
			// Corners run around the rectangle, so consecutive entries share an edge.
			corners[0] = position.add(u).add(v);
			corners[1] = position.add(u).add(v.negate());
			corners[2] = position.add(u.negate()).add(v.negate());
			corners[3] = position.add(u.negate()).add(v);
		}
		
		return corners;
	}
	

	@Override
	public String toString() {
		return "VolumeEntry [width=" + width + ", height=" + height + ", position=" + this.position + ", rotation=" + MathUtils.quaternionToAxisAngleInDegreesString(rotation) + "]";
	}


	/**
	 * Returns the axis aligned bounding box ({@link AABBox}) of this rectangle
	 * @return the jogamp axis aligned bounding box of this rectangle
	 */
	public AABBox getAABBox(){
		if(bounds == null){
			Vector3f[]corners = getCorners();
			Vector3f c = corners[0];
			// Starts as a zero-size box at the first corner and grows to enclose all four corners.
			bounds = new AABBox(c.x, c.y, c.z, c.x, c.y, c.z);
			for(Vector3f corner: corners){
				bounds.resize(corner.x, corner.y, corner.z);	
			}
		}
		return bounds;
	}

	/**
	 * @return Vector3f normal (orthogonal vector on rectangle surface)
	 */
	public Vector3f getNormal() {
		return normal;
	}

	/**
	 * @return Position of rectangle center
	 */
	public Vector3f getCenter() {
		return position;
	}
	
}
