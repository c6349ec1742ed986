package com.quavelin.hyve3d.pointcloud;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.nio.FloatBuffer;
import java.util.Collection;

/**
 * Brings every input form of PointCloudJme3GraphGenerator down to flattened float arrays
 * (x,y,z per point; r,g,b,a per point), which subclasses turn into the scene graph. The forms
 * without colours give white points.
 */
public abstract class AbstractPointCloudGraphGenerator implements PointCloudJme3GraphGenerator {

	@Override
	public Node generatePointCloudGraph(float[] flattenVertices) throws Exception {
		return generatePointCloudGraph(flattenVertices, white(flattenVertices.length / 3));
	}

	@Override
	public Node generatePointCloudGraph(Vector3f[] flattenVertices) throws Exception {
		return generatePointCloudGraph(flatten(flattenVertices));
	}

	@Override
	public Node generatePointCloudGraph(Vector3f[] flattenVertices, ColorRGBA[] flattenColors) throws Exception {
		return generatePointCloudGraph(flatten(flattenVertices), flatten(flattenColors));
	}

	@Override
	public Node generatePointCloudGraph(Collection<Vector3f> flattenVertices) throws Exception {
		return generatePointCloudGraph(flattenVertices.toArray(new Vector3f[0]));
	}

	@Override
	public Node generatePointCloudGraph(Collection<Vector3f> flattenVertices, Collection<ColorRGBA> flattenColors) throws Exception {
		return generatePointCloudGraph(flattenVertices.toArray(new Vector3f[0]), flattenColors.toArray(new ColorRGBA[0]));
	}

	@Override
	public Node generatePointCloudGraph(FloatBuffer flattenVertices) throws Exception {
		return generatePointCloudGraph(toArray(flattenVertices));
	}

	@Override
	public Node generatePointCloudGraph(FloatBuffer flattenVertices, FloatBuffer flattenColors) throws Exception {
		return generatePointCloudGraph(toArray(flattenVertices), toArray(flattenColors));
	}

	protected static float[] white(int numPoints) {
		float[] colors = new float[numPoints * 4];
		java.util.Arrays.fill(colors, 1f);
		return colors;
	}

	private static float[] flatten(Vector3f[] vertices) {
		float[] f = new float[vertices.length * 3];
		for (int i = 0; i < vertices.length; i++) {
			f[i * 3] = vertices[i].x;
			f[i * 3 + 1] = vertices[i].y;
			f[i * 3 + 2] = vertices[i].z;
		}
		return f;
	}

	private static float[] flatten(ColorRGBA[] colors) {
		float[] f = new float[colors.length * 4];
		for (int i = 0; i < colors.length; i++) {
			f[i * 4] = colors[i].r;
			f[i * 4 + 1] = colors[i].g;
			f[i * 4 + 2] = colors[i].b;
			f[i * 4 + 3] = colors[i].a;
		}
		return f;
	}

	/**
	 * The buffer's remaining values; its position is left unchanged.
	 */
	private static float[] toArray(FloatBuffer buffer) {
		FloatBuffer b = buffer.duplicate();
		float[] f = new float[b.remaining()];
		b.get(f);
		return f;
	}
}
