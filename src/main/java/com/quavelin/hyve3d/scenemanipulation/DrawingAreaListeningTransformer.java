/*
 * Exposes a drawing area's pose and frame size as one jME Transform and reports each change to a
 * single listener. The constructor builds the transform from the area's position and rotation,
 * with a uniform scale taken from the frame diagonal. It then subscribes to the area's
 * transformation and frame events. propertyChange routes those to updateTransformation or
 * updateFrame, which change the shared transform in place and fire the old and new values.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.data.decorators.Transformer;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DrawingAreaListeningTransformer implements Transformer, PropertyChangeListener {

	private Transformer.TransformerListener listener = null;
	private DrawingArea drawingArea;
	private Transform trf = new Transform();

	public DrawingAreaListeningTransformer(DrawingArea drawingArea) {
		this.drawingArea = drawingArea;

		final Transformation datrf = this.drawingArea.getTransformation();
		FrameRect frame = this.drawingArea.getFrame();
		float sc = frame.getDiagonalLength();
		final Vector3f scale = new Vector3f(sc, sc, sc);
		trf = new Transform(datrf.getPosition(), datrf.getRotation(), scale);

		this.drawingArea.addPropertyChangeListener("transformation", this);
		this.drawingArea.addPropertyChangeListener("frame", this);

	}

	@Override
	public void connectChangeListener(TransformerListener l) {
		// Only one listener is held; connecting another replaces it.
		this.listener = l;
	}

	@Override
	public void disconnectChangeListener(TransformerListener l) {
		if (this.listener == l) {
			this.listener = null;
		}
	}

	private void fireChange(Transform oldValue, Transform newValue) {
		if (listener != null) {
			listener.hasChanged(oldValue, newValue);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() == this.drawingArea) {
			final String prop = evt.getPropertyName();
			if (prop.endsWith("transformation")) {
				Transformation t = (Transformation)evt.getNewValue();
				this.updateTransformation(t);
			} else if (prop.endsWith("frame")) {
				FrameRect fr = (FrameRect)evt.getNewValue();
				this.updateFrame(fr);
			}
		}
	}

	private void updateTransformation(Transformation t) {
		// Only fire a change if the transformation differs from the stored one
		if (!t.getRotation().equals(this.trf.getRotation())
			|| !t.getPosition().equals(this.trf.getTranslation())) {
			// The clone keeps the old state. trf itself is changed in place below, passed on as
			// the new value, and is the same object getCurrentValue returns.
			Transform old = this.trf.clone();
			this.trf.setTranslation(t.getPosition());
			this.trf.setRotation(t.getRotation());
			this.fireChange(old, this.trf);
		}
	}

	private void updateFrame(FrameRect fr) {
		// A diagonal length of 5 gives scale (5, 5, 5); an event that leaves the diagonal
		// unchanged fires nothing.
		float sc = fr.getDiagonalLength();
		final Vector3f scale = new Vector3f(sc, sc, sc);
		if (!this.trf.getScale().equals(scale)) {
			Transform old = this.trf.clone();
			this.trf.setScale(scale);
			this.fireChange(old, this.trf);
		}

	}

	@Override
	public Transform getCurrentValue() {
		return this.trf;
	}
}
