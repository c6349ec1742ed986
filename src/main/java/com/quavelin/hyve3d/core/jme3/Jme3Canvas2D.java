/*
 * Places a flat drawing plane in the 3D scene and flattens 3D strokes onto it. Its pose is an
 * origin, a plane orientation, and camera-rig and compass-heading rotations. alignTo copies all of
 * these from a DrawingArea on the render thread, rebuilds the plane quad for the area's FrameRect,
 * then calls update to push the pose onto rootNode and nativePlaneNode. calculateProjectedStrokes
 * inverts the same pose to turn each visible 3D stroke into a 2D stroke in FrameRect coordinates,
 * and build creates the translucent plane geometry and its helper axes.
 */
package com.quavelin.hyve3d.core.jme3;

import com.quavelin.hyve3d.constants.SpecialUUIDs;
import com.quavelin.hyve3d.core.DrawingArea;
import com.quavelin.hyve3d.core.DrawingAreaTransformation;
import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.His2DCanvas;
import com.quavelin.hyve3d.core.His3DCanvas;
import com.quavelin.hyve3d.core.Stroke2D;
import com.quavelin.hyve3d.core.Stroke3D;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Matrix4f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class Jme3Canvas2D extends Jme3SceneObject implements His2DCanvas {

	private Vector3f originPosition = new Vector3f();

	private Quaternion orientation = new Quaternion();

	private List<Stroke2D> strokes = new ArrayList<Stroke2D>();

	private FrameRect frameRect = new FrameRect();

	private Node nativePlaneNode = new Node("nativeplane");

	public Jme3Canvas2D(AssetManager assetManager, Jme3HisClientRenderer jmeApp, Thread renderThread) {
		super(assetManager, jmeApp, renderThread);
		rootNode.setName(Jme3Canvas2D.class.getSimpleName() + " rootnode");
	}

	/**
	 * Keeps the caller's vector rather than a copy, so later changes to it also move the canvas.
	 */
	@Override
	public void setOriginPosition(Vector3f pos) {
		originPosition = pos;
	}

	@Override
	public void setOrientation(Quaternion rot) {
		orientation = rot;
	}

	@Override
	public Vector3f getOriginPosition() {
		return originPosition;
	}

	@Override
	public Quaternion getOrientation() {
		return orientation;
	}

	/**
	 * Takes the local z axis from orientation alone, without the rig and compass rotations; the y
	 * axis in getInCanvasUpDirection is derived the same way.
	 */
	@Override
	public Vector3f getNormal() {
		Vector3f[] axis = new Vector3f[3];
		orientation.toAxes(axis);
		Vector3f normal = axis[2];
		normal.normalize();
		return normal;
	}

	@Override
	public Vector3f getInCanvasUpDirection() {
		Vector3f[] axis = new Vector3f[3];
		orientation.toAxes(axis);
		Vector3f up = axis[1];
		up.normalize();
		return up;
	}

	@Override
	public void addStroke(Stroke2D stroke) {
		strokes.add(stroke);
	}

	/**
	 * Returns the live list, so callers that add to or clear it change this canvas's strokes.
	 */
	@Override
	public List<Stroke2D> getAllStrokes() {
		return strokes;
	}

	// Rotation by 90 degrees around z between the FrameRect (width & height swapped) and the drawing area
	Quaternion rotationBetweenFrameRectAndDrawingArea = new Quaternion(new float[] { 0, 0, FastMath.HALF_PI });

	/**
	 * Both stay identity until alignTo copies them from a DrawingAreaTransformation, and both feed
	 * update and the projection.
	 */
	private Quaternion camRigRotation = new Quaternion();
	private Quaternion compassHeadingRotation = new Quaternion();

	/**
	 * Builds a fresh list with one Stroke2D per visible stroke of the given canvas, empty when
	 * none are visible. Each result gets a new random id, so projecting twice yields strokes with
	 * different ids.
	 */
	@Override
	public List<Stroke2D> calculateProjectedStrokes(His3DCanvas canvas) {
		List<Stroke2D> projectedStrokes = new ArrayList<Stroke2D>();

		Matrix4f transformationMatrix = new Matrix4f();
		// Orientation of the projection plane in the world: camera rig, compass heading and plane orientation combined
		Quaternion rotationOfProjectionPlane = camRigRotation.mult(compassHeadingRotation).mult(orientation);
		rotationOfProjectionPlane.toRotationMatrix(transformationMatrix);

		// this set translation to the matrix:
		transformationMatrix.setTranslation(originPosition);

		// The inverse maps a world point into plane-local coordinates, where z is the distance
		// from the plane; dropping z below makes the projection orthogonal.
		Matrix4f projectionMatrix = transformationMatrix.invert();

		Set<Stroke3D> strokes3D = canvas.getAllVisibleStrokes();
		for (Stroke3D s3d : strokes3D) {
			Stroke2D projectedStroke2D = new Stroke2D();

			projectedStroke2D.observeStatusOf(s3d);

			// Use the ink of the 3D stroke if needed
			boolean useOriginalInk = false;
			// Strokes that ask to keep their ink get a copy of it; all others get the default
			// projection ink.
			if (useOriginalInk || s3d.keepInkInProjection()) {
				// Ink uses a color object instance, so make sure to copy the ink instance
				StrokeInk ink = StrokeInk.createCopyOf(s3d.getInk());
				projectedStroke2D.setInk(ink);
			} else {
				projectedStroke2D.setInk(StrokeInk.createDefaultProjectionInk());
			}

			// Assign random stroke id, otherwise stroke cannot be erased
			projectedStroke2D.setStrokeId(StrokeId.random());

			{
				// Get stroke 3D points
				List<Stroke3DPoint> points3d = s3d.getPointsInSceneCoordinates();

				List<Vector2f> points2d = new ArrayList<Vector2f>();

				// Project it
				for (Stroke3DPoint p3 : points3d) {
					Vector3f p3Projected = projectionMatrix.mult(p3.position);
					// The 90 degree turn about z followed by negating x and y maps plane-local (x,
					// y) to (y, -x); for example local (1, 0) becomes (0, -1) and local (0, 1)
					// becomes (1, 0).
					Vector3f p3ProjectedInFrameRect = rotationBetweenFrameRectAndDrawingArea.mult(p3Projected);
					points2d.add(new Vector2f(-p3ProjectedInFrameRect.x, -p3ProjectedInFrameRect.y));
				}

				if (s3d.getStrokeId() != null && !s3d.getStrokeId().getUUID().equals(SpecialUUIDs.xAxisStroke)
						&& !s3d.getStrokeId().getUUID().equals(SpecialUUIDs.yAxisStroke)
						&& s3d.getStrokeId().getUUID().equals(SpecialUUIDs.zAxisStroke)) {
				} else {
				}

				projectedStroke2D.addPoints(points2d);
			}

			projectedStrokes.add(projectedStroke2D);
		}

		return projectedStrokes;
	}

	@Override
	public void alignTo(final DrawingArea da) {
		// Do this only when called from another thread
		if (!Thread.currentThread().equals(renderThread)) {
			// Off the render thread, a task that re-enters alignTo is queued and this call returns
			// at once, so the new pose takes effect later on the render thread, where jME expects
			// scene changes.
			jmeRenderer.enqueue(new Callable<Object>() {
				@Override
				public Object call() {
					alignTo(da);
					return this;
				}
			});
			return;
		}

		DrawingAreaTransformation t = da.getTransformation();
		orientation = t.getRotation().clone();
		originPosition = t.getTranslation().clone();
		frameRect = t.getFrameRect();
		// The mesh is rebuilt before update so that a new FrameRect size takes effect.
		createPlane(frameRect);

		camRigRotation = t.getCamRigRotation().clone();
		compassHeadingRotation = t.getCompassHeadingRotation().clone();
		update();
	}

	@Override
	public void update() {
		// We do not want to translate the nativePlaneNode because the root Node is already translated.
		nativePlaneNode.setLocalRotation(orientation);

		// The rig rotation is applied before the compass rotation, the same order used in
		// calculateProjectedStrokes, where orientation follows them.
		rootNode.setLocalTranslation(originPosition);
		rootNode.setLocalRotation(camRigRotation.mult(compassHeadingRotation));
	}

	@Override
	public void processStroke2DTransmissionPart(Stroke2DTransmissionPartMessage message) {
	}

	@Override
	public void processStroke2DTransmissionPart(DrawingArea drawingArea,
			Stroke2DTransmissionPartMessage message) {
		drawingArea.processStroke2DTransmissionPart(message);
	}

	public void build() {
		boolean show = false;
		Material matTransparentDrawAreaUnShaded = new Material(assetManager,
				"Common/MatDefs/Misc/Unshaded.j3md");
		float r = 0.4f;
		float g = 1.0f;
		float b = 0.4f;
		float a = 0.2f;
		matTransparentDrawAreaUnShaded.setColor("Color", new ColorRGBA(r, g, b, a));
		// With alpha blending and culling off, the plane is a translucent sheet seen from both
		// sides; the Transparent bucket lets jME sort it with other blended geometry.
		matTransparentDrawAreaUnShaded.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
		matTransparentDrawAreaUnShaded.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);

		// nativePlaneGeometry is created inside createPlane, so this call must come before the
		// geometry is configured below.
		createPlane(frameRect);
		nativePlaneGeometry.setQueueBucket(RenderQueue.Bucket.Transparent);
		nativePlaneGeometry.setMaterial(matTransparentDrawAreaUnShaded);
		nativePlaneNode.attachChild(nativePlaneGeometry);

		// nativePlaneNode and the two-unit axes reach rootNode only when show is true; the
		// one-unit axes are always attached to nativePlaneNode.
		if (show) {
			rootNode.attachChild(nativePlaneNode);
		}

		float ArrowLength;

		ArrowLength = 2;
		if (show) {
			rootNode.attachChild(createCoordinateAxes(new Vector3f(), new Vector3f(ArrowLength,
					ArrowLength, ArrowLength)));
		}

		ArrowLength = 1;
		nativePlaneNode.attachChild(createCoordinateAxes(new Vector3f(), new Vector3f(ArrowLength,
				ArrowLength, ArrowLength)));
	}

	private Geometry nativePlaneGeometry;

	/**
	 * For example, a FrameRect 4 wide and 2 high gives a quad 2 wide and 4 high, shifted by (-1,
	 * -2) so it spans -1..1 in x and -2..2 in y.
	 */
	private void createPlane(FrameRect r) {
		float scale = 1.0f;
		// width & height are swapped
		float planeHeight = r.getWidth() * scale;
		float planeWidth = r.getHeight() * scale;
		Mesh plane = new Quad(planeWidth, planeHeight);
		// Later calls only swap the mesh, so the geometry keeps its material, bucket and parent
		// node.
		if (nativePlaneGeometry == null) {
			nativePlaneGeometry = new Geometry("planequad", plane);
		} else {
			nativePlaneGeometry.setMesh(plane);
		}
		// centers the quad on the node origin
		nativePlaneGeometry.setLocalTranslation(planeWidth * -0.5f, planeHeight * -0.5f, 0.0f);
	}
}
