/*
 * Ambient light entity that adds no state of its own to Light; each constructor only picks the
 * data-model key, either the bare type name or the type name with an id.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public class AmbientLight extends Light implements java.io.Serializable
{
	private static final long serialVersionUID = 3467059179953135471L;
	
	public AmbientLight()
	{
		super(DataModelKey.createWithKeyParts("AmbientLight"));
	}
	
	public AmbientLight(UUID id)
	{
		super("AmbientLight", id);
	}
}
