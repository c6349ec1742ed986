package com.quavelin.utils;

import com.jme3.math.FastMath;

public class Interpolation
{
	/*
	 * maps value linearly from the source interval onto the target interval
	 */
	public static float inttrf(float value,
			float sourceIntervalBorderA, float sourceIntervalBorderB,
			float targetIntervalBorderA, float targetIntervalBorderB)
	{

		if (sourceIntervalBorderB - sourceIntervalBorderA == 0)
			return targetIntervalBorderA;

		return targetIntervalBorderA
				+ ((value - sourceIntervalBorderA) * (targetIntervalBorderB - targetIntervalBorderA))
				/ (sourceIntervalBorderB - sourceIntervalBorderA);
	}

	/**
	 * Interpolate linearly from a to b by t.<br>
	 * 
	 * 
	 */
	public static float linearTransform(float a, float b, float t)
	{
		return (1f - t) * a + t * b;
	}

	/**
	 * 
	 * @param t
	 *            in [0,1]
	 * @param strength
	 *            >0
	 */
	public static float fastInSlowOut_Polynomial(float t, int strength)
	{
		t = Math.max(0f, Math.min(t, 1f));
		if (strength < 1)
			strength = 1;

		float exponent = (strength * 2) - 1;
		float interpolation = FastMath.pow(t - 1f, exponent) + 1f;
		return interpolation;
	}

	/**
	 * 
	 * @param t
	 *            in [0,1]
	 * @param strength
	 *            >0, use 4 for strong effect
	 */
	public static float slowInFastOut_Polynomial(float t, int strength)
	{
		t = Math.max(0f, Math.min(t, 1f));
		if (strength < 1)
			strength = 1;

		float exponent = (strength * 2);
		float interpolation = FastMath.pow(t, exponent);
		return interpolation;
	}

	/**
	 * @param t
	 *            in [0,1]
	 * @param strength
	 *            >0, use 2 for strong effect
	 */
	public static float slowInFastOut_smoothTrigonometrical(float t, int strength)
	{
		t = Math.max(0f, Math.min(t, 1f));
		if (strength < 1)
			strength = 1;

		return 0.5f - 0.5f * FastMath.cos(FastMath.pow(t, strength) * FastMath.PI);
	}

	/**
	 * @param t
	 *            in [0,1]
	 * @param strength
	 *            >0, use 2 for strong effect
	 */
	public static float fastInSlowOut_smoothTrigonometrical(float t, int strength)
	{
		t = Math.max(0f, Math.min(t, 1f));
		if (strength < 1)
			strength = 1;

		return 0.5f + 0.5f * FastMath.cos(FastMath.pow(t - 1f, strength) * FastMath.PI);
	}

	public static float slowInSlowOut_smoothTrigonometrical(float t)
	{
		return 0.5f - 0.5f * FastMath.cos(t * FastMath.PI);
	}

}
