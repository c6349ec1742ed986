package com.quavelin.utils.math;

import com.quavelin.utils.ThreePerpendicularAxes;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Plane;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jogamp.math.Vec3f;
import com.jogamp.math.geom.AABBox;

import java.util.Locale;

public class MathUtils {

	public static Quaternion createQuaternionWithEulerAnglesDeg(
			float angleXDeg, float angleYDeg, float angleZDeg) {
		float[] angles = { angleXDeg * FastMath.DEG_TO_RAD, angleYDeg
				* FastMath.DEG_TO_RAD, angleZDeg * FastMath.DEG_TO_RAD };
		Quaternion q = new Quaternion(angles);
		return q;
	}


	/**
	 * Each atan2 lies in [-π, π], so the difference lies in [-2π, 2π]. Example: v1=(0,1), v2=(1,0)
	 * gives π/2.
	 */
	public static float signedAngleBetween2Vectors(Vector2f v1, Vector2f v2) {
		float angle1 = FastMath.atan2(v1.y, v1.x);
		float angle2 = FastMath.atan2(v2.y, v2.x);
		return angle1 - angle2;
	}

	public static String quaternionToAxisAngleInDegreesString(Quaternion r) {
		return quaternionToAxisAngleInDegreesString(r, "2");
	}

	/**
	 * Returns euler angles of given Quaternion in Rad.<br>
	 * First component of the array ist is angle around x-Axis,<br>
	 * second component corresponds to the y-Axis, third component corresponds to z-Axis.
	 * @param rotation Quaternion
	 * @return Euler Angles in Rad
	 */
	public static float[] quaternionToEulerAnglesInRad(Quaternion rotation) {
		float[] anglesRad = new float[3];
		rotation.toAngles(anglesRad);
		return anglesRad;
	}

	@SuppressWarnings("boxing")
	private static String quaternionToAxisAngleInDegreesString(Quaternion r, String formatpart) {
		float[] anglesRad = new float[3];
		r.clone().toAngles(anglesRad);
		float rx = anglesRad[0] * FastMath.RAD_TO_DEG;
		float ry = anglesRad[1] * FastMath.RAD_TO_DEG;
		float rz = anglesRad[2] * FastMath.RAD_TO_DEG;
		// Locale.ENGLISH keeps the decimal point a dot whatever the default locale. With
		// formatpart "2" each field is "%3.2f".
		return String.format(Locale.ENGLISH,
				"rx=%3." + formatpart + "f ry=%3." + formatpart + "f rz=%3." + formatpart + "f q(x %3." + formatpart +"f y %3." + formatpart + "f z %3." + formatpart + "f w %3." + formatpart + "f)",
				rx, ry, rz, r.getX(), r.getY(), r.getZ(), r.getW());		
	}

	public static Object quaternionToAxisAngleInDegreesString(Quaternion rotation, int decimals) {
		// A negative count is used as positive: -2 formats like 2.
		return quaternionToAxisAngleInDegreesString(rotation, String.valueOf(Math.abs(decimals)));
	}

	public static ThreePerpendicularAxes getQuaternionAxes(Quaternion q){
		Vector3f[] axes = new Vector3f[3];
		// The three axes are the rotated unit X, Y and Z vectors.
		q.clone().toAxes(axes);
		ThreePerpendicularAxes r = new ThreePerpendicularAxes();
		r.X = axes[0];
		r.Y = axes[1];
		r.Z = axes[2];
		return r;
	}

	/**
	 * If rectangles are parts of a 3D Cube and are connected by a common edge,
	 * this methods tests if this connected part of cube is convex or concave.
	 * @param a first Rectangle
	 * @param b second rectangle
	 * @return Returns true if two connected rectangles of a cube are convex
	 */
	public static boolean isConvexVolumeIfConnected(Rectangle3D a, Rectangle3D b){
		Vector3f na = a.getNormal();
		Vector3f nb = b.getNormal();

		// A plane holds points p with n·p = c, so the center gives the constant.
		Plane pa = new Plane(na, na.dot(a.getCenter()));
		Plane pb = new Plane(nb, nb.dot(b.getCenter()));
		Plane[] testplanes = {pa, pb};
		// Each plane is tested against the other rectangle's corners: pa with b, pb with a.
		Rectangle3D[] testRectangles = {b, a};

		for(int i = 0; i < 2; i++){
			Plane plane = testplanes[i];
			Rectangle3D rect = testRectangles[i];
			Plane.Side expectedside = null;
			for(Vector3f corner : rect.getCorners()){
				Plane.Side side = plane.whichSide(corner);
				// Corners lying on the plane, such as those on the shared edge, do not decide the
				// side.
				if(side.equals(Plane.Side.None)) continue;
				if(expectedside == null){
					expectedside = side;
				}else{
					if(!expectedside.equals(side)) {
						// Corners on both sides of a plane mean a concave join. If every corner is
						// on the plane, the result is true.
						return false;
					}
				}
			}
		}
		return true;
	}

