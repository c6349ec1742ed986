/*
 * Serializable snapshot of a drawing area that carries its label, id, ideation space id,
 * transformation and frame color, and is registered with jME's network serializer through
 * @Serializable.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.utils.network.NetworkUtil;
import com.jme3.math.ColorRGBA;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public class DrawingAreaStateMemento {
	
	
	@Override
	public String toString() {
		return "DrawingAreaStateMemento [label=" + label + ", id=" + id
				+ ", transformation=" + transformation + ", hashCode()="
				+ hashCode() + "]";
	}

	public String label;

	/**
	 * Both ids start as NetworkUtil.NULL_UUID rather than null.
	 */
	public java.util.UUID id = NetworkUtil.NULL_UUID, ideationSpaceId = NetworkUtil.NULL_UUID;

	public DrawingAreaTransformation transformation;
	public ColorRGBA frameColor = ColorRGBA.Gray;
	
}
