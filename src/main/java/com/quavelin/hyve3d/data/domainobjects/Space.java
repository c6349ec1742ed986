/*
 * Data object for an ideation space, with an id, a name and a transformation that fires a change
 * event when replaced. A new space starts at position (0, 1.5, 0) with an identity rotation.
 * resetTransformationToDefault restores that value through setTransformation, so listeners see the
 * reset like any other change.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

/**
 * Represents a Space in the ideation application.
 */
@Serializable
public class Space extends HyveData {

	private static final long serialVersionUID = 6011236906321914405L;

	// empty constructor for jme serialization
	@SuppressWarnings("deprecation")
	public Space() {
		// Passes a null key; only the id-based constructors build a "Space" key.
		super(null);
	}

	@Override
	public String toString() {
		// Shows the runtime class name, the hash code in hex and the id; the id is null for a
		// space built with the no-argument constructor.
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [id=" + this.id + "]";
	}

	private UUID id;
	private String name;

	private Transformation transformation = new Transformation(new Vector3f(0, 1.5f, 0), new Quaternion());
	@SuppressWarnings("deprecation")
	private static final Transformation defaulttransformation = new Transformation(new Vector3f(0, 1.5f, 0), new Quaternion());

	public Space(UUID id) {
		super(DataModelKey.createWithKeyParts("Space", id.toString()));
		this.id = id;
		// Default name until setName or the two-argument constructor replaces it.
		this.name = "unnamed IdeationSpace";
	}

	public Space(UUID id, String name) {
		this(id);
		this.name = name;
	}

	@Override
	public UUID getId() {
		return this.id;
	}

	/**
	 * get space's name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * set space's name
	 */
	public void setName(String newname) {
		String oldValue = this.name;
		this.name = newname;
		fireChange("name", oldValue, this.name);
	}

	public void setTransformation(Transformation newTransformation) {
		Transformation old = this.transformation;
		this.transformation = newTransformation;
		fireChange("transformation", old, this.transformation);
	}

	public Transformation getTransformation() {
		return this.transformation;
	}

	/**
	 * force default transformation coordinate, use for space initialization
	 */
	public void resetTransformationToDefault() {
		// Hands setTransformation the result of copy() rather than the static default itself.
		setTransformation(Space.defaulttransformation.copy());
	}
}