	public static Quaternion createQuaternionFromAxisAngleDeg(Vector3f axis,
			float angleInDegrees) {
		Quaternion q = new Quaternion();
		q = q.fromAngleAxis(FastMath.DEG_TO_RAD * angleInDegrees, axis);
		return q;
	}

	/**
	 * Tests whether two Axis aligned bounding boxes (AABB) intersect
	 * 
	 * @param a
	 *            first AABB
	 * @param b
	 *            second AABB
	 * @return true, if they intersect
	 */
	public static boolean AABBoxesIntersect(AABBox a, AABBox b) {
		Vec3f vb = b.getCenter();
		Vec3f va = a.getCenter();

		float[] cb = { vb.x(), vb.y(), vb.z() };
		float[] ca = { va.x(), va.y(), va.z() };
		float[] halfsizes_a = { 0.5f * a.getWidth(), 0.5f * a.getHeight(),
				0.5f * a.getDepth() };
		float[] halfsizes_b = { 0.5f * b.getWidth(), 0.5f * b.getHeight(),
				0.5f * b.getDepth() };

		boolean[] intersections = { false, false, false };

		for (int i = 0; i < 3; i++) {
			float d = FastMath.abs(cb[i] - ca[i]);
			// Strict comparison, so touching boxes do not count. Centers 0 and 2 with half sizes 1
			// and 1 give d - 2 = 0, which is not an intersection.
			intersections[i] = (d - halfsizes_a[i] - halfsizes_b[i] < 0);
		}

		if (intersections[0] && intersections[1] && intersections[2])
			return true;
		return false;

	}

	public static ColorRGBA ensureNotDarkerThan(float minimum, ColorRGBA regularFrameColorOfSatellite) {
		// Changes the given color in place and returns the same instance.
		regularFrameColorOfSatellite.b = Math.max(regularFrameColorOfSatellite.b, minimum);
		regularFrameColorOfSatellite.r = Math.max(regularFrameColorOfSatellite.r, minimum);
		regularFrameColorOfSatellite.g = Math.max(regularFrameColorOfSatellite.g, minimum);
		return regularFrameColorOfSatellite;
	}

	/**
	 * Rounds values of coordinates x,y,z to at most one decimal place, compares them. If all
	 * coordinates are the same, returns <code>true</code>
	 */
	public static boolean equalsRounded(Vector3f a, Vector3f b) {
		if (round(a.x) != round(b.x))
			return false;
		if (round(a.y) != round(b.y))
			return false;
		if (round(a.z) != round(b.z))
			return false;
		return true;
	}

	private static float round(float value) {
		// Example: 1.26 becomes 12.6, rounds to 13, and gives 1.3. Both sides go through the same
		// arithmetic, so equal inputs compare equal.
		return Math.round(value * 10f) * 0.1f;
	}

	/**
	 * This snapping approach just takes the simple approach of snapping the new rotation to
	 * exactly axes aligned directions, if its necessary. At the moment only for floor / ceiling direction.
	 */
	public static Quaternion snapSimple(Quaternion rot, float snapAngleRad) {
		Vector3f[] axes = new Vector3f[3];
		rot.toAxes(axes);
		Vector3f z = axes[2];
		// Checks run in the order floor, ceiling, then horizontal. Only the first match applies.
		float angleToGlobalY = z.angleBetween(Vector3f.UNIT_Y);

		//if nearly facing the floor direction...
		if(angleToGlobalY < snapAngleRad) {
			// ...just snap directly to floor
			Vector3f x = axes[0];
			x.y = 0;
			x.normalizeLocal();
			Vector3f y = x.cross(Vector3f.UNIT_Y).negate();
			// fromAxes overwrites rot itself, so the caller's quaternion changes as well. Local x
			// keeps its horizontal heading.
			rot = rot.fromAxes(x, y, Vector3f.UNIT_Y);
			return rot;
		}
		if(FastMath.PI - angleToGlobalY < snapAngleRad) {
			// ...just snap directly to ceiling
			Vector3f x = axes[0];
			x.y = 0;
			x.normalizeLocal();
			Vector3f y = x.cross(Vector3f.UNIT_Y.negate()).negate();
			rot = rot.fromAxes(x, y, Vector3f.UNIT_Y.negate());
			return rot;
		}

		float snapThreshold = snapAngleRad;
		if(Math.abs(angleToGlobalY - FastMath.HALF_PI) < snapThreshold) {
			Vector3f rotationaxis = Vector3f.UNIT_Y.cross(z);
			Quaternion snaprotation = new Quaternion();
			// Tilts z by the remaining angle so it becomes exactly horizontal. The tilt is
			// multiplied on the left, so it applies in world space.
			snaprotation.fromAngleAxis(FastMath.HALF_PI - angleToGlobalY, rotationaxis);
			return snaprotation.mult(rot);
		}
		return rot;
	}

