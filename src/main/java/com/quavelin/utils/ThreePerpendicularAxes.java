/*
 * Holds three axis vectors, starting as copies of the unit X, Y and Z axes. It prints them and
 * compares them with other vectors at one-decimal precision. Both toString and equalsRounded use
 * the same round helper, so the printed values and the comparison agree.
 */
package com.quavelin.utils;

import com.jme3.math.Vector3f;

import java.util.Locale;

public class ThreePerpendicularAxes
{
	/**
	 * Cloned so that changing a component in place does not alter the shared jME unit constants.
	 */
	public Vector3f	X	= Vector3f.UNIT_X.clone();
	public Vector3f	Y	= Vector3f.UNIT_Y.clone();
	public Vector3f	Z	= Vector3f.UNIT_Z.clone();

	@Override
	public String toString()
	{
		// Locale.ENGLISH makes the decimal separator a dot whatever the default locale is.
		String numberformat = "%.1f";
		return String.format(Locale.ENGLISH,
				"X-Axis ("+numberformat+"  "+numberformat+"  "+numberformat+")"+
						"\nY-Axis ("+numberformat+"  "+numberformat+"  "+numberformat+")"+
						"\nZ-Axis ("+numberformat+"  "+numberformat+"  "+numberformat+")",
				round(this.X.x), round(this.X.y), round(this.X.z),
				round(this.Y.x), round(this.Y.y), round(this.Y.z),
				round(this.Z.x), round(this.Z.y), round(this.Z.z));
	}

	public boolean equalsRounded(Vector3f x, Vector3f y, Vector3f z)
	{
		// Both sides go through the same rounding, so exact float equality is reliable; for
		// example 0.96 and 1.04 both become 1.0 and count as equal, while 0.94 becomes 0.9 and
		// does not.
		if (ThreePerpendicularAxes.round(x.x) != ThreePerpendicularAxes.round(this.X.x))
			return false;
		if (ThreePerpendicularAxes.round(x.y) != ThreePerpendicularAxes.round(this.X.y))
			return false;
		if (ThreePerpendicularAxes.round(x.z) != ThreePerpendicularAxes.round(this.X.z))
			return false;

		if (ThreePerpendicularAxes.round(y.x) != ThreePerpendicularAxes.round(this.Y.x))
			return false;
		if (ThreePerpendicularAxes.round(y.y) != ThreePerpendicularAxes.round(this.Y.y))
			return false;
		if (ThreePerpendicularAxes.round(y.z) != ThreePerpendicularAxes.round(this.Y.z))
			return false;

		if (ThreePerpendicularAxes.round(z.x) != ThreePerpendicularAxes.round(this.Z.x))
			return false;
		if (ThreePerpendicularAxes.round(z.y) != ThreePerpendicularAxes.round(this.Z.y))
			return false;
		if (ThreePerpendicularAxes.round(z.z) != ThreePerpendicularAxes.round(this.Z.z))
			return false;

		return true;
	}

	private static float round(float v)
	{
		// Scales by ten, rounds to the nearest integer with halves going up, then scales back:
		// 0.05 gives Math.round(0.5)=1 and so 0.1, while -0.05 gives Math.round(-0.5)=0 and so 0.
		return Math.round(v * 10f) * 0.1f;
	}
}
