package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.animation.AnimatedValueSetter;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.GlobalSettings;
import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Line;
import com.jme3.scene.shape.Quad;

/**
 * Shows the drawing area as a four-bar frame with axes, two labels and a hidden translucent quad
 * under rootNode, plus satellite orientation axes under the parent node. Everything is built in
 * the constructor, and the setters assume build has already run.
 */
public class RotationCheckPlane  {


	private String labelText;
	
	protected BitmapText label;
	protected BitmapText label2;
	private Material matBottom;
	private Material matTop;
	private Material matLeft;
	private Material matRight;

	private Geometry frameTopMagenta;
	private Geometry frameBottomCyanNextToControls;
	private Geometry frameRightGreyNextToButton;
	private Geometry frameLeftYellowNextToCamera;

	private final float whitevalue = 0.4f;
	private float topDummyScale = 1f;
	/**
	 * add a transparent quad (plane) to the root node, with the given color,
	 * so that the user can work with the moved drawing area in front of some background
	 */
	private Geometry planeGeoFront;
	private Material matTransparentDrawAreaUnShaded;
	private Style style = Style.REGULAR;
	private Node coordinateAxes;

	/**
	 * use fading of the frame?
	 * TODO: complete - I wanted the frame to flash away after the rotation motion stops,
	 * but this would also need fading in if a new rotation motion is detected.
	 * The way I use the translucencySetter is quite messy - is there a way to reuse
	 * the same instance and apply the new parameters?
	 */
	private boolean useFading = false;
	

	/**
	 * we have multiple modes
	 */
	private enum Style {
		REGULAR,
		ACTIVE_SELECTION_PROCESS,
		MODIFY_SELECTION,
		PAUSED
	}
	private float thickness = 0.006f;
	/**
	 * z shift for quad. Negative lift is towards camera.
	 */
	private float zShiftForTransparentQuad = -0.8f*thickness;
	private ColorRGBA colorOfDrawingArea;

	/**
	 * Both labels always get the same text. Only PAUSED appends a suffix; every other style shows
	 * labelText as is. This needs label and label2, so it must not run before build creates them.
	 */
	protected void updateLabelText()
	{
		String txt = labelText;
		switch(style)
		{
		case PAUSED:
			txt += " - PAUSED";
			break;
		default:
			break;
		}
		label.setText(txt);
		label2.setText(txt);
	}

	/**
	 * While paused the frame is grey and the axes are hidden. Unpausing always returns to REGULAR,
	 * never to a selection style. This touches coordinateAxes and the four materials, so build
	 * must have run.
	 */
	protected void setPaused(boolean isPaused) {
		style = isPaused ? Style.PAUSED : Style.REGULAR;
		coordinateAxes.setCullHint(isPaused ? Spatial.CullHint.Always : Spatial.CullHint.Inherit);
		setMaterialColors();
		updateLabelText();
	}

	private ColorRGBA frameColor = ColorRGBA.Blue;
	private float touchdotRadius = 0.02f;
	private static final float defaultBorderSizeFactor = 0.2f;
	private static final float defaultCursorSizeFactor = 0.35f;
	private static final float defaultTransparency = 0.8f;
	/**
	 * with respect to thickness parameter!
	 */
	private float borderSizeFactor = defaultBorderSizeFactor;

	private float cursorSizeFactor = defaultCursorSizeFactor;
	
	private FrameRect frameRect = new FrameRect();
	private Transformation initialTransformation;
	private AssetManager assetManager;
	private Node parentNode;
	private AnimatedValueSetter translucencySetter;

	/**
	 * Node containing orientation axes, which together with the globe
	 * has an orientation as reported by the iPad, diluted
	 * by filter
	 */
	private Node satOrientationNode;
	
	/**
	 * satellite orientation axes,
	 * specified by the original orientation by the iPad
	 * (which is originally with respect to global space, where y axis points up
	 * and z axis specifies north(-ish)
	 * and x axis specifies east(-ish))
	 */
	private Spatial satOrientationAxes;
	
