package com.quavelin.utils;

import java.util.concurrent.ThreadLocalRandom;

public class Shuffle
{
	/**
	 * Every integer from 'from' to 'to' (both included) once, in random order (Fisher-Yates). An
	 * empty array when to is less than from.
	 */
	public static int[] getShuffledArrayOfAllIntegersBetween(int from, int to)
	{
		if (to < from)
			return new int[0];

		int[] values = new int[to - from + 1];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = from + i;
		}
		ThreadLocalRandom random = ThreadLocalRandom.current();
		for (int i = values.length - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int tmp = values[i];
			values[i] = values[j];
			values[j] = tmp;
		}
		return values;
	}
}
