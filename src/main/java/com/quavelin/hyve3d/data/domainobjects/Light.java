/*
 * Abstract base for light data objects, holding a color that starts as black with no alpha and an
 * enabled flag that starts true; both setters fire change events. Subclasses pass a key built from
 * their type name and id, while the no-argument constructor keys the object as "Light" and leaves
 * the id null.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.jme3.math.ColorRGBA;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public abstract class Light extends HyveData implements java.io.Serializable {

	private static final long serialVersionUID = -4332991414297099947L;

	private ColorRGBA color = ColorRGBA.BlackNoAlpha;

	private Boolean isEnabled = true;

	private UUID id;

	public Light() {
		this(DataModelKey.createWithKeyParts("Light"));
	}

	protected Light(DataModelKey key) {
		super(key);
	}

	@Override
	public UUID getId() {
		return this.id;
	}

	/**
	 * The given type string, not "Light", becomes the first key part.
	 */
	public Light(String type, UUID id) {
		this(DataModelKey.createWithKeyParts(type, id.toString()));
		this.id = id;
	}

	public ColorRGBA getColor() {
		return this.color;
	}

	public void setColor(ColorRGBA c) {
		ColorRGBA old = this.color;
		this.color = c;
		fireChange("color", old, this.color);
	}

	public Boolean getEnabled() {
		return this.isEnabled;
	}

	public void setEnabled(Boolean isEnabled) {
		Boolean old = this.isEnabled;
		this.isEnabled = isEnabled;
		fireChange("enabled", old, this.isEnabled);
	}
}
