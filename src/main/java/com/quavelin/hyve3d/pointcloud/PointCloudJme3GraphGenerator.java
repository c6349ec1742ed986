/*
 * Declares ways to build a jME3 scene Node that shows a point cloud. Each overload takes the
 * vertices in a different form: flattened floats, Vector3f arrays, collections or FloatBuffers.
 * Each can optionally take matching colors, and each may throw any exception.
 */
package com.quavelin.hyve3d.pointcloud;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.nio.FloatBuffer;
import java.util.Collection;

public interface PointCloudJme3GraphGenerator {

	
	public Node generatePointCloudGraph(float[] flattenVertices) throws Exception;
	public Node generatePointCloudGraph(float[] flattenVertices, float[] flattenColors) throws Exception;
	public Node generatePointCloudGraph(Vector3f[] flattenVertices) throws Exception;
	public Node generatePointCloudGraph(Vector3f[] flattenVertices, ColorRGBA[] flattenColors) throws Exception;
	public Node generatePointCloudGraph(Collection<Vector3f> flattenVertices) throws Exception;
	public Node generatePointCloudGraph(Collection<Vector3f> flattenVertices, Collection<ColorRGBA> flattenColors) throws Exception;
	public Node generatePointCloudGraph(FloatBuffer flattenVertices) throws Exception;
	public Node generatePointCloudGraph(FloatBuffer flattenVertices, FloatBuffer flattenColors) throws Exception;

	
}