	/**
	 * corrected satellite orientation axes, now with respect to
	 * point of view (irrespective of their original orientation)
	 */
	private Spatial satOrientationAxesCorrected;
	/**
	 * allows the user to rotate the drawing area.
	 * Attach this to the node of the device that knows about the global
	 * orientation of the device.
	 */
	private Node rootNode;

	public Node getRootNode()
	{
		return rootNode;
	}
	/**
	 * Constructor
	 */
	public RotationCheckPlane(AssetManager assetManager, Node parentNode)
	{
		 // rootNode must exist before build, because build attaches everything to it. It is
		 // attached to the parent last, once its whole subtree is built.
		 this.parentNode = parentNode;
		this.assetManager = assetManager;
		// used to rotate all the other stuff attached to the drawing area
		this.rootNode = new Node(getClass().getSimpleName() + " (" + hashCode() + ") Root");
		
		// TODO: think about how to update the frame color
		frameColor = ColorRGBA.Red;
		
		// TODO: get drawing area dimensions
		frameRect = new FrameRect();
		
		// use label "Drawing Area (Empty)" or "(Image abc selected) or ...
		{
			// show this in the upper left corner? or somewhere else?
			// or just show "Drawing Area"?
			labelText = "test";
		}

		// create a transformation TODO: in the state it was last used (or default or ...)
		initialTransformation = new Transformation();
		
		build();

		parentNode.attachChild(rootNode);
	}

	/**
	 * a root node parented by this drawing area. Used to attach drawing area specific things (such
	 * as the images)
	 */
	private Node daRootNode;

