package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.HyveData;

import java.util.UUID;

/**
 * Implemented by data objects that can be duplicated under another id.
 */
public interface CopyAble
{
	/**
	 * Creates a copy with a newly generated id.
	 */
	HyveData createCopy();
	
	/**
	 * Creates a copy that uses the given id.
	 */
	HyveData createCopy(UUID idForCopy);
}
