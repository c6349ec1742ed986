package com.quavelin.hyve3d.geometry;

import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;
import com.jme3.util.BufferUtils;

import java.nio.FloatBuffer;

/**
 * Vertices lie on a circle of the given radius at z = 0. The first vertex is at start and the last
 * is at end.
 */
public class Arc extends Mesh {

    /**
     * Creates an arc line strip in the xy plane around the origin.
     *
     * @param samples
     *            the samples along the arc.
     * @param radius
     *            the radius of the arc to create.
     * @param start
     *            the start angle in radians.
     * @param end
     *            the end angle in radians.
     */
    public Arc(final int samples, final float radius, final float start, final float end) {
        final FloatBuffer vertexBuf = createBuffer(samples, radius, start, end);

        this.setBuffer(VertexBuffer.Type.Position, 3, vertexBuf);

        // LineStrip joins only consecutive vertices. A closed circle needs end = start + 2*PI, so
        // the last vertex lands on the first.
        this.setMode(Mode.LineStrip);
        this.updateBound();
        this.updateCounts();
    }

    private FloatBuffer createBuffer(final int sample, final float radius, final float start, final float end) {

        final FloatBuffer buf = BufferUtils.createVector3Buffer(sample);

        buf.rewind();

        final float arc = end - start;

        for (int i = 0; i < sample; i++) {
            // Steps by arc / (sample - 1). Example: 5 samples over 0..PI land every PI/4. At least
            // two samples are needed, because one sample divides by zero.
            final float theta = start + arc / (sample - 1) * i;
            final float x = (float) (Math.cos(theta) * radius);
            final float y = (float) (Math.sin(theta) * radius);

            buf.put(x).put(y).put(0);

        }
        return buf;
    }
}
