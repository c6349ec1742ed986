package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.network.serializing.Serializable;

/**
 * Base class for data objects that carry only a local transformation.
 */
@Serializable
public abstract class Node extends HyveData implements java.io.Serializable {

	private static final long serialVersionUID = 3812384436600276068L;

	// there is only local transformation for a Node
	protected Transformation transformation;

	protected Node(DataModelKey key) {
		super(key);
	}

	/**
	 * return the worldtransformation for this node (depending on parent transformation and
	 * translation of this node)
	 * 
	 * @return Transformation
	 */
	public Transformation getWorldTransformation() {
		// TODO: Add calculation
		return this.transformation;
	}

	/**
	 * returns the local transformation for this node
	 * 
	 * @return Transformation
	 */
	public Transformation getTransformation() {
		return this.transformation;
	}

	/**
	 * The given instance is stored as is, and listeners receive the old and the new reference.
	 */
	public void setTransformation(Transformation newTransformation) {
		Transformation old = this.transformation;
		this.transformation = newTransformation;
		fireChange("transformation", old, this.transformation);
	}
}
