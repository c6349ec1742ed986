/*
 * Holds the options for importing an asset (scale, rotation, selectability, back-face culling,
 * placement) and converts them to and from JSON. fromJson reads each key on its own and keeps the
 * default when that key is missing or malformed. toImportOptionsString writes every non-null
 * field. getCopy round-trips through that string, so a copy carries only what the string holds.
 * Getters replace null with neutral values: scale 1, identity rotation, false.
 */
package com.quavelin.hyve3d.files;

import com.quavelin.hyve3d.QuaternionJSONRepresentation;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specifications and parser for Hyve3D asset import options
 *
 */
public class ImportOptions {

	public enum Placement {
		ZERO_POSITION, VIEW_FRONT
	};

	private static final String noOptionsString = "{}"; // empty JSON
	/**
	 * Null means no scale was given; getScaleFactor then reports 1.
	 */
	private Float scale;
	private Quaternion rotation;

	private static final String KEY_SCALEFACTOR = "scaleFactor";
	private static final String KEY_ROTATION = "rotation";
	private static final String KEY_ROTATION_ANGLES = "rotationAngles";
	private static final String KEY_SELECTABLE = "selectable";
	private static final String KEY_BACKFACECULLING = "backfaceculling";
	private static final String KEY_PLACEMENT = "placement";

	private Boolean isSelectable = false;

	private Boolean backFaceCulling = false;

	private Placement placement = Placement.VIEW_FRONT;

	private ImportOptions() {
	}

	/**
	 * Each field is written independently, so one failing put does not stop the others.
	 */
	public String toImportOptionsString() {
		JSONObject o = new JSONObject();

		// Scaling:
		if (scale != null) {
			try {
				o.put(KEY_SCALEFACTOR, scale);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (rotation != null) {
			try {
				o.put(KEY_ROTATION, QuaternionJSONRepresentation.QuaternionToJsonString(rotation));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (isSelectable != null) {
			try {
				o.put(KEY_SELECTABLE, isSelectable);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (backFaceCulling != null) {
			try {
				o.put(KEY_BACKFACECULLING, backFaceCulling);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (placement != null) {
			try {
				o.put(KEY_PLACEMENT, placement.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (o.length() > 0) {
			return o.toString();
		} else {
			return noOptionsString;
		}
	}

	public void setScaleFactor(Float scale) {
		this.scale = scale;
	}

	/**
	 * Creates a new ImportOptions object based on the given JSON object
	 * 
	 * @param j
	 * @return
	 */
	public static ImportOptions fromJson(JSONObject j) {
		ImportOptions o = new ImportOptions();

		try {
			// A missing or non-numeric value throws JSONException and leaves scale null.
			double v = j.getDouble(KEY_SCALEFACTOR);
			o.scale = (float) v;
		} catch (JSONException e) {
			// do nothing. scale stays null
		}

		try {
			String v = j.getString(KEY_ROTATION);
			Quaternion t = QuaternionJSONRepresentation.jsonStringToQuaternion(v);
			o.rotation = t;
		} catch (JSONException e) {
			// do nothing
		}

		// rotation given as space separated angles in degrees
		try {
			// This is read after rotation, so it wins when both keys are present. "90 0 0" becomes
			// radians (π/2, 0, 0) and then a quaternion from those Euler angles.
			String v = j.getString(KEY_ROTATION_ANGLES);
			// Split on single spaces: fewer than three parts or a double space (which yields an
			// empty part) throws, and the earlier rotation is kept.
			String[] angleStrings = v.split(" ");

			float fx = Float.parseFloat(angleStrings[0]);
			float fy = Float.parseFloat(angleStrings[1]);
			float fz = Float.parseFloat(angleStrings[2]);

			float[] angles = new float[] { FastMath.DEG_TO_RAD * fx, FastMath.DEG_TO_RAD * fy, FastMath.DEG_TO_RAD * fz };
			Quaternion rot = new Quaternion(angles);
			o.rotation = rot;
		} catch (JSONException e) {
			// do nothing
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
			// do nothing
		}

		try {
			Boolean v = j.getBoolean(KEY_SELECTABLE);
			o.isSelectable = v;
		} catch (JSONException e) {
			// do nothing
		}

		try {
			Boolean v = j.getBoolean(KEY_BACKFACECULLING);
			o.backFaceCulling = v;
		} catch (JSONException e) {
			// do nothing
		}

		// The name must match a constant exactly, e.g. "ZERO_POSITION"; anything else keeps
		// VIEW_FRONT.
		try {
			String v = j.getString(KEY_PLACEMENT);
			o.placement = Placement.valueOf(v);
		} catch (JSONException e) {
			// do nothing
		} catch (IllegalArgumentException e) {
			// do nothing
		}

		return o;
	}

	// Setters and getters

	public float getScaleFactor() {
		return scale == null ? 1.0f : scale;
	}

	/**
	 * Maps null to false so callers always get a primitive.
	 */
	public boolean getIsSelectable() {
		return isSelectable == null ? false : isSelectable;
	}

	public void setIsSelectable(boolean selectable) {
		isSelectable = selectable;
	}

	public boolean getBackfaceCulling() {
		return backFaceCulling == null ? false : backFaceCulling;
	}

	public void setBackfaceCulling(boolean bfc) {
		backFaceCulling = bfc;
	}

	public void setRotation(Quaternion r) {
		rotation = r;
	}

	/**
	 * When unset, this returns the shared identity constant rather than a new quaternion.
	 */
	public Quaternion getRotation() {
		return rotation == null ? Quaternion.IDENTITY : rotation;
	}

	// aux/misc:

	public static ImportOptions createDefaultOptions() {
		// Defaults: scale unset (reported as 1), no rotation, not selectable, no culling,
		// VIEW_FRONT placement.
		ImportOptions defaultOptions = new ImportOptions();
		return defaultOptions;
	}

	/**
	 * Returns a copy of this import options object
	 * 
	 * @return
	 */
	public ImportOptions getCopy() {
		try {
			// A placement set to null is not written, so the copy comes back with VIEW_FRONT.
			ImportOptions copy = fromJson(new JSONObject(toImportOptionsString()));
			return copy;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public Placement getPlacement() {
		return placement;
	}

	public void setPlacement(Placement p) {
		this.placement = p;
	}
}
