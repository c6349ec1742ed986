/*
 * Supplies the parallax settings: the circle center is the position of the drawing-area origin,
 * and the rest are fixed at 0.25 degrees per second, a 7-degree arc, the Y axis as circle normal
 * and a 600 ms return.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.math.Vector3f;

public class ParallaxEffectParameters {

    private Transformation drawingAreaOriginTransformation;

    public ParallaxEffectParameters(
            Transformation drawingAreaOriginTransformation) {
        this.drawingAreaOriginTransformation = drawingAreaOriginTransformation;
    }

    public Vector3f getCenter() {
        return this.drawingAreaOriginTransformation.getPosition();
    }

    public float getDegreesPerSecond() {
        return 0.25f;
    }

    public float getCirclePartSizeInDegrees() {
        return 7f;
    }

    public Vector3f getCirclePlaneNormal() {
        return Vector3f.UNIT_Y;
    }

    public long getCancelDurationInMilliseconds() {
        return 600;
    }

}
