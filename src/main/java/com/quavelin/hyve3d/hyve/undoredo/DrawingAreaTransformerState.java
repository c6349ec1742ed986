/*
 * Value holder for one drawing area's transformation, frame and id, assigned only through the
 * constructor; the no-arg constructor leaves all three null.
 */
package com.quavelin.hyve3d.hyve.undoredo;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public class DrawingAreaTransformerState extends TransformerState implements java.io.Serializable {

	public DrawingAreaTransformerState() {
	}

	private FrameRect frame;
	private Transformation transfomration;
	private UUID id;

	private static final long serialVersionUID = 3290126712656493526L;

	/**
	 * Stores the given references without copying them.
	 */
	public DrawingAreaTransformerState(UUID id, Transformation t, FrameRect frame) {
		this.id = id;
		this.transfomration = t;
		this.frame = frame;
	}

	public FrameRect getFrame() {
		return frame;
	}

	public Transformation getTransformation() {
		return transfomration;
	}

	public UUID getDrawingAreaId() {
		return id;
	}

}
