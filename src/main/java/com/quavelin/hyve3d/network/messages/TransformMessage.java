package com.quavelin.hyve3d.network.messages;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.network.serializing.Serializable;

import java.util.Locale;

/**
 * A TransformMessage encodes a rotation and optional pivot points that should
 * or were applied. The Pivot Points, if present, describe the steps performed
 * to get the final Rotation.
 */
@Serializable
public class TransformMessage extends AbstractHisMessage {

	/**
	 * Since different applications use different coordinate systems,
	 * rotation values as obtained from the Hydra are somewhat differently
	 * interpreted than rotation values obtained from the iPad.
	 *
	 */
	public enum Source {
		IPAD,
		HYDRA,
		UNKNOWN
	}
	
	public enum SubType {
		ROTATION_QUATERNION((short)1),
		ROTATION_QUATERNION_AND_ROTATION_POINTS((short)2),
		GLOBAL_ROTATION_QUATERNION((short)3),
		GLOBAL_ROTATION_QUATERNION_AND_ROTATION_POINTS((short)4),
		SINGLE_AXIS_ROTATION_ANGLE_DEG((short)5);
		
		private final short code;
		
		private SubType(short c) {
			code = c;
		}
		public short getCode() {
			return code;
		}
		
		/**
		 * Any code outside 1..5 maps to ROTATION_QUATERNION rather than throwing, so an unknown
		 * code reads the same as code 1.
		 */
		public static SubType getFromShort(short s) {
			if (ROTATION_QUATERNION.code == s)
				return ROTATION_QUATERNION;
			else if (ROTATION_QUATERNION_AND_ROTATION_POINTS.code == s)
				return ROTATION_QUATERNION_AND_ROTATION_POINTS;
			else if (GLOBAL_ROTATION_QUATERNION.code == s)
				return GLOBAL_ROTATION_QUATERNION;
			else if (GLOBAL_ROTATION_QUATERNION_AND_ROTATION_POINTS.code == s)
				return GLOBAL_ROTATION_QUATERNION_AND_ROTATION_POINTS;
			else if (SINGLE_AXIS_ROTATION_ANGLE_DEG.code == s)
				return SINGLE_AXIS_ROTATION_ANGLE_DEG;
			
			return ROTATION_QUATERNION; //fallback case, should not happen;
		}
	}
	
	public Source getSource() {
		return source;
	}
	
	/*
	 * Source property, by default UNKNOWN.
	 */
	private Source source = Source.UNKNOWN;
	/*
	 * The rotation expressed as a quaternion.
	 */
	private Quaternion quaternion;
	
	public Quaternion getQuaternion() {
		return quaternion;
	}
	
	/**
	 * The Euler angles are filled from the quaternion on the first call and cached. Index 2 is the
	 * angle around z. The single-axis constructor fills the cache itself, so that path returns the
	 * value it was given.
	 */
	public float getSingleAxisRotationAngleDeg() {
		if (eulerAngles == null)
		{
			// This is a fresh three-element zero array for toAngles to write x, y and z into.
			eulerAngles = new float[][]{{0,0,0}}[0];
			quaternion.toAngles(eulerAngles);
			for (int i = 0; i < eulerAngles.length; i++)
				eulerAngles[i] *= FastMath.RAD_TO_DEG;
		}
		return eulerAngles[2];
	}
	
	private SubType type;
	/**
	 * Once set, this is never recomputed, so it stays tied to the quaternion it was first derived
	 * from.
	 */
	float[] 			eulerAngles;
	/**
	 * This stores the types of the rotation. While this message itself is just a rotation,
	 * subtypes determine how this rotation should be used. 
	 * 
	 * @return the subtype of this rotation
	 */
	public SubType getType() {
		return type;
	}
	
	
	/**
	 * Empty constructor used by the serializer.
	 */
	public TransformMessage() {
	}
	
	/**
	 * Create a new TransformMessage from a Quaternion object
	 * @param q
	 */
	public TransformMessage(Quaternion q, Source s) {
		
		source = s;
		type = SubType.ROTATION_QUATERNION;
		quaternion = q;
	}
	
	/**
	 * Create from Euler Angles expressed in radians
	 * @param pitch (rx)
	 * @param yaw (ry)
	 * @param roll (rz)
	 * @param s
	 */
	public TransformMessage(float yaw, float pitch, float roll, Source s) {
		source = s;
		type = SubType.ROTATION_QUATERNION;
		quaternion = new Quaternion();
		// fromAngles returns the same instance, so this reassignment keeps the object built above.
		quaternion = quaternion.fromAngles(pitch, yaw, roll);
	}

	/**
	 * The source defaults to IPAD, so getCorrectedQuaternion applies the iPad base rotation.
	 */
	public TransformMessage(float yaw, float pitch, float roll) {
		this(yaw,pitch, roll, Source.IPAD);
	}
	
	/**
	 * Same but Source is assumed to be IPAD
	 * @param q
	 */
	public TransformMessage(Quaternion q) {
		this(q, Source.IPAD);
	}
	
	/**
	 * The source stays UNKNOWN, so getCorrectedQuaternion returns this quaternion unchanged.
	 */
	public TransformMessage(float singleAxisRotationAngleInDegrees) {
		type = SubType.SINGLE_AXIS_ROTATION_ANGLE_DEG;
		eulerAngles = new float[]{0,0,0};
		eulerAngles[2] = singleAxisRotationAngleInDegrees;
		quaternion = new Quaternion(new float[]{0, 0, singleAxisRotationAngleInDegrees * FastMath.DEG_TO_RAD});
	}
		
