package com.quavelin.hyve3d.geometry;

import com.jme3.math.Vector3f;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;
import com.jme3.util.BufferUtils;

import java.nio.FloatBuffer;

public class Line extends Mesh {

    /**
     * Create a three dimensional line in the scene
     *
     * @param start
     *            First point
     * @param end
     *            Last point
     */
    public Line(final Vector3f start, final Vector3f end) {
        // Two points in a line strip give exactly one segment.
        this(Mode.LineStrip, new Vector3f[] { start, end });
    }

    /**
     * Create a three dimensional line with several points
     *
     * @param mode
     *            modus how the points of a line are drawn
     * @param points
     *            the points of the line
     */
    public Line(final Mode mode, final Vector3f[] points) {
        this.setMode(mode);

        feed(points);
    }

    /**
     * Put data in a line
     *
     * @param points
     *            Array of vectors
     */
    public void feed(final Vector3f[] points) {
        final FloatBuffer data = BufferUtils.createFloatBuffer(points);
        final VertexBuffer vpb = new VertexBuffer(VertexBuffer.Type.Position);
        // Uses Dynamic because feed may replace the positions many times.
        vpb.setupData(VertexBuffer.Usage.Dynamic, 3, VertexBuffer.Format.Float, data);

        // Mesh.setBuffer rejects a buffer type that is already set, so the old position buffer is
        // removed first.
        this.clearBuffer(VertexBuffer.Type.Position);
        this.setBuffer(vpb);
        this.updateBound();
        this.updateCounts();
    }
}
