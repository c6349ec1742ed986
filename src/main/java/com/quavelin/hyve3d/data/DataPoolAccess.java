package com.quavelin.hyve3d.data;

import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;

public interface DataPoolAccess {

	/**
	 * In DataPool, this throws ConcurrentAddException when data with the same key is already
	 * present.
	 */
	public void add(HyveData data) throws ConcurrentAddException;

	/**
	 * If the data pool contains the given element it is being removed from the
	 * DataPool.
	 * 
	 * @param data
	 */
	public void remove(HyveData data);

	public <T extends HyveData> T getWithID(String id, Class<T> c);

}