	@Override
	public String toString() {
		
		String s = "";
		
		// Set this to true to log rx, ry and rz instead; that branch also fills the Euler cache.
		boolean euleranglestyle = false;
		if (euleranglestyle) {
			if (eulerAngles == null)
			{
				eulerAngles = new float[][]{{0,0,0}}[0];
				quaternion.toAngles(eulerAngles);
			}
			
			// Locale.ENGLISH keeps the decimal separator a dot whatever the default locale is.
			s = String.format(Locale.ENGLISH, "%s %s rx %.3f ry %.3f rz %.3f", 
					TransformMessage.class.getSimpleName(),
					type,
					eulerAngles[0], eulerAngles[1], eulerAngles[2]);
		} else {
			s = String.format(Locale.ENGLISH, "%s %s x %.3f y %.3f z %.3f w %.3f", 
								TransformMessage.class.getSimpleName(),
								type,
								quaternion.getX(),
								quaternion.getY(),
								quaternion.getZ(),
								quaternion.getW());
		}
		
		// A null pivot array counts as zero, which omits the PivotPoints section.
		int numPivots = getNumberOfPivots();
		
		if (numPivots > 0) {
			s = s + " PivotPoints[ ";
			for (Vector2f p : pivots)
				s = s + p.toString() + " ";
			s = s + "]";
		}
		
		return s;
	}
	
	private Vector2f pivots[] = null;
	
	/**
	 * This stores the given array reference; passing null clears the pivots.
	 */
	public void setPivotPoints(Vector2f[] pivots) {
		this.pivots = pivots;
	}
	
	/**
	 * 
	 * @return the pivot points applied, or null if none were set
	 */
	public Vector2f[] getPivotPoints() {
		return this.pivots;
	}
	
	public boolean isGlobal() {
		return type == SubType.GLOBAL_ROTATION_QUATERNION || type == SubType.GLOBAL_ROTATION_QUATERNION_AND_ROTATION_POINTS;
	}
	
	public int getNumberOfPivots() {
		return (pivots == null) ? 0 : pivots.length;
	}
	
	/********************************************************************************************************************
	 * Below we define a number of base (or 'neutral') orientations for different input
	 * devices, which are combined with input values to arrive at a corrected rotation.
	 ********************************************************************************************************************/
	
	/* Useful Constants */
	
	/* 90 degree Rotations around Axes */
	final static Quaternion RPos90X = new Quaternion(new float[] {(float) (0.5*Math.PI),0.0f,0.0f});
	final static Quaternion RNeg90X = new Quaternion(new float[] {(float) (-0.5*Math.PI),0.0f,0.0f});
	final static Quaternion RPos90Y = new Quaternion(new float[] {0.0f,(float) (0.5*Math.PI),0.0f});
	final static Quaternion RNeg90Y = new Quaternion(new float[] {0.0f,(float) (-0.5*Math.PI),0.0f});
	final static Quaternion RPos90Z = new Quaternion(new float[] {0.0f,0.0f,(float) (0.5*Math.PI)});
	final static Quaternion RNeg90Z = new Quaternion(new float[] {0.0f,0.0f,(float) (-0.5*Math.PI)});
	
	/* Rotate XY plane */
	final static Quaternion RZ180 = new Quaternion(new float[] {0.0f,0.0f,(float) (Math.PI)});
	
	/**
	 * Base rotation for the iPad's device motion output: a negative rotation around x
	 * followed by a positive rotation around y.
	 */
	final static Quaternion iOSDeviceMotionCoordinateSystemBaseRotation = (RPos90Y.mult(RNeg90X));
	/**
	 * Base rotation for the Hydra's output: a positive rotation around z followed by
	 * a negative rotation around x.
	 */
	final static Quaternion HydraCoordinateSystemBaseRotation = RNeg90X.mult(RPos90Z);

	
	/********************************************************************************************************************
	 * Here we correct a source-dependent orientation, namely, we correct for a different
	 * reference frame based on the source of the sensory information.
	 ********************************************************************************************************************/
	
	
	/**
	 * This method yields a correction of the quaternion depending on the source
	 */
	public Quaternion getCorrectedQuaternion() {
	
		// UNKNOWN returns this same object. HYDRA and IPAD return a new product. Multiplication
		// order matters, since quaternion products do not commute.
		Quaternion received = this.quaternion;
		
		switch (source) {
			case HYDRA: {
				//Right-multiplying with the base rotation corrects for the coordinate system:
				Quaternion correctedhydra = received.mult(HydraCoordinateSystemBaseRotation);
				
				return correctedhydra;
			}
			case IPAD: {
				//Note that this is a local correction, whereby the base rotation is 
				//calculated in the device's reference frame. This means that the quaternion
				//is also left - multiplied.
				Quaternion correctedipad = iOSDeviceMotionCoordinateSystemBaseRotation.mult(received);
				
				return correctedipad;
			}
		}
		
		return received;
	}
	
	/**
	 * toAngles yields radians. Multiplying by 180/PI converts them, so PI/2 becomes 90.
	 */
	private void printEulerAngles(Quaternion q, String desc) {
		//Roll Means Rotation around X:
		float eulerangles[] = new float[3];
		q.toAngles(eulerangles);
		float rx = eulerangles[0]* (float) (180.0 / Math.PI);
		float ry = eulerangles[1]* (float) (180.0 / Math.PI);
		float rz = eulerangles[2]* (float) (180.0 / Math.PI);
		
		System.out.println(String.format("%s: rx=%.3f ry=%.3f rz=%.3f (%s)", desc,rx,ry,rz,q.toString()));
	}
}