	/**
	 * constructor part 2
	 */
	private void build()
	{
		
		
		
		{
			// shows the satellite rotation
			satOrientationNode = new Node("satOrientation");
			// These axes are attached to the parent rather than to rootNode, so they do not follow
			// the drawing area's rotation. The visibility setting is read only here, and later
			// changes to it have no effect.
			parentNode.attachChild(satOrientationNode);
			satOrientationNode.setCullHint(
					GlobalSettings.showSatelliteOrientationPhantomInDrawingArea.booleanValue() ? 
							com.jme3.scene.Spatial.CullHint.Inherit : com.jme3.scene.Spatial.CullHint.Always);
			satOrientationAxes = createSatelliteCoordinateAxes(new Vector3f(0,0,0), new Vector3f(0.3f,0.4f,0.5f),
					ColorRGBA.Cyan, 3f);
			satOrientationNode.attachChild(satOrientationAxes);
			satOrientationAxesCorrected = createSatelliteCoordinateAxes(new Vector3f(0,0,0), new Vector3f(0.3f,0.4f,0.5f),
					ColorRGBA.Magenta, 3f);
			satOrientationNode.attachChild(satOrientationAxesCorrected);
		}

		// creeate frame that visualizes the drawing area (tablet)
		{


			daRootNode = new Node("drawing area visualization node");
			getRootNode().attachChild(daRootNode);
			
			matBottom = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			matTop = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			matLeft = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			matRight = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			// The four materials have to exist before this call, which writes a color into each of
			// them.
			setMaterialColors();

			// Creates the four border geometries and planeGeoFront. The setMaterial calls below
			// and the quad setup rely on this running first.
			createOrUpdateFrameBorders();
			Material matdot = new Material(assetManager,"Common/MatDefs/Misc/Unshaded.j3md");
			matdot.setColor("Color",ColorRGBA.Blue);

			frameTopMagenta.setMaterial(matTop);
			frameBottomCyanNextToControls.setMaterial(matBottom);
			frameRightGreyNextToButton.setMaterial(matRight);
			frameLeftYellowNextToCamera.setMaterial(matLeft);

			daRootNode.attachChild(frameTopMagenta);
			daRootNode.attachChild(frameRightGreyNextToButton);
			daRootNode.attachChild(frameLeftYellowNextToCamera);
			daRootNode.attachChild(frameBottomCyanNextToControls);
			

			coordinateAxes = createMyCoordinateAxes(new Vector3f(0,0,0), new Vector3f(1,1,1));
			daRootNode.attachChild(coordinateAxes);
			/**
			 * create a transparent quad to show in front.
			 * Then, when the user clicks on the quad, then the touch dot is moving
			 * and its scale factor is manipulated
			 */
			{
				// create material
				{
					matTransparentDrawAreaUnShaded = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
					// retrieve drawing area color (its image has been adjusted to it)
					float whitevalue = 0.4f;
					colorOfDrawingArea = new ColorRGBA(whitevalue,whitevalue,whitevalue, 0.7f);
					matTransparentDrawAreaUnShaded.setColor("Color", colorOfDrawingArea);
					// Alpha blending with alpha 0.7, drawn in the transparent bucket after opaque
					// geometry. Face culling is off so the quad is also visible from behind.
					matTransparentDrawAreaUnShaded.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
					matTransparentDrawAreaUnShaded.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
				}

				planeGeoFront.setQueueBucket(RenderQueue.Bucket.Transparent);
				planeGeoFront.setMaterial(matTransparentDrawAreaUnShaded);
				// showRotationChecker!
				planeGeoFront.setCullHint(Spatial.CullHint.Always);
				getRootNode().attachChild(planeGeoFront);
			}
			
			BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");
			float textSize = 0.35f;
			label = new BitmapText(font, false);
			label.setSize(textSize);
			label.setText(labelText);
			label.setColor(new ColorRGBA(1,1,1,0.8f));
			// label is turned -90 degrees about z. label2 is first turned 180 degrees about y so
			// it faces -z, then +90 degrees about z, so the pair reads from both sides of the
			// plane.
			label.rotate(0,0,-FastMath.HALF_PI);
			label2 = new BitmapText(font, false);
			label2.setSize(textSize);
			label2.setText(labelText);
			label2.setColor(new ColorRGBA(1,1,1,0.8f));
			label2.rotate(0,FastMath.PI,0);
			label2.rotate(0,0,FastMath.HALF_PI);
			updateLabelText();
			getRootNode().attachChild(label2);
			getRootNode().attachChild(label);
			orientAndPositionLabel();

			// apply the initial transformation
			{
				// The root starts at the initial transformation's position and rotation. Clones
				// are passed so the node does not share those objects.
				Transformation t = initialTransformation;
				getRootNode().setLocalTranslation(t.getPosition().clone());
				getRootNode().setLocalRotation(t.getRotation().clone());
			}
		}
	}



	/**
	 * create a geometry for this mesh and apply it color
	 * @param shape
	 * @param color
	 * @return
	 */
	protected Geometry putShape(Mesh shape, ColorRGBA color){
		/** apply a color */
		Geometry g = new Geometry("coordinate axis", shape);
		// Each geometry gets its own wireframe material, so changing one axis color never affects
		// another.
		Material mat = new Material(assetManager,"Common/MatDefs/Misc/Unshaded.j3md");
		mat.getAdditionalRenderState().setWireframe(true);
		mat.setColor("Color",color);
		g.setMaterial(mat);
		return g;
	}
	/**
	 * create coordinate axes
	 * @param pos position
	 * @param sizeEachDimension dimensions for each side
	 */
	protected Node createMyCoordinateAxes(Vector3f pos, Vector3f sizeEachDimension) {
		// x is a red line, y a green line and z a blue arrow, all starting at pos with the lengths
		// taken from sizeEachDimension.
		Node node = new Node("axes");

		/** create and position the coordinate axes */
		Line lx = new Line(Vector3f.ZERO, new Vector3f(sizeEachDimension.x,0,0));
		Line ly = new Line(Vector3f.ZERO, new Vector3f(0,sizeEachDimension.y,0));

		lx.setLineWidth(2);
		ly.setLineWidth(2);
		Geometry g = putShape(lx, ColorRGBA.Red);

		g.setLocalTranslation(pos);
		node.attachChild(g);

		g = putShape(ly,ColorRGBA.Green);
		g.setLocalTranslation(pos);
		node.attachChild(g);

		Arrow arrow =new Arrow(new Vector3f(0,0,sizeEachDimension.z));

		arrow.setLineWidth(2); // make arrow thicker
		g = putShape(arrow,ColorRGBA.Blue);
		g.setLocalTranslation(pos);
		node.attachChild(g);
		return node;
	}

