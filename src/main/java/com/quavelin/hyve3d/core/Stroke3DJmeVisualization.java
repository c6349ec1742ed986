/*
 * Draws one stroke in the jME scene graph and keeps the drawing in step with the stroke's data.
 * The constructor builds three nested nodes, creates three renderings of the stroke (a line strip,
 * a triangle pipe mesh and a rectangle tube mesh) and attaches only the one that matches the ink
 * style. It then registers as the stroke's observer and draws the points that already exist. Later
 * notifications about points, selection, position, rotation and pivot each become a Callable. The
 * Callable runs at once on the render thread and is otherwise handed to the renderer's queue, so
 * scene nodes are only changed from the render thread.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.core.jme3.Jme3HisClientRenderer;
import com.quavelin.hyve3d.geometry.Line;
import com.quavelin.hyve3d.geometry.StrokePipeMesh;
import com.quavelin.hyve3d.geometry.StrokeRectangleTubeMesh;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.shape.Sphere;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

public class Stroke3DJmeVisualization implements Stroke3DDataObserver {
	
	 /**
	  * Outer node of the hierarchy rootNode -> rotationPivotNode -> rotationBackPivotNode ->
	  * stroke geometry. onPositionChanged moves this node to the stroke's position.
	  */
	 Node rootNode = new Node("Stroke " + this.hashCode());
	 /**
	  * Carries the stroke's rotation, and is shifted by +pivot so that the rotation turns about
	  * the pivot instead of the stroke-space origin.
	  */
	 Node rotationPivotNode = new Node("rotationPivotNode " + this.hashCode());
	 /**
	  * Shifted by -pivot to undo the pivot shift of its parent. With pivot (1,0,0), the
	  * stroke-space point (1,0,0) sits at the parent's origin and stays fixed while the parent
	  * rotates.
	  */
	 Node rotationBackPivotNode = new Node("rotationBackPivotNode " + this.hashCode());
	
	 private Stroke3D stroke;
	 private Jme3HisClientRenderer renderer;
	 ColorRGBA color = ColorRGBA.Yellow;
	 ColorRGBA selectedcolor = ColorRGBA.Magenta;
	 Material mat;
	 Line strokeLine;
	 private StrokePipeMesh strokeMesh;
	 private StrokeRectangleTubeMesh strokeRectangleTubeMesh;
	 /**
	  * Positions drawn so far, in drawing order. The whole list is fed to the line strip on each
	  * new point.
	  */
	 List<Vector3f> points = new ArrayList<Vector3f>();
	 float thickness = 1f;
	 float thicknessVisualizationFactor = 1f;
	 AssetManager assetManager;
	private boolean paintedFirstTime;
	/**
	 * Index of the last point that addPoint drew; -1 means none yet. Both paintKnownPoints and
	 * addPoint rely on it to skip points already drawn.
	 */
	private int lastAddedPointIndex = -1;
	private boolean debug = false;

	private Geometry strokeLineGeometry;


	public Node getRootNode() {
		return rootNode;
	}


	private StrokeInk.StrokeStyle style = StrokeInk.StrokeStyle.TriangleStrokeTube;
	

	public Stroke3DJmeVisualization(AssetManager assetManager, Stroke3D s3d, Jme3HisClientRenderer jmeRenderer) {
		this.renderer = jmeRenderer;
		this.stroke = s3d;
		this.assetManager = assetManager;
		this.thickness = s3d.getInk().getThickness();
		this.color = s3d.getInk().getColor();
		 
		// Shared by the line geometry; onSelectedStateChanged changes its color, so the line
		// recolors without a new material.
		mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		mat.setColor("Color", color);
		
		rootNode.attachChild(rotationPivotNode);
		rotationPivotNode.attachChild(rotationBackPivotNode);

		if(debug){
			float size1 = 0.2f;
			float size2 = 0.5f;
			float size3 = 1.0f;
			rootNode.attachChild(createCoordinateAxes(Vector3f.ZERO, new Vector3f(size1, size1, size1), ColorRGBA.Red));
			rotationPivotNode.attachChild(createCoordinateAxes(Vector3f.ZERO, new Vector3f(size2, size2, size2), ColorRGBA.Green));
			rotationBackPivotNode.attachChild(createCoordinateAxes(Vector3f.ZERO, new Vector3f(size3, size3, size3), ColorRGBA.Blue));
		}
		strokeLine = new Line (Mesh.Mode.LineStrip, points.toArray(new Vector3f[1]));
		// thicknessVisualizationFactor is 1, so the line width equals the ink thickness.
		strokeLine.setLineWidth(thickness * thicknessVisualizationFactor);
		strokeLineGeometry = new Geometry("Stroke", strokeLine);
		strokeLineGeometry.setMaterial(mat);
		strokeMesh = new StrokePipeMesh (assetManager, s3d.getInk());
		strokeRectangleTubeMesh = new StrokeRectangleTubeMesh (assetManager, s3d.getInk());

		this.style = s3d.getInk().getStyle();

		// Only after all three renderings exist can the style switch attach or detach them.
		showOrHideStrokeVisualizationsDependingOnCurrentStyle();

		// Registers before painting the points already present; addPoint drops any point whose
		// index is not above the last one drawn.
		s3d.registerDataObserver(this);
		paintKnownPoints();
	}


	protected Geometry putShape(Mesh shape, ColorRGBA color) {
		Geometry g = new Geometry("coordinate axis", shape);
		Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		mat.getAdditionalRenderState().setWireframe(true);
		mat.setColor("Color", color);
		g.setMaterial(mat);
		return g;
	}
	

	protected Node createCoordinateAxes(Vector3f pos, Vector3f sizeEachDimension, ColorRGBA dotcolor) {
		Node node = new Node("axes");
		Arrow arrow = new Arrow(new Vector3f(sizeEachDimension.x, 0, 0));
		arrow.setLineWidth(2);
		Geometry g = putShape(arrow, ColorRGBA.Red);
		g.setLocalTranslation(pos);
		node.attachChild(g);

		arrow = new Arrow(new Vector3f(0, sizeEachDimension.y, 0));
		arrow.setLineWidth(2);
		g = putShape(arrow, ColorRGBA.Green);
		g.setLocalTranslation(pos);
		node.attachChild(g);

		arrow = new Arrow(new Vector3f(0, 0, sizeEachDimension.z));
		arrow.setLineWidth(2);
		g = putShape(arrow, ColorRGBA.Blue);
		g.setLocalTranslation(pos);
		node.attachChild(g);
		
		Sphere dot = new Sphere(16, 16, 0.05f);
		g = putShape(dot, dotcolor);
		node.attachChild(g);

		return node;
	}
	

	/**
	 * Later calls do nothing. The one call that runs draws only points with an index above
	 * lastAddedPointIndex, so points the constructor already drew are not drawn twice.
	 */
	public void paintFirstTimeOrDoNothing(){
		if(!paintedFirstTime){
			paintedFirstTime = true;
			paintKnownPoints();
		}
	}
	
	private void paintKnownPoints() {		
		// Works on a copy of the stroke's point list so the loop reads a fixed size. For example,
		// with lastAddedPointIndex 2 and five points, only indices 3 and 4 are added.
		List<Stroke3DPoint> strokepoints = new ArrayList<Stroke3DPoint>(stroke.getPointsInSceneCoordinates());
		for(int i = lastAddedPointIndex + 1; i < strokepoints.size(); i ++) {
			Stroke3DPoint sp = strokepoints.get(i);			
				try{
					addPoint(i, sp);
				}
				catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}
		}
	}


	/**
	 * Points must arrive in non-decreasing index order; a lower index is logged and dropped, while
	 * an equal index is already drawn and is dropped silently.
	 */
	private void addPoint(int pointindex, Stroke3DPoint sp) {
		// A repeated notification for the point just drawn ends here without a log entry.
		if(pointindex == lastAddedPointIndex){
			return;
		}
		if(pointindex < lastAddedPointIndex){
			Logger.getAnonymousLogger().severe(String.format("Added Point with lower index then " +
					"expected: pointindex=%d lastAddedPointIndex=%d.", pointindex, lastAddedPointIndex));
			return;
		}
		else{
			lastAddedPointIndex = pointindex;
			Vector3f pos = sp.position;
			// A point with no pressure yields 0 here; see StylusPressure.getNormalizedValue.
			float normalizedPressure = sp.pressure.getNormalizedValue();
			points.add(pos);	
			// The line strip is rebuilt from every point, while the two meshes below take only the
			// new point.
			strokeLine.feed(points.toArray(new Vector3f[points.size()]));
			strokeMesh.addStrokePoint(pos, normalizedPressure);
			strokeRectangleTubeMesh.addStrokePoint(pointindex, sp);
			
			// Refreshes transforms and bounds so the grown geometry is culled and picked with its
			// new size.
			rootNode.updateGeometricState();
			rootNode.updateModelBound();
		}
	}

	/**
	 * For each of the three styles, exactly one rendering ends up under rotationBackPivotNode, so
	 * switching styles never shows two at once.
	 */
	private void showOrHideStrokeVisualizationsDependingOnCurrentStyle() {
		switch (style) {
		case Line:
			rotationBackPivotNode.detachChild(strokeMesh);
			rotationBackPivotNode.attachChild(strokeLineGeometry);
			rotationBackPivotNode.detachChild(strokeRectangleTubeMesh);
			break;
		case TriangleStrokeTube:
			rotationBackPivotNode.attachChild(strokeMesh);
			rotationBackPivotNode.detachChild(strokeLineGeometry);
			rotationBackPivotNode.detachChild(strokeRectangleTubeMesh);
			break;
		case RectangleStrokeTube:
			rotationBackPivotNode.attachChild(strokeRectangleTubeMesh);
			rotationBackPivotNode.detachChild(strokeMesh);
			rotationBackPivotNode.detachChild(strokeLineGeometry);
			break;

		default:
			break;
		}
	}


	public void setStyle(StrokeInk.StrokeStyle newStyle) {
		// An unchanged style leaves the scene graph untouched.
		if(!this.style.equals(newStyle)){
			this.style = newStyle;
			showOrHideStrokeVisualizationsDependingOnCurrentStyle();
		}
	}
	
	public Spatial getStrokeRootNode(){
		return rootNode;
	}

	/**
	 * The end of a stroke needs no scene change here; points already arrive one at a time through
	 * onPointAdded.
	 */
	@Override
	public void onLastPointWasAdded(final Stroke3D stroke) {
		
	}

	@Override
	public void onPointAdded(final Stroke3D stroke, final int pointIndex) {
		
		// Reads the point when the Callable runs, not when the notification arrives; addPoint then
		// drops it if its index was already drawn.
		Callable<Object> c = new Callable<Object>(){
			@Override
			public Object call() {
				Stroke3DPoint p = stroke.getStrokePoint(pointIndex);
				addPoint(pointIndex, p);
				return this;
			}
		};
		// The same dispatch is used by every callback below: run directly on the render thread,
		// otherwise queue for it.
		if (!renderer.isThreadEqualToRenderThread(Thread.currentThread())) {
			renderer.enqueue(c);
		} else {
			try {
				c.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onSelectedStateChanged(final Stroke3D stroke) {
		
		Callable<Object> c = new Callable<Object>(){
			public Object call(){
				boolean isSelected = stroke.isSelected();
				// Selected strokes turn magenta; unselected ones return to the ink color taken in
				// the constructor. All three renderings are recolored, so a later style switch
				// keeps the color.
				ColorRGBA c = color;
				if(isSelected){
					c = selectedcolor;
				}else{
					c = color;
				}
				mat.setColor("Color", c);
				strokeRectangleTubeMesh.setColor(c);
				strokeMesh.setColor(c);
			return this;
			}
		};
		if (!renderer.isThreadEqualToRenderThread(Thread.currentThread())) {
			renderer.enqueue(c);
		} else {
			try {
				c.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	@Override
	public void onPositionChanged(Stroke3D stroke) {

		// Reads the position when the Callable runs, so a queued update applies the latest
		// position.
		Callable<Object> c = new Callable<Object>(){
			@Override
			public Object call() {
				Vector3f p = stroke.getPosition();
				rootNode.setLocalTranslation(p);
				return this;
			}
		};
		if (!renderer.isThreadEqualToRenderThread(Thread.currentThread())) {
			renderer.enqueue(c);
		} else {
			try {
				c.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	@Override
	public void onRotationChanged(Stroke3D stroke3d) {

		// Sets only the rotation of the pivot node; where the pivot lies is set by onPivotChanged.
		Callable<Object> c = new Callable<Object>(){
			@Override
			public Object call() {
				Quaternion r = stroke.getRotation();
				rotationPivotNode.setLocalRotation(r);
				return this;
			}
		};
		if (!renderer.isThreadEqualToRenderThread(Thread.currentThread())) {
			renderer.enqueue(c);
		} else {
			try {
				c.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void onPivotChanged(Stroke3D stroke3d) {
		// The pivot is read on the calling thread, before queueing, so the queued Callable applies
		// the value from the time of this notification.
		final Vector3f p = stroke.getPivotInStrokeSpace();

		Callable<Object> c = new Callable<Object>(){
			@Override
			public Object call() {
				System.out.println(String.format(this.getClass().getSimpleName() + ".onPivotChanged p=%s ", p));				
				rotationPivotNode.setLocalTranslation(p);
				// The back pivot gets the opposite offset, so at zero rotation the two
				// translations cancel and the stroke stays where it was drawn.
				rotationBackPivotNode.setLocalTranslation(p.negate());
				return this;
			}
		};
		if (!renderer.isThreadEqualToRenderThread(Thread.currentThread())) {
			System.out.println(String.format("enqueuing ... " + this.getClass().getSimpleName() + ".onPivotChanged p=%s ", p));
			renderer.enqueue(c);
		} else {
			try {
				c.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
}
