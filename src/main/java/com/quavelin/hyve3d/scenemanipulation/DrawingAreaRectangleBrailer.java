/*
 * Keeps a rectangle brailer in step with one drawing area. The constructor copies the area's
 * position, rotation, width and height and subscribes to its transformation and frame events.
 * propertyChange applies later events only when they come from that area, and destroy unsubscribes
 * from both.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.valueobjects.Transformation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Follows a drawing area's pose and frame size through its "transformation" and "frame" events.
 */
public class DrawingAreaRectangleBrailer extends RectangleBrailer implements PropertyChangeListener {

	private DrawingArea triggeringDrawingArea;

	public DrawingAreaRectangleBrailer(DrawingArea trigger) {
		this.triggeringDrawingArea = trigger;
		this.setTransformation(new Brailer.BrailerTransformation(
			this.triggeringDrawingArea.getTransformation().getPosition().clone(),
			this.triggeringDrawingArea.getTransformation().getRotation().clone()));
		this.setWidth(this.triggeringDrawingArea.getFrame().getWidth());
		this.setHeight(this.triggeringDrawingArea.getFrame().getHeight());
		this.triggeringDrawingArea.addPropertyChangeListener("transformation", this);
		this.triggeringDrawingArea.addPropertyChangeListener("frame", this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// A transformation event also re-reads width and height from the area's current frame, not
		// from the event, so pose and size are set together.
		if (pce.getPropertyName().endsWith("transformation")
			&& pce.getSource() == this.triggeringDrawingArea) {
			Transformation newT = (Transformation)pce.getNewValue();
			// Clones are stored so the brailer holds its own position and rotation objects, not
			// the ones carried by the event.
			this.setTransformation(new Brailer.BrailerTransformation(
				newT.getPosition().clone(),
				newT.getRotation().clone())
			);
			this.setWidth(this.triggeringDrawingArea.getFrame().getWidth());
			this.setHeight(this.triggeringDrawingArea.getFrame().getHeight());
		} else if (pce.getPropertyName().endsWith("frame") && pce.getSource() == this.triggeringDrawingArea) {
			this.setWidth(this.triggeringDrawingArea.getFrame().getWidth());
			this.setHeight(this.triggeringDrawingArea.getFrame().getHeight());
		}
	}

	/**
	 * After this the brailer keeps its last pose and size. Each event name was registered
	 * separately, so each is removed separately.
	 */
	public void destroy() {
		this.triggeringDrawingArea.removePropertyChangeListener("transformation", this);
		this.triggeringDrawingArea.removePropertyChangeListener("frame", this);
	}
}