	/**
	 * create coordinate axes
	 * @param pos position
	 * @param sizeEachDimension dimensions for each side
	 */
	private Node createSatelliteCoordinateAxes(Vector3f pos, Vector3f sizeEachDimension, ColorRGBA color, float linewidth) {
		// color and linewidth apply only to the x and y lines. The z arrow is always blue with
		// width 2.
		Node node = new Node("axes");

		/** create and position the coordinate axes */
		Line lx = new Line(Vector3f.ZERO, new Vector3f(sizeEachDimension.x,0,0));
		Line ly = new Line(Vector3f.ZERO, new Vector3f(0,sizeEachDimension.y,0));

		lx.setLineWidth(linewidth);
		ly.setLineWidth(linewidth);
		Geometry g = putShape(lx, color);

		g.setLocalTranslation(pos);
		node.attachChild(g);

		g = putShape(ly,color);
		g.setLocalTranslation(pos);
		node.attachChild(g);

		Arrow arrow =new Arrow(new Vector3f(0,0,sizeEachDimension.z));

		arrow.setLineWidth(2); // make arrow thicker
		g = putShape(arrow,ColorRGBA.Blue);
		g.setLocalTranslation(pos);
		node.attachChild(g);
		return node;
	}


	private void orientAndPositionLabel() {
		
		// The frame lies with its height along x and its width along y. label therefore sits at
		// (-height/2, +width/2) and label2 at the mirrored (-height/2, -width/2). For a 2 by 1
		// rect that gives (-0.5, 1, 0) and (-0.5, -1, 0). Scale is 15% of the diagonal, e.g. 0.3
		// for a diagonal of 2.
		final float toupdown = +1f;
		// for label
		float tabletFrameWidth = topDummyScale *frameRect.getWidth() * toupdown * 0.50f;
		float tabletFrameHeight = topDummyScale *frameRect.getHeight() * toupdown * 0.50f;
		Vector3f pos = new Vector3f(
				-tabletFrameHeight,
				tabletFrameWidth,
				0);
		label.setLocalTranslation(pos);
		label.setLocalScale(frameRect.getDiagonalLength() * 0.15f);
		label2.setLocalTranslation(pos.x, -pos.y, pos.z);
		label2.setLocalScale(frameRect.getDiagonalLength() * 0.15f);
	}

	private void setMaterialColors() {
		// PAUSED gives grey, both selection styles give magenta, and everything else uses the
		// frameColor field, which the constructor sets to red. The locals named frameColor shadow
		// that field.
		switch(style)
		{
		case PAUSED:
		{
			ColorRGBA frameColor = ColorRGBA.Gray;
			matBottom.setColor("Color", frameColor);
			matTop.setColor("Color", frameColor);
			matLeft.setColor("Color", frameColor);
			matRight.setColor("Color", frameColor);
		}
			break;
		case ACTIVE_SELECTION_PROCESS:
		case MODIFY_SELECTION:
		{
			ColorRGBA frameColor = ColorRGBA.Magenta;
			matBottom.setColor("Color", frameColor);
			matTop.setColor("Color", frameColor);
			matLeft.setColor("Color", frameColor);
			matRight.setColor("Color", frameColor);
		}
			break;
		default:
		{
			boolean useDebugFrameColors = false;
			if (useDebugFrameColors)
			{
				matBottom.setColor("Color", ColorRGBA.Cyan);
				matTop.setColor("Color", ColorRGBA.Magenta);
				matLeft.setColor("Color", ColorRGBA.Yellow);
				matRight.setColor("Color", ColorRGBA.Gray);
			}
			else
			{
				ColorRGBA frameColor = this.frameColor;
				matBottom.setColor("Color", frameColor);
				matTop.setColor("Color", frameColor);
				matLeft.setColor("Color", frameColor);
				matRight.setColor("Color", frameColor);
			}
		}
		break;
		}


	}

