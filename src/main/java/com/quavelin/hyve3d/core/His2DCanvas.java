package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.List;

/**
 * Strokes stay Stroke2D throughout, even after projection onto a His3DCanvas.
 */
public interface His2DCanvas {
	Vector3f getOriginPosition();

	Quaternion getOrientation();

	void setOriginPosition(Vector3f originPosition);

	void setOrientation(Quaternion orientation);

	Vector3f getNormal();

	Vector3f getInCanvasUpDirection();

	void addStroke(Stroke2D stroke2d);

	List<Stroke2D> getAllStrokes();

	/**
	 * Projects all its 2D strokes onto a 3D canvas and returns the result as a list of strokes.
	 * 
	 * @param canvas3DToProjectOnto
	 *            the canvas to project the strokes onto
	 * @return a list of strokes representing the 2D strokes projected onto the 3D canvas.
	 */
	List<Stroke2D> calculateProjectedStrokes(His3DCanvas canvas3DToProjectOnto);
    
    void alignTo(DrawingArea drawingArea);

    /**
     * There are two overloads; this one also takes the DrawingArea.
     */
    void processStroke2DTransmissionPart(DrawingArea drawingArea, Stroke2DTransmissionPartMessage msg);
    
    void processStroke2DTransmissionPart(Stroke2DTransmissionPartMessage msg);

    void update();
	
}
