/*
 * Deprecated brailer that tracks a core drawing area's transformation object through a value
 * observer. The constructor takes the pose from that object and registers itself. Each hasChanged
 * call then copies translation, world rotation and frame size into the brailer.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.hyve3d.core.DrawingArea;
import com.quavelin.hyve3d.core.DrawingAreaTransformation;

@Deprecated
public class DrawingAreaRectangleBrailer_OLD extends RectangleBrailer implements DrawingAreaTransformation.DrawAreaTransformationValueObserver {

	private DrawingArea triggeringDrawingArea;
	private DrawingAreaTransformation observedDrawingAreaTransformation;

	public DrawingAreaRectangleBrailer_OLD(DrawingArea trigger) {
		this.triggeringDrawingArea = trigger;
		final DrawingAreaTransformation daTrf = this.triggeringDrawingArea.getTransformation();
		this.observedDrawingAreaTransformation = daTrf;
		this.setTransformation(new Brailer.BrailerTransformation(daTrf.getTranslation().clone(), daTrf.getWorldRotation().clone()));
		daTrf.addValueObserver(this);
	}

	@Override
	public void hasChanged(DrawingAreaTransformation daTrf) {
		// Width and height are first set here, because the constructor sets only the pose. A
		// notification from a transformation not equal to the one captured at construction throws
		// instead of updating.
		if (this.observedDrawingAreaTransformation.equals(daTrf)) {
			this.setTransformation(new Brailer.BrailerTransformation(daTrf.getTranslation().clone(), daTrf.getWorldRotation().clone()));
			this.setWidth(daTrf.getFrameRect().getWidth());
			this.setHeight(daTrf.getFrameRect().getHeight());
		} else {
			throw new RuntimeException("Observed DA-Transformation reference changed");
		}
	}
}