	enum tabletPlanes
	{
		XZ, 
		XY
	}

	private void createOrUpdateFrameBorders() {
		
		
		// jME Box takes half-extents. The border half-thickness is 0.2 * 0.006 * diagonal = 0.0012
		// * diagonal, e.g. 0.0024 for a diagonal of 2. Top and bottom span the full width along y;
		// left and right span the full height along x.
		float borderthickness = borderSizeFactor * thickness * frameRect.getDiagonalLength();

		// for frame
		float tabletFrameWidth = topDummyScale *frameRect.getWidth()  * 0.5f;
		float tabletFrameHeight = topDummyScale *frameRect.getHeight()  * 0.5f;
		
		Mesh meshTop, meshBottom, meshRight, meshLeft;
		
		meshTop =new Box(
				borderthickness,
				tabletFrameWidth,
				borderthickness
				);
		meshBottom =new Box(
				borderthickness,
				tabletFrameWidth,
				borderthickness
				);
		meshRight = new Box(
				tabletFrameHeight,
				borderthickness,
				borderthickness
				);
		meshLeft = new Box(
				tabletFrameHeight,
				borderthickness,
				borderthickness
				);
		
		// Existing geometries are reused through setMesh, so later calls keep their materials and
		// parents.
		if (frameTopMagenta ==null)
			frameTopMagenta = new Geometry("frameTop", meshTop);
		else
			frameTopMagenta.setMesh(meshTop);
		if (frameBottomCyanNextToControls==null)
			frameBottomCyanNextToControls = new Geometry("frameBottomCyanNextToControls",meshBottom);
		else
			frameBottomCyanNextToControls.setMesh(meshBottom);
		if (frameRightGreyNextToButton == null)
			frameRightGreyNextToButton = new Geometry("frameRightNextToButton",meshRight);
		else
			frameRightGreyNextToButton.setMesh(meshRight);
		if (frameLeftYellowNextToCamera == null)
			frameLeftYellowNextToCamera = new Geometry("frameLeftNextToCamera",meshLeft);
		else
			frameLeftYellowNextToCamera.setMesh(meshLeft);
	
final float positionFactor = 1.0f;
		// Top and bottom sit at +/- height/2 on x, and right and left at -/+ width/2 on y, so the
		// bars meet at the corners.
		frameTopMagenta.setLocalTranslation(
				positionFactor * tabletFrameHeight,
				0,
				0
				);
		frameBottomCyanNextToControls.setLocalTranslation(
				+ -positionFactor *tabletFrameHeight,
				0,
				0);

		frameRightGreyNextToButton.setLocalTranslation(
				0,
				-positionFactor *tabletFrameWidth,
				0
				);
		frameLeftYellowNextToCamera.setLocalTranslation(
				0,
				+positionFactor * tabletFrameWidth,
				0);

		/**
		 * plane geometries
		 */
		{
			// TODO: the quad should have the center of the center line of inner edges of the quad frame

			float planeXDimension = topDummyScale *this.frameRect.getHeight();
			float planeYDimension = topDummyScale *this.frameRect.getWidth();
			// A Quad spans from the origin to (w, h). Shifting it back by half of each dimension
			// centers it on the frame.
			if (planeGeoFront ==null)
				planeGeoFront = new Geometry("planequad", new Quad(planeXDimension,planeYDimension));
			else
				planeGeoFront.setMesh( new Quad(planeXDimension,planeYDimension));
			
			float zShift = 0f;
			planeGeoFront.setLocalTranslation(
					-0.5f * planeXDimension,
					-0.5f * planeYDimension, 
					zShift
					);
		}
	}
	

	
	
}
