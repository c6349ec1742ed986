package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.utils.math.Rectangle3D;
import com.jme3.math.Plane;
import com.jme3.math.Vector3f;
import com.jogamp.math.geom.AABBox;

/**
 * This is allowed to be constructed only if it gives a valid convex volume
 *
 */
public class ConvexBiRectangleVolume implements Volume {

	/**
	 * The ten planes which together bound the convex volume
	 */
	private Plane[] walls;
	private AABBox aabbox;

	private Rectangle3D a;
	private Rectangle3D b;

	/**
	 * Planes and bounds are built lazily on first use. The rectangles should not change
	 * afterwards, or the cached values go stale.
	 */
	public ConvexBiRectangleVolume(Rectangle3D a, Rectangle3D b) {
		this.a = a;
		this.b = b;
	}

	public Rectangle3D getFirstRect() {
		return this.a;
	}

	public Rectangle3D getSecondRect() {
		return this.b;
	}

	@Override
	public AABBox getAABBox() {
		// Cached after the first call. Later changes to a or b are not reflected.
		if (this.aabbox == null) {
			this.aabbox = a.getAABBox();
			this.aabbox.resize(b.getAABBox());
		}
		return this.aabbox;
	}

	@Override
	public boolean contains(Vector3f v) {
		if (!getAABBox().contains(v.x, v.y, v.z)) {
			return false;
		}
		// Built only after the bounds test passes, so points outside the bounds never trigger the
		// plane construction.
		if (this.walls == null) {
			this.buildWallNormals();
		}

		for (Plane testPlane : walls) {
			Plane.Side side = testPlane.whichSide(v);
			// If the checked vector lies OUTSIDE one of the defining planes, it cannot lie inside the volume and
			// the test is finished
			if (side == Plane.Side.Positive) {
				return false;
			}
		}
		// No plane has been found on whose outer side the tested vertex lies
		return true;
	}

	/**
	 * Relies on both rectangles listing their corners in the same winding order, so that corner k
	 * of A pairs with corner k of B.
	 */
	private void buildWallNormals() {
		// One plane for each rectangle and two planes for each of the four sides between the rectangles
		int maxPoints = 10;
		Vector3f[] normals = new Vector3f[maxPoints];
		Vector3f[] pointsOnPlanes = new Vector3f[maxPoints];
		Vector3f[] cornersOfA = a.getCorners();
		Vector3f[] cornersOfB = b.getCorners();
		int i = 0;

		final Vector3f a0_to_b0;
		final Vector3f a1_to_b1;
		final Vector3f a2_to_b2;
		final Vector3f a3_to_b3;

		final Vector3f a0_to_a1;
		final Vector3f a1_to_a2;
		final Vector3f a2_to_a3;
		final Vector3f a3_to_a0;

		final Vector3f a0_to_b1;
		final Vector3f a1_to_b2;
		final Vector3f a2_to_b3;
		final Vector3f a3_to_b0;

		// A-rect plane
		normals[i] = a.getNormal().clone().negate();
		pointsOnPlanes[i] = cornersOfA[0];
		i++;
		// B-rect plane
		normals[i] = b.getNormal().clone();
		pointsOnPlanes[i] = cornersOfB[0];
		i++;

		a0_to_b0 = cornersOfB[0].subtract(cornersOfA[0]);
		a1_to_b1 = cornersOfB[1].subtract(cornersOfA[1]);
		a2_to_b2 = cornersOfB[2].subtract(cornersOfA[2]);
		a3_to_b3 = cornersOfB[3].subtract(cornersOfA[3]);

		a0_to_a1 = cornersOfA[1].subtract(cornersOfA[0]);
		a1_to_a2 = cornersOfA[2].subtract(cornersOfA[1]);
		a2_to_a3 = cornersOfA[3].subtract(cornersOfA[2]);
		a3_to_a0 = cornersOfA[0].subtract(cornersOfA[3]);

		// from A0 to B1
		a0_to_b1 = cornersOfB[1].subtract(cornersOfA[0]);
		// from A1 to B2
		a1_to_b2 = cornersOfB[2].subtract(cornersOfA[1]);
		// from A2 to B3
		a2_to_b3 = cornersOfB[3].subtract(cornersOfA[2]);
		// from A3 to B0
		a3_to_b0 = cornersOfB[0].subtract(cornersOfA[3]);

		// Planes of the sides between A0-3 and B0-3, two per side
		{
			// Each side quad A_k, A_k+1, B_k+1, B_k need not be flat, so it is split into two
			// triangles. One plane is A_k, B_k, B_k+1 and the other is A_k, B_k+1, A_k+1.
			Vector3f side_AB0 = a0_to_b0.cross(a0_to_b1);
			// this one pulled into out-of-convex -> out-of-shape direction
			normals[i] = side_AB0.normalizeLocal();
			pointsOnPlanes[i] = cornersOfA[0];
			i++;
			// out-of-Shape
			Vector3f nside_AB1 = a0_to_b1.cross(a0_to_a1);
			// out-of-Shape
			normals[i] = nside_AB1.normalizeLocal();
			pointsOnPlanes[i] = cornersOfA[1];
			i++;
		}
		{
			Vector3f side_BB1 = a1_to_b1.cross(a1_to_b2);
			// this one pulled into out-of-convex -> out-of-shape direction
			normals[i] = side_BB1.normalizeLocal();
			pointsOnPlanes[i] = cornersOfA[1];
			i++;
			// out-of-Shape - Lines not ALL situated in same plane
			Vector3f nSide_BA2 = a1_to_b2.cross(a1_to_a2);
			// out-of-Shape
			normals[i] = nSide_BA2.normalizeLocal();
			pointsOnPlanes[i] = cornersOfA[2];
			i++;
		}
		{
			Vector3f side_BB2 = a2_to_b2.cross(a2_to_b3);
			// this one pulled into out-of-convex -> out-of-shape direction
			normals[i] = side_BB2.normalizeLocal();
			pointsOnPlanes[i] = cornersOfA[2];
			i++;
			// out-of-Shape - Lines not ALL situated in same plane
			Vector3f nSide_BA3 = a2_to_b3.cross(a2_to_a3);
			// out-of-Shape
			normals[i] = nSide_BA3.normalizeLocal();
			pointsOnPlanes[i] = cornersOfA[3];
			i++;
		}
		{
			Vector3f side_BB3 = a3_to_b3.cross(a3_to_b0);
			// this one pulled into out-of-convex -> out-of-shape direction
			normals[i] = side_BB3.normalizeLocal();
			pointsOnPlanes[i] = cornersOfA[3];
			i++;
			// out-of-Shape - Lines not ALL situated in same plane
			Vector3f nSide_BA0 = a3_to_b0.cross(a3_to_a0);
			// out-of-Shape
			normals[i] = nSide_BA0.normalizeLocal();
			pointsOnPlanes[i] = cornersOfA[0];
		}
		// If B lies behind A, all normals point inwards and have to be flipped
		boolean isReverse = a0_to_b0.dot(a.getNormal()) < 0;
		if (isReverse) {
			for (Vector3f n : normals) {
				n.negateLocal();
			}
		}

		this.walls = new Plane[10];
		for (int i2 = 0; i2 < 10; i2++) {
			// Plane stores n·x = constant. A point with n·p greater than constant lies on the
			// Positive (outer) side.
			float constant = pointsOnPlanes[i2].dot(normals[i2]);
			this.walls[i2] = new Plane(normals[i2], constant);

		}
	}
}