	// Splits rotation into a twist around direction and the remaining swing
	public static void swing_twist_decomposition(Quaternion rotation, Vector3f direction, Quaternion swing, Quaternion twist){
		Vector3f ra = new Vector3f(rotation.getX(), rotation.getY(), rotation.getZ()); // rotation axis

		Vector3f p = ra.project(direction); // return projection v1 on to v2  (parallel component)
		// The twist keeps w and only the part of the vector that lies along direction.
		twist.set(p.x, p.y, p.z, rotation.getW());

		twist.normalizeLocal();
		Quaternion inverseTwist = twist.inverse();
		// Since swing = rotation * twist⁻¹, rotation equals swing * twist.
		swing.set(rotation.mult(inverseTwist));
	}

	// twist of currentRotation around twistAxis relative to the twist of referenceRotation
	public static Quaternion calculateDifferenceTwist(Quaternion referenceRotation,
			Quaternion currentRotation, Vector3f twistAxis) {

		Quaternion twist_ref = new Quaternion();
		Quaternion swing_ref = new Quaternion();
		Vector3f direction = twistAxis;
		swing_twist_decomposition(referenceRotation, direction, swing_ref, twist_ref);

		Quaternion twist = new Quaternion();
		Quaternion swing = new Quaternion();
		Vector3f direction1 = twistAxis;
		swing_twist_decomposition(currentRotation, direction1, swing, twist);


		// Both swings are discarded, and only the twist about twistAxis is compared.
		Quaternion diffTwist = twist_ref.inverse().mult(twist);

		return diffTwist;

	}

	/**
	 * This snapping approach will always keep the local x axis, but will rotated around this axis to floor direction
	 * or to left wall, back wall, right wall direction
	 */
	public static Quaternion snapButKeepRotationAxis(
			Quaternion referenceRotation, Quaternion inputRotation,
			float snapThresholdRad, Vector3f rotationAxis) {
		ThreePerpendicularAxes refAxes = getQuaternionAxes(referenceRotation);
		ThreePerpendicularAxes axes = getQuaternionAxes(inputRotation);

		//Calculate Angle between x-axis of reference rotation and rotation axis of satellite
		float angleXra = refAxes.X.angleBetween(rotationAxis);
		//Calculate Angle between y-axis of reference rotation and rotation axis of satellite
		float angleYra = refAxes.Y.angleBetween(rotationAxis);

		// Threshold is about 0.01 degree in radians. With an axis along Y, no perpendicular n can
		// be formed.
		if(rotationAxis.angleBetween(Vector3f.UNIT_Y) < 0.00017453292f){
			//rotation axis is (0/1/0) -> Y-Axis
			//If rotation axis is the same as y-axis, we can do nothing
			return inputRotation;
		}

		Quaternion r = new Quaternion();
		Vector3f n = rotationAxis.cross(Vector3f.UNIT_Y).normalizeLocal(); // now n is axis perpendicular to rotationaxis
		// n is horizontal. m lies in the plane of the axis and global Y.
		Vector3f m = n.cross(rotationAxis).normalizeLocal(); // now m is axis perpendicular to n and to rotationaxis

		float angle_Z_n = n.angleBetween(axes.Z);
		float angle_Z_m = m.angleBetween(axes.Z);

		// Four candidates: local z snaps to +n, -n, +m or -m, and x always stays the rotation
		// axis.
		if(Math.abs(angle_Z_n) < snapThresholdRad) {
			r.fromAxes(rotationAxis, m, n);
			return r;
		}

		if(Math.abs(FastMath.PI-angle_Z_n) < snapThresholdRad) {
			r.fromAxes(rotationAxis, m.negate(), n.negate());
			return r;
		}

		if(Math.abs(angle_Z_m) < snapThresholdRad) {
			r.fromAxes(rotationAxis, n.negate(), m);
			return r;
		}

		if(Math.abs(FastMath.PI-angle_Z_m) < snapThresholdRad) {
			r.fromAxes(rotationAxis, n, m.negate());
			return r;
		}

		return inputRotation;
	}

	public static boolean isPowerOfTwo(int number) {
		if (number <= 0) {
			throw new IllegalArgumentException("number: " + number);
		}
		// number & -number keeps only the lowest set bit. 8 & -8 = 8 is a power of two, but 12 &
		// -12 = 4 is not.
		if ((number & (-number)) == number) {
			return true;
		}
		return false;
	}

}
