/*
 * Keeps two HashMaps in step so each A finds its B and each B finds its A.
 */
package com.quavelin.utils;

import java.util.HashMap;
import java.util.Map;

public class OneToOneABMap<T1, T2>
{
	private Map<T1, T2> t1 = new HashMap<>();
	private Map<T2, T1> t2 = new HashMap<>();

	public void add(T1 a, T2 b)
	{
		T2 old = this.t1.put(a, b);
		// Removes the reverse entry of a's previous partner, but only if it still points back to
		// a.
		this.t2.remove(old, a);
		this.t2.put(b, a);
	}

	public T1 getAwithB(T2 b)
	{
		return this.t2.get(b);
	}

	public T2 getBwithA(T1 b)
	{
		return this.t1.get(b);
	}
}
