/*
 * Holds one transformation filter, an enum whose constants each carry an int bit mask built from
 * the bit indices below. This lets a set of allowed rotation, translation and hinge options travel
 * as a single value. Equality, hashing and toString all rest on that one field.
 */
package com.quavelin.hyve3d.core;

public class TransformationOptions {
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((transformFilter == null) ? 0 : transformFilter.hashCode());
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
		TransformationOptions other = (TransformationOptions) obj;
		// Enum constants are singletons, so comparing by reference is enough here, and it agrees
		// with hashCode, which reads only this field too.
		if (transformFilter != other.transformFilter)
			return false;
		return true;
	}

	/**
	 * Bit positions run from 0 to 14; bits 6 to 8 appear only inside compound masks, never as a
	 * single constant.
	 */
	private static int bit_rx = 0;
	private static int bit_ry = 1;
	private static int bit_rz = 2;
	private static int bit_tx = 3;
	private static int bit_ty = 4;
	private static int bit_tz = 5;
	private static int bit_tgx = 6;
	private static int bit_tgy = 7;
	private static int bit_tgz = 8;
	private static int bit_hingetop = 9;
	private static int bit_hingebottom = 10;
	private static int bit_hingeleft = 11;
	private static int bit_hingeright = 12;
	private static int bit_hingecenter = 13;
	private static int bit_hinge_autodetect = 14;

	public enum TransformationFilter {
		NOTHING(0), RX(1 << bit_rx), RY(1 << bit_ry), RZ(1 << bit_rz), TX(
				1 << bit_tx), TY(1 << bit_ty), TZ(1 << bit_tz), HINGE_TOP(
				1 << bit_hingetop), HINGE_BOTTOM(1 << bit_hingebottom), HINGE_LEFT(
				1 << bit_hingeleft), HINGE_RIGHT(1 << bit_hingeright), HINGE_CENTER(
				1 << bit_hingecenter), HINGE_AUTODETECT(1<<bit_hinge_autodetect),
				
		// Compound transform filters
		RXYZ_TGXYZ((1 << bit_rx) | (1 << bit_ry) | (1 << bit_rz) | (1 << bit_tx)
				| (1 << bit_ty) | (1 << bit_tz) | (1<<bit_tgx) | (1<<bit_tgy) | (1<<bit_tgz)), TXY(
				(1 << bit_tx) | (1 << bit_ty)), TGXYZ((1 << bit_tx)
				| (1 << bit_ty) | (1 << bit_tz)
				| (1 << bit_tgx) | (1 << bit_tgy) | (1 << bit_tgz)),
				TGXZ((1<<bit_tgx)|(1<<bit_tgz)),;
		
		private final int mask;

		private TransformationFilter(int mask) {
			this.mask = mask;
		}

		public int mask() {
			return mask;
		}

		/**
		 * Returns the first constant in declaration order whose mask equals the argument exactly,
		 * not as a subset. For example, 24 (bits 3 and 4) gives TXY, while 9 (RX plus TX) matches
		 * no constant and falls back to NOTHING.
		 */
		public static TransformationFilter getFromMask(int mask) {
			for (TransformationFilter o : TransformationFilter.values()) {
				if (o.mask == mask)
					return o;
			}
			return NOTHING;
		}
	}

	public TransformationFilter transformFilter = TransformationFilter.RXYZ_TGXYZ;

	@Override
	public String toString() {
		return String.valueOf(transformFilter);
	}
}
