package com.quavelin.hyve3d.pointcloud;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.VertexBuffer;
import com.jme3.util.BufferUtils;

import java.util.Arrays;

/**
 * Draws a point cloud as it is: one mesh in point mode, one vertex per point, coloured per vertex
 * with the unshaded material (no lighting, no texture).
 */
public class RawPointCloudGraphGenerator extends AbstractPointCloudGraphGenerator {

	/**
	 * Size of each point in pixels.
	 */
	private static final float POINT_SIZE = 2f;

	private final AssetManager assetManager;

	public RawPointCloudGraphGenerator(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	/**
	 * The number of points is flattenVertices.length / 3. Colours are r,g,b,a per point; when
	 * flattenColors holds fewer quadruples the remaining points are white, and extra entries are
	 * ignored. Runs off the render thread: the node is not yet attached anywhere.
	 */
	@Override
	public Node generatePointCloudGraph(float[] flattenVertices, float[] flattenColors) throws Exception {
		int numPoints = flattenVertices.length / 3;
		float[] positions = flattenVertices.length == numPoints * 3 ? flattenVertices : Arrays.copyOf(flattenVertices, numPoints * 3);
		float[] colors;
		if (flattenColors == null) {
			colors = white(numPoints);
		} else if (flattenColors.length == numPoints * 4) {
			colors = flattenColors;
		} else {
			colors = white(numPoints);
			System.arraycopy(flattenColors, 0, colors, 0, Math.min(flattenColors.length / 4 * 4, colors.length));
		}

		Mesh mesh = new Mesh();
		mesh.setMode(Mesh.Mode.Points);
		mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(positions));
		mesh.setBuffer(VertexBuffer.Type.Color, 4, BufferUtils.createFloatBuffer(colors));
		mesh.updateBound();
		mesh.setStatic();

		Material material = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		material.setBoolean("VertexColor", true);
		material.setFloat("PointSize", POINT_SIZE);

		Geometry geometry = new Geometry("PointCloud (" + numPoints + " points)", mesh);
		geometry.setMaterial(material);

		Node node = new Node("PointCloud");
		node.attachChild(geometry);
		return node;
	}
}
