/*
 * Renders a drawing area (tablet) as a jME scene subtree: frame borders, a semi-transparent plane,
 * a touch dot, a tablet model, coordinate axes and a text label. Callers on any thread hand in
 * rotations, moves, frame sizes and camera or compass changes, and these are marshalled onto the
 * render thread through jmeRenderer.enqueue. There they are stored as pending fields and flags
 * that update(tpf) consumes once per frame. rootNode carries the translation, daRootNode the
 * combined cam rig and compass rotation plus pivot offsets, and subNode the drawing area's own
 * rotation and all drawing-plane geometry. build() must run before update() or any setter that
 * touches materials, geometries or the label.
 */
package com.quavelin.hyve3d.core.jme3;

import com.quavelin.hyve3d.core.DrawingArea;
import com.quavelin.hyve3d.core.DrawingAreaTransformation;
import com.quavelin.hyve3d.core.DrawingAreaVisualization;
import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.geometry.Jme3TabletVisualization;
import com.quavelin.hyve3d.network.interconnection.HisDrawingArea;
import com.quavelin.utils.math.MathUtils;
import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Quad;
import com.jme3.scene.shape.Sphere;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Scene visualization of a drawing area (tablet): frame borders, a transparent
 * drawing plane, a touch dot, a tablet model and a label.
 */
public class Jme3TabletDevice extends Jme3SceneObject implements DrawingAreaVisualization {

	/**
	 * Replaced by setFrameRect; its width, height and diagonal size every border, the plane, the
	 * touch dot and the label offset.
	 */
	private FrameRect frameRect = new FrameRect();

	private Node daRootNode;
	private Node subNode;
	private Geometry touchDot;
	private Logger logger = Logger.getLogger(Jme3TabletDevice.class.getName());

	// to check in update() if framerect has changed and borders have to be
	// created/updated
	boolean framerectWasUpdated = false;

	/**
	 * Set when a new rotation arrives; update() applies it, then clears the flag.
	 */
	boolean rotationUpdate = false;

	Transform rootWorldTransform = new Transform();
	Transform subNodeLocalTransform = new Transform();

	/**
	 * Written by setCursorPointPosition and copied to touchDot at the start of each update().
	 */
	Vector3f newTouchDotPosition = new Vector3f();

	/**
	 * Pending moves accumulate here between frames, so several calls before one frame add up;
	 * update() folds them into absolutePosition and zeroes them.
	 */
	Vector3f receivedMoveVector = new Vector3f();
	Vector2f receivedMove2dVector = new Vector2f();
	float receivedMove1DScalar = 0;

	/**
	 * Target translation of rootNode, assigned to it at the end of every update().
	 */
	private Vector3f absolutePosition = new Vector3f();
	private Quaternion receivedRotation = new Quaternion();

	/**
	 * Both null means plain rotation, only the first set means rotation around one pivot, both set
	 * means rotation around the axis between them.
	 */
	private Vector2f receivedPivotPoint1 = null;
	private Vector2f receivedPivotPoint2 = null;

	Jme3TabletVisualization iPod;
	float topDummyScale = 1f;

	/**
	 * Selects which plane of subNode the frame lies in; it drives the mesh layout,
	 * frameRectToScene and point mapping.
	 */
	tabletPlanes planes = tabletPlanes.XY;

	/**
	 * Kept so the label can be re-aimed at the same point after it has been moved.
	 */
	private Vector3f lastLookAtForLabel = new Vector3f(0, 0, 0);

	private boolean compassUpdate = false;
	private Quaternion northDirectionRotation = new Quaternion();
	private Quaternion camRigRotation = new Quaternion();

	Material matBottom;
	Material matTop;
	Material matLeft;
	Material matRight;

	Geometry frameTopMagenta;
	Geometry frameBottomCyanNextToControls;
	Geometry frameRightGreyNextToButton;
	Geometry frameLeftYellowNextToCamera;

	Geometry planeGeoFront;

	BitmapText label;

	/**
	 * Border half-thickness is borderSizeFactor * thickness * diagonal, e.g. 0.2 * 0.006 * 10 =
	 * 0.012 for a diagonal of 10.
	 */
	float thickness = 0.006f;

	/**
	 * Negative offset that puts the plane slightly behind the border boxes; see
	 * createOrUpdateFrameBorders.
	 */
	float zShiftForTransparentQuad = -0.8f * thickness;

	/**
	 * Turning the flag on also resets camRigRotation to identity, so the next applied daRootNode
	 * rotation contains only the compass heading.
	 */
	@Override
	public void setIgnoreCamRigUpdates(boolean b) {
		this.ignoreCamRigUpdates = b;
		if (b == true)
			this.camRigRotation = new Quaternion();

		logger.info(String.format("ignoreCamRigUpdates = %b\ncamRigRotation = %s\n", ignoreCamRigUpdates, MathUtils.quaternionToAxisAngleInDegreesString(camRigRotation)));
	}


	public Jme3TabletDevice(AssetManager assetManager, Jme3HisClientRenderer jmeRenderer, Thread renderThread) {
		super(assetManager, jmeRenderer, renderThread);
	}

	private boolean ignoreCamRigUpdates = false;

	/**
	 * Builds the node chain rootNode -> daRootNode -> subNode and creates every geometry. Borders
	 * and the plane are created by createOrUpdateFrameBorders before their materials are set here.
	 * The label is attached to rootNode, not subNode, so it follows translation but not the
	 * drawing area's rotations.
	 */
	public void build() {
		rootNode.setName(this.getClass().getSimpleName() + " rootNode");
		daRootNode = new Node("daRootNodeX");
		rootNode.attachChild(daRootNode);

		subNode = new Node("subNodeX");
		daRootNode.attachChild(subNode);

		matBottom = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		matTop = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		matLeft = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		matRight = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");

		setMaterialColors();

		createOrUpdateFrameBorders();
		createOrUpdateTouchDot();
		Material matdot = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		matdot.setColor("Color", ColorRGBA.Magenta);

		touchDot.setMaterial(matdot);
		subNode.attachChild(touchDot);

		frameTopMagenta.setMaterial(matTop);
		frameBottomCyanNextToControls.setMaterial(matBottom);
		frameRightGreyNextToButton.setMaterial(matRight);
		frameLeftYellowNextToCamera.setMaterial(matLeft);

		subNode.attachChild(frameTopMagenta);
		subNode.attachChild(frameRightGreyNextToButton);
		subNode.attachChild(frameLeftYellowNextToCamera);
		subNode.attachChild(frameBottomCyanNextToControls);

		subNode.attachChild(createCoordinateAxes(new Vector3f(0, 0, 0)));

		// topDummyScale also scales the frame mapping, so the tablet model stays in proportion
		// with the frame.
		float tabletScale = 0.05f * topDummyScale;

		iPod = new Jme3TabletVisualization(assetManager, 11, 6, 5.1f, 7.6f, 0.5f, tabletScale);

		Node tabletVisualization = iPod.getRootNode();
		// The float-array constructor builds the quaternion from Euler angles, here a quarter turn
		// about x for the model.
		tabletVisualization.setLocalRotation(new Quaternion(new float[] { FastMath.HALF_PI, 0, 0 }));
		subNode.attachChild(tabletVisualization);

		matTransparentDrawAreaUnShaded = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");

		float whitevalue = 0.4f;
		colorOfDrawingArea = new ColorRGBA(whitevalue, whitevalue, whitevalue, 0.7f);

		matTransparentDrawAreaUnShaded.setColor("Color", colorOfDrawingArea);

		// Alpha blending plus the Transparent bucket let the plane's 0.7 alpha show through;
		// culling is off so the plane is visible from both sides.
		matTransparentDrawAreaUnShaded.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
		matTransparentDrawAreaUnShaded.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);

		planeGeoFront.setQueueBucket(RenderQueue.Bucket.Transparent);
		planeGeoFront.setMaterial(matTransparentDrawAreaUnShaded);

		BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");
		float textSize = 0.35f;
		label = new BitmapText(font, false);
		label.setSize(textSize);

		label.setText("DrawingArea");

		float w = label.getLineWidth();
		label.setColor(new ColorRGBA(1, 1, 1, 0.8f));

		// Label is centered horizontally by half its line width and raised by half the frame
		// diagonal above the frame centre.
		Vector3f pos = new Vector3f(-0.5f * w, frameRectToScene(0.5f * frameRect.getDiagonalLength()), 0);
		label.setLocalTranslation(pos);

		Vector3f lookat = new Vector3f(0, 0, 0);
		Vector3f up = Vector3f.UNIT_Y;

		label.lookAt(lookat, up);
		label.updateLogicalState(1);

		rootNode.attachChild(label);
		orientLabelToWorldPosition(lookat);
	}

	private DrawingArea.DrawingAreaStyle style = DrawingArea.DrawingAreaStyle.REGULAR;

	/**
	 * Needs the four border materials from build(). Both selection styles paint every border
	 * magenta; REGULAR and any other style use frameColor, since the debug branch is disabled by a
	 * constant.
	 */
	private void setMaterialColors() {
		switch (style) {
		case ACTIVE_SELECTION_PROCESS:
		case MODIFY_SELECTION: {

			ColorRGBA frameColor = ColorRGBA.Magenta;
			matBottom.setColor("Color", frameColor);
			matTop.setColor("Color", frameColor);
			matLeft.setColor("Color", frameColor);
			matRight.setColor("Color", frameColor);

			break;
		}
		case REGULAR:
		default:
			// for debug purposes
			boolean useDebugFrameColors = false;
			if (useDebugFrameColors) {
				matBottom.setColor("Color", ColorRGBA.Cyan);
				matTop.setColor("Color", ColorRGBA.Magenta);
				matLeft.setColor("Color", ColorRGBA.Yellow);
				matRight.setColor("Color", ColorRGBA.Gray);
			} else {
				ColorRGBA frameColor = this.frameColor;
				matBottom.setColor("Color", frameColor);
				matTop.setColor("Color", frameColor);
				matLeft.setColor("Color", frameColor);
				matRight.setColor("Color", frameColor);
			}	break;	
		}
	}

	private float touchdotRadius = 0.02f;

	/**
	 * Radius is touchdotRadius * diagonal * cursorSizeFactor, e.g. 0.02 * 10 * 0.35 = 0.07. An
	 * existing geometry only gets a new mesh, so its material and parent are kept.
	 */
	private void createOrUpdateTouchDot() {
		float r = touchdotRadius * frameRect.getDiagonalLength() * cursorSizeFactor;
		Mesh dotMesh = new Sphere(12, 12, r);
		
		if (touchDot == null)
			touchDot = new Geometry("Touchdot", dotMesh);
		else
			touchDot.setMesh(dotMesh);
		}

	/**
	 * Runs on the render thread; the label's position is recentered for its new width only the
	 * next time update() sets labelNeedsUpdating.
	 */
	public void setLabelText(final String txt) {
		jmeRenderer.enqueue(new Callable<Object>() {
			public Object call() throws Exception {
				label.setText(txt);
				return this;
			}
		});
	}

	/**
	 * Detaching and re-attaching the model's root node toggles it; attaching an already attached
	 * child leaves it under subNode.
	 */
	@Override
	public void setTabletVisibility(final boolean visibility) {
		jmeRenderer.enqueue(new Callable<Object>() {
			public Object call() {
				try {
					if (visibility) {
						subNode.attachChild(iPod.getRootNode());
					} else {
						iPod.getRootNode().removeFromParent();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		});
	}

	/**
	 * Captured when a two-pivot rotation gesture starts or its pivots change; the two-pivot branch
	 * of update() relies on it being set.
	 */
	Quaternion referenceQuaternionForAxisRotation;
	
	/**
	 * Expects to run on the render thread and only logs the thread name otherwise. The pivot is
	 * mapped into subNode's plane and its mirrored position is taken to world space. daRootNode is
	 * moved by the gap between its translation and that point, subNode is given the new rotation,
	 * and daRootNode is moved again by the gap to the unmirrored pivot's new world position.
	 * move() adds to the current translation, so both offsets accumulate on daRootNode.
	 */
	private void applyRotationAroundSinglePivot(Quaternion rotation, Vector2f pivotPoint) {
		if (!renderThread.equals(Thread.currentThread())) {
			logger.info(Thread.currentThread().toString());
		}
		// calculate a (pivot) node position relative to the drawing area
		// (subnode) --> pivot point will be in local space
		Vector2f pivotInFrameSpace = frameRectToScene(pivotPoint);
		Vector3f newpos = new Vector3f(-pivotInFrameSpace.x, -pivotInFrameSpace.y, 0); // invert

		// locate pivotpoint empty
		// in world
		subNode.localToWorld(newpos, newpos);

		Vector3f moveVector;

		// get translation to center before rotation
		moveVector = daRootNode.getLocalTranslation().clone().subtract(newpos);

		daRootNode.move(moveVector);

		// rotate only the drawing area not the whole tree
		subNode.setLocalRotation(rotation);

		newpos = new Vector3f(pivotInFrameSpace.x, pivotInFrameSpace.y, 0); 

		// locate pivotpoint empty
		// in world
		subNode.localToWorld(newpos, newpos);

		// translation back after rotation
		moveVector = daRootNode.getLocalTranslation().clone().subtract(newpos);

		daRootNode.move(moveVector);
	}

	/**
	 * Applies everything queued since the last frame in a fixed order: touch dot, cam rig and
	 * compass rotation, drawing area rotation, pending moves, root translation, frame rebuild,
	 * label placement, then scene state refresh.
	 */
	public void update(float tpf) {
		boolean labelNeedsUpdating = false;

		boolean doCamRigUpdate = camRigUpdate;

		touchDot.setLocalTranslation(newTouchDotPosition);

		// While cam rig updates are ignored, a pending cam rig update is applied only in a frame
		// that also has a rotation update; otherwise camRigUpdate stays set for a later frame.
		if (ignoreCamRigUpdates) {
			if (camRigUpdate && !rotationUpdate) {
				doCamRigUpdate = false;
			}
		}

		// Every branch sets the same product, cam rig rotation times compass rotation, so either
		// change alone rebuilds the full orientation from both stored parts.
		if (doCamRigUpdate && compassUpdate) {
			// combine camrigupdate and compassupdate
			camRigUpdate = false;
			compassUpdate = false;

			daRootNode.setLocalRotation(camRigRotation.mult(northDirectionRotation));
		} else {
			if (doCamRigUpdate) {
				camRigUpdate = false;
				daRootNode.setLocalRotation(camRigRotation.mult(northDirectionRotation));
			}
			if (compassUpdate) {
				compassUpdate = false;
				daRootNode.setLocalRotation(camRigRotation.mult(northDirectionRotation));
			}
		}

		if (rotationUpdate) {
			rotationUpdate = false;

			if (null == receivedPivotPoint1) {
				subNode.setLocalRotation(receivedRotation);
				labelNeedsUpdating = true;

			} else if (null == receivedPivotPoint2) {

				// One pivot: the received rotation is applied around that point of the drawing
				// area.
				applyRotationAroundSinglePivot(receivedRotation, receivedPivotPoint1);
				labelNeedsUpdating = true;

			} else {
				/*
				 * Rotation zwischen 2 Punkten
				 */

			    // 1. calculate rotationAxis in world
			    Vector2f pivotInFrameSpace = frameRectToScene(receivedPivotPoint1);
			    // Pivots are mapped into subNode's plane with z = 0, so the axis between them lies
			    // in that plane and its cross product with z is also in-plane.
			    Vector3f worldPosPivot1 = new Vector3f(pivotInFrameSpace.x, pivotInFrameSpace.y, 0); 
			    
			    pivotInFrameSpace = frameRectToScene(receivedPivotPoint2);
			    Vector3f worldPosPivot2= new Vector3f(pivotInFrameSpace.x, pivotInFrameSpace.y, 0); 
			    
				// Pivots with equal coordinates give a zero vector here, which normalizeLocal
				// leaves at zero.
				Vector3f rotationAxisInWorld = worldPosPivot2.subtract(worldPosPivot1);
				rotationAxisInWorld.normalizeLocal();

				// 2. calculate angle alpha between z-Axis and the rotation axis
				// from 1.
				Vector3f zAxis = new Vector3f(0, 0, 1);
				zAxis.normalizeLocal();
				// Perpendicular to both z and the pivot axis, used as the second component when
				// building the tilt vector.
				Vector3f vOrthogonalToRotationAxisAndZAxis = zAxis.cross(rotationAxisInWorld);

				// A) calculate the rotated z-Axis

				// opposite of the received rotation
				Quaternion opposite = receivedRotation.opposite();

				// applying the opposite of the the received q1 to the reference
				// rotation to get a reference frame
				Quaternion diffRotation = referenceQuaternionForAxisRotation.mult(opposite);

				// transform/rotate the z-Axis from the world reference frame
				// to
				// the
				// rotated object reference frame
				Vector3f rotatedZAxis = new Vector3f();

				// The reference rotation combined with opposite() of the current rotation turns z
				// into rotatedZAxis, which shows how the current rotation differs from the gesture
				// start.
				diffRotation.mult(zAxis, rotatedZAxis);

				// B) calculate x-Axis for alpha
				// - project the zAxis on the desired rotationAxis
				Vector3f a = zAxis.project(rotatedZAxis);
				// - project the perpendicular vector to the desired
				// rotationAxis
				// which was produced through the cross-product of the axis and
				// the z-axis
				Vector3f b = zAxis.project(vOrthogonalToRotationAxisAndZAxis);

				// z is projected onto rotatedZAxis and onto the in-plane perpendicular, and the
				// sum of the two gives a vector whose angle to z becomes alpha.
				Vector3f projected = new Vector3f();
				projected = a.add(b);

				// TODO: test for NaN
				float alpha = projected.angleBetween(zAxis);

				// 3. new rotation will be rotating not only around the y axis
				// but around the former + alpha
				Quaternion qAlpha = new Quaternion().fromAngleAxis(alpha, rotationAxisInWorld);

				// 4. apply alpha quaternion to q1 to obtain q2
				Quaternion qToApply = referenceQuaternionForAxisRotation.mult(qAlpha);

				// The reference rotation combined with a turn by alpha about the pivot axis is
				// applied around the first pivot; clones keep the stored reference and pivot
				// unchanged.
				applyRotationAroundSinglePivot(qToApply.clone(), receivedPivotPoint1.clone());
				labelNeedsUpdating = true;

			}
		}

		// 3D moves are already in scene units and are added straight to absolutePosition.
		if (receivedMoveVector.x != 0 || receivedMoveVector.y != 0 || receivedMoveVector.z != 0) {

			absolutePosition = absolutePosition.add(receivedMoveVector);
			receivedMoveVector.x = 0;
			receivedMoveVector.y = 0;
			receivedMoveVector.z = 0;
		}

		// The 2D move is mapped into subNode's plane and taken to world space, and the gap between
		// rootNode's translation and that point is added to absolutePosition.
		if (receivedMove2dVector.x != 0 || receivedMove2dVector.y != 0) {

			Vector2f relmoveFramerect = frameRectToScene(receivedMove2dVector);

			Vector3f newpos = new Vector3f(relmoveFramerect.x, relmoveFramerect.y, 0);
			subNode.localToWorld(newpos, newpos);
			Vector3f moveVector = rootNode.getLocalTranslation().clone().subtract(newpos);
			absolutePosition = absolutePosition.add(moveVector);

			receivedMove2dVector.x = 0;
			receivedMove2dVector.y = 0;

		}

		// A scalar move becomes an offset along subNode's local z, handled the same way as the 2D
		// case.
		if (receivedMove1DScalar != 0) {
			// z für scroll verwenden
			float relmoveFramerect = frameRectToScene(receivedMove1DScalar);
			Vector3f newpos = new Vector3f(0, 0, relmoveFramerect);
			subNode.localToWorld(newpos, newpos);

			Vector3f moveVector = rootNode.getLocalTranslation().clone().subtract(newpos);
			absolutePosition = absolutePosition.add(moveVector);

			receivedMove1DScalar = 0;
		}

		// Runs every frame, so setTranslation and all moves take effect only here.
		rootNode.setLocalTranslation(absolutePosition);

		// The flag is cleared only after both rebuilds succeed, so a failed rebuild is tried again
		// next frame.
		if (framerectWasUpdated) {
			try {
				createOrUpdateFrameBorders();
				createOrUpdateTouchDot();
				framerectWasUpdated = false;
				labelNeedsUpdating = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Recomputes the label offset from the current line width and diagonal, then re-aims it at
		// the last look-at point, because the label's pose changes here.
		if (labelNeedsUpdating) {

			float w = label.getLineWidth();
			Vector3f pos = new Vector3f(-0.5f * w, frameRectToScene(0.5f * frameRect.getDiagonalLength()), 0);
			label.setLocalTranslation(pos);

			reOrientLabelToLastKnownWorldPosition();
		}

	// Refreshes logical and world state at the end of the frame, so localToWorld calls made later
	// on this subtree use the transforms just set.
	rootNode.updateLogicalState(tpf);
	rootNode.updateGeometricState();
	}

	
	/**
	 * Multipliers for border thickness and touch dot radius; changed through setDefaultValue.
	 */
	private float borderSizeFactor = 0.2f;
	private float cursorSizeFactor = 0.35f;

	enum tabletPlanes {
		XZ, XY
	}

	/**
	 * Box takes half-extents, so in XY with scale 1, width 8 and height 6, top and bottom are
	 * boxes 8 long along y at x = ±3, and right and left are 6 long along x at y = ±4. Frame
	 * height runs along x and width along y, matching frameRectToScene. The plane node and its
	 * rotation are created once; later calls only swap meshes and positions.
	 */
	private void createOrUpdateFrameBorders() {
		float borderthickness = borderSizeFactor * thickness * frameRect.getDiagonalLength();
		float tabletFrameWidth = topDummyScale * frameRect.getWidth() * 0.5f;
		float tabletFrameHeight = topDummyScale * frameRect.getHeight() * 0.5f;

		Mesh meshTop;
		Mesh meshBottom;
		Mesh meshRight;
		Mesh meshLeft;

		switch (planes) {
		case XY:
			meshTop = new Box(borderthickness, tabletFrameWidth, borderthickness);
			meshBottom = new Box(borderthickness, tabletFrameWidth, borderthickness);
			meshRight = new Box(tabletFrameHeight, borderthickness, borderthickness);
			meshLeft = new Box(tabletFrameHeight, borderthickness, borderthickness);
			break;
		default:
			meshTop = new Box(borderthickness, borderthickness, tabletFrameWidth);
			meshBottom = new Box(borderthickness, borderthickness, tabletFrameWidth);
			meshRight = new Box(tabletFrameHeight, borderthickness, borderthickness);
			meshLeft = new Box(tabletFrameHeight, borderthickness, borderthickness);
			break;
		}

		if (frameTopMagenta == null)
			frameTopMagenta = new Geometry("frameTop", meshTop);
		else
			frameTopMagenta.setMesh(meshTop);

		if (frameBottomCyanNextToControls == null)
			frameBottomCyanNextToControls = new Geometry("frameBottomCyanNextToControls", meshBottom);
		else
			frameBottomCyanNextToControls.setMesh(meshBottom);

		if (frameRightGreyNextToButton == null)
			frameRightGreyNextToButton = new Geometry("frameRightNextToButton", meshRight);
		else
			frameRightGreyNextToButton.setMesh(meshRight);

		if (frameLeftYellowNextToCamera == null)
			frameLeftYellowNextToCamera = new Geometry("frameLeftNextToCamera", meshLeft);
		else
			frameLeftYellowNextToCamera.setMesh(meshLeft);

		float positionFactor = 1;
		switch (planes) {
		case XY:
			frameTopMagenta.setLocalTranslation(positionFactor * tabletFrameHeight, 0, 0);
			frameBottomCyanNextToControls.setLocalTranslation(-positionFactor * tabletFrameHeight, 0, 0);
			frameRightGreyNextToButton.setLocalTranslation(0, -positionFactor * tabletFrameWidth, 0);
			frameLeftYellowNextToCamera.setLocalTranslation(0, positionFactor * tabletFrameWidth, 0);
			break;
		default:
			frameTopMagenta.setLocalTranslation(positionFactor * tabletFrameHeight, 0, 0);
			frameBottomCyanNextToControls.setLocalTranslation(-positionFactor * tabletFrameHeight, 0, 0);
			frameRightGreyNextToButton.setLocalTranslation(0, 0, positionFactor * tabletFrameWidth);
			frameLeftYellowNextToCamera.setLocalTranslation(0, 0, -positionFactor * tabletFrameWidth);
			break;
		}

		float planeXDimension = topDummyScale * frameRect.getHeight();
		float planeYDimension = topDummyScale * frameRect.getWidth();

		if (planeGeoFront == null) {
			// plane white frontside
			planeGeoFront = new Geometry("planequad", new Quad(planeXDimension, planeYDimension));
			Node planeNode = new Node("plane");

			planeNode.attachChild(planeGeoFront);
			subNode.attachChild(planeNode);

			switch (planes) {
			case XY:
				break;
			default:
				planeNode.setLocalRotation(new Quaternion(new float[] { -FastMath.HALF_PI, 0, 0 }));
				break;
			}
		} else
			planeGeoFront.setMesh(new Quad(planeXDimension, planeYDimension));

		// With diagonal 10 the shift is -0.8 * 0.006 * 0.2 * 10 = -0.0096, pushing the plane just
		// behind the borders.
		float zShift = zShiftForTransparentQuad * borderSizeFactor * frameRect.getDiagonalLength();

		// Quad grows from its corner, so shifting by half of each dimension centres it, e.g. a 6 x
		// 8 quad moves to (-3, -4).
		planeGeoFront.setLocalTranslation(planeXDimension * -0.5f, planeYDimension * -0.5f, zShift);

	}

	/**
	 * Maps the frame point into subNode's plane and stores it; touchDot reads it at the start of
	 * the next update().
	 */
	@Override
	public void setCursorPointPosition(final Vector2f p) {
		jmeRenderer.enqueue(new Callable<Object>() {
			public Object call() throws Exception {
				Vector2f scenepoint = frameRectToScene(p);

				switch (planes) {
				case XY:
					newTouchDotPosition.x = scenepoint.x;
					newTouchDotPosition.y = scenepoint.y;
					newTouchDotPosition.z = 0;
					break;
				case XZ:
					newTouchDotPosition.x = scenepoint.x;
					newTouchDotPosition.y = 0;
					newTouchDotPosition.z = scenepoint.y;
				default:
					break;
				}
				return this;
			}
		});
	}

	private boolean camRigUpdate = false;
	private boolean isRemotevisualization = false;
	private Material matTransparentDrawAreaUnShaded;

	/**
	 * Off the render thread the call re-enqueues itself, and on it the rotation is stored for
	 * update(). Pivots are cleared so update() sets subNode's rotation directly.
	 */
	@Override
	public void setRotation(final Quaternion quaternion) {
		if (!Thread.currentThread().equals(this.renderThread)) {

			jmeRenderer.enqueue(new Callable<Object>() {
				public Object call() throws Exception {
					setRotation(quaternion);
					return this;
				}
			});
		} else {

			receivedRotation = quaternion;
			rotationUpdate = true;
			this.receivedPivotPoint1 = null;
			this.receivedPivotPoint2 = null;
		}
	}

	/**
	 * Also moves the touch dot to the pivot, through a second queued task that runs after this
	 * one.
	 */
	@Override
	public void setRotation(final Quaternion rotation, final Vector2f pivot) {
		jmeRenderer.enqueue(new Callable<Object>() {
			public Object call() throws Exception {
				receivedRotation = rotation;
				rotationUpdate = true;

				receivedPivotPoint1 = pivot;
				receivedPivotPoint2 = null;
				setCursorPointPosition(pivot);

				return this;
			}
		});
	}

	/**
	 * The reference rotation is recaptured only when no pivot pair is stored or either pivot
	 * differs by equals. Repeated calls with the same pivots therefore keep the rotation from the
	 * start of the gesture.
	 */
	@Override
	public void setRotation(final Quaternion rotation, final Vector2f pivot1, final Vector2f pivot2) {
		jmeRenderer.enqueue(new Callable<Object>() {
			public Object call() throws Exception {
				receivedRotation = rotation;
				rotationUpdate = true;

				// if a new rotation axis (connection between pivots)
				boolean newValues = false;
				if (receivedPivotPoint1 == null || receivedPivotPoint2 == null)
					newValues = true;

				// if changed rotationAxis
				if (!pivot1.equals(receivedPivotPoint1) || !pivot2.equals(receivedPivotPoint2)) {
					newValues = true;
				}

				if (newValues) {

					referenceQuaternionForAxisRotation = rotation.clone();
					receivedPivotPoint1 = pivot1;
					receivedPivotPoint2 = pivot2;

					// TODO: look for interrupted clicks
				}

				return this;
			}
		});

	}

	/**
	 * XY maps frame (x, y) to scene (y, -x), times topDummyScale; e.g. (2, 3) with scale 1 gives
	 * (3, -2). Any other plane gives (y, x).
	 */
	private Vector2f frameRectToScene(Vector2f v) {
		switch (planes) {
		case XY:
			return new Vector2f(v.y * topDummyScale, -v.x * topDummyScale);
		default:
			return new Vector2f(v.y * topDummyScale, v.x * topDummyScale);
		}
	}

	/**
	 * Scalar lengths are only scaled, with no axis swap.
	 */
	private float frameRectToScene(float v) {
		return v * topDummyScale;
	}

	/**
	 * Only stores the rect and raises the flag; update() rebuilds the geometry on the render
	 * thread.
	 */
	@Override
	public void setFrameRect(final FrameRect r) {
		jmeRenderer.enqueue(new Callable<Object>() {
			public Object call() throws Exception {
				frameRect = r;
				framerectWasUpdated = true;

				return this;
			}
		});
	}

	/**
	 * Off the render thread the call blocks until the render thread has computed the result. If
	 * waiting fails, the exception is printed and the position is computed on the calling thread.
	 * The point is placed in subNode's plane and taken to world space.
	 */
	@Override
	public Vector3f getScenePositionOfPointOnDrawArea(final Vector2f point2d) {

		if (!Thread.currentThread().equals(this.renderThread)) {
			// JME API is not thread safe! If the function is used from another
			// thread marshal the request to the jme thread!

			try {
				Future<Vector3f> p = jmeRenderer.enqueue(new Callable<Vector3f>() {
					public Vector3f call() {

						return getScenePositionOfPointOnDrawArea(point2d);
					}
				});

				return p.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		Vector2f sceneVector = frameRectToScene(point2d);
		Vector3f worldpos;

		switch (planes) {
		case XY:
			worldpos = new Vector3f(sceneVector.x, sceneVector.y, 0);
			break;
		default:
			worldpos = new Vector3f(sceneVector.x, 0, sceneVector.y);
		}
		subNode.localToWorld(worldpos, worldpos);
		return worldpos;
	}

	/**
	 * Detaches the whole subtree, label included, from its parent.
	 */
	public void wipe() {
		rootNode.removeFromParent();
	}

	@Override
	public void move(final Vector3f moveVector) {
		jmeRenderer.enqueue(new Callable<Object>() {
			public Object call() {
				receivedMoveVector.addLocal(moveVector);
				return this;
			}
		});
	}

	/**
	 * x is negated before accumulating, so with XY a move of (1, 0) is stored as (-1, 0) and
	 * mapped by frameRectToScene to (0, 1) times the scale.
	 */
	@Override
	public void move(final Vector2f moveVector) {
		jmeRenderer.enqueue(new Callable<Object>() {
			public Object call() {
				Vector2f sceneVector = new Vector2f(-moveVector.x, moveVector.y);
				receivedMove2dVector.addLocal(sceneVector);

				return this;
			}
		});
	}

	/**
	 * Accumulated amount is turned into a local z offset in update().
	 */
	@Override
	public void move(final float moveAmount) {
		jmeRenderer.enqueue(new Callable<Object>() {
			public Object call() {
				receivedMove1DScalar += moveAmount;

				return this;
			}
		});
	}

	/**
	 * Returns rootNode's current local translation, which update() sets from absolutePosition each
	 * frame.
	 */
	@Override
	public Vector3f getTranslation() {
		return rootNode.getLocalTranslation();
	}

	/**
	 * Stores the target on the render thread, re-enqueuing itself from other threads; rootNode
	 * picks it up in the next update().
	 */
	@Override
	public void setTranslation(final Vector3f vector3f) {

		if (!Thread.currentThread().equals(this.renderThread)) {

			jmeRenderer.enqueue(new Callable<Object>() {
				public Object call() {
					setTranslation(vector3f);
					return this;
				}

			});
			return;
		} else {
			absolutePosition = vector3f;
		}
	}

	/**
	 * The label turns to face the cam rig position, and the position is remembered for
	 * reorientation after later label moves.
	 */
	@Override
	public void camRigPositionHasChanged(final Vector3f camRigPosition) {
		if (!Thread.currentThread().equals(this.renderThread)) {

			jmeRenderer.enqueue(new Callable<Object>() {
				public Object call() {
					camRigPositionHasChanged(camRigPosition);
					return this;
				}

			});
			return;
		} else {

			orientLabelToWorldPosition(camRigPosition);
		}

	}

	/**
	 * Must run on the render thread once the label exists; it both records the look-at point and
	 * applies it.
	 */
	private void orientLabelToWorldPosition(Vector3f w) {
		lastLookAtForLabel = w;
		label.lookAt(w, Vector3f.UNIT_Y);
	}

	private void reOrientLabelToLastKnownWorldPosition() {
		orientLabelToWorldPosition(lastLookAtForLabel);
	}

	@Override
	public void setDrawAreaLabelText(String txt) {
		setLabelText(txt);

	}

	/**
	 * New rotations are dropped while cam rig updates are ignored, so the value reset by
	 * setIgnoreCamRigUpdates stays in use.
	 */
	@Override
	public void camRigRotationHasChanged(final Quaternion camRigRotation) {

		if (!Thread.currentThread().equals(this.renderThread)) {

			jmeRenderer.enqueue(new Callable<Object>() {
				public Object call() {
					camRigRotationHasChanged(camRigRotation);
					return this;
				}

			});
			return;
		} else {

			if (!ignoreCamRigUpdates) {
				this.camRigRotation = camRigRotation;
				camRigUpdate = true;
			}
		}
	}

	/**
	 * Stored and flagged; update() combines it with the cam rig rotation on daRootNode.
	 */
	@Override
	public void compassHeadingHasChanged(final Quaternion compassHeadingRotation) {

		if (!Thread.currentThread().equals(this.renderThread)) {

			jmeRenderer.enqueue(new Callable<Object>() {
				public Object call() {
					compassHeadingHasChanged(compassHeadingRotation);
					return this;
				}

			});
			return;
		} else {

			northDirectionRotation = compassHeadingRotation;
			compassUpdate = true;
		}

	}

	/**
	 * Calls run in this order: compass, cam rig, frame rect, translation, rotation. Off the render
	 * thread each queues a task, so they reach the render thread in the same order; setFrameRect
	 * always queues.
	 */
	@Override
	public void onTransformationHasChanged(HisDrawingArea da) {

		DrawingAreaTransformation trf = da.getTransformation();
		Quaternion cr = trf.getCompassHeadingRotation();
		compassHeadingHasChanged(cr);
		camRigRotationHasChanged(trf.getCamRigRotation());
		setFrameRect(trf.getFrameRect());
		setTranslation(trf.getTranslation());

		setRotation(trf.getRotation());
	}

	/**
	 * A remote visualization sets the plane alpha to 0.1.
	 */
	@Override
	public void setIsRemoteVisualization(boolean b) {
		this.isRemotevisualization = b;
	
		setTransparency(0.1f);
	}

	@Override
	public void onLabelHasChanged(HisDrawingArea drawingArea) {

		setLabelText(drawingArea.getLabelText());

	}

	@Override
	public void onVisibilityChanged(HisDrawingArea drawingArea, boolean isVisibleNow) {
		if (isVisibleNow) {
			show();
		} else {
			hide();
		}
	}

	/**
	 * value must be a Float, or the cast throws. Transparency falls through to the default branch,
	 * which only breaks.
	 */
	@Override
	public void setDefaultValue(DrawingAreaVisualization.VisualizationDefaultValueType valueType, Object value) {
		float f = (float)(Float)(value);
		switch (valueType) {
		case BorderSizeFactor:
			setBorderSizeFactor(f);
			break;
		case CursorSizeFactor:
			setCursorSizeFactor(f);
			break;
		case Transparency:
			setTransparency(f);
		default:
			break;
		}

	}

	/**
	 * Rebuilds borders and plane immediately on the render thread rather than waiting for the
	 * frame-rect flag.
	 */
	private void setBorderSizeFactor(final float f) {
		if (!Thread.currentThread().equals(this.renderThread)) {
			jmeRenderer.enqueue(new Callable<Object>() {
				public Object call() {
					setBorderSizeFactor(f);
					return this;
				}
			});
		} else {

			borderSizeFactor = f;
			createOrUpdateFrameBorders();
		}
	}

	/**
	 * Rebuilds the touch dot mesh with the new factor on the render thread.
	 */
	private void setCursorSizeFactor(final float f) {
		if (!Thread.currentThread().equals(this.renderThread)) {
			jmeRenderer.enqueue(new Callable<Object>() {
				public Object call() {
					setCursorSizeFactor(f);
					return this;
				}
			});
		} else {
			cursorSizeFactor = f;
			createOrUpdateTouchDot();
		}
	}

	/**
	 * Changes only alpha, on the render thread; colorOfDrawingArea and its material come from
	 * build().
	 */
	private void setTransparency(final float f) {
		if (!Thread.currentThread().equals(this.renderThread)) {
			jmeRenderer.enqueue(new Callable<Object>() {
				public Object call() {
					setTransparency(f);
					return this;
				}
			});
		} else {
			colorOfDrawingArea.a = f;
			matTransparentDrawAreaUnShaded.setColor("Color", colorOfDrawingArea);
		}
	}

	/**
	 * Materials are recolored only when the style actually changes.
	 */
	@Override
	public void onStyleHasChanged(HisDrawingArea drawingArea, DrawingArea.DrawingAreaStyle currentStyle) {
		if (!style.equals(currentStyle)) {
			style = currentStyle;
			setMaterialColors();
		}

	}

	@Override
	public void onFrameColorHasChanged(HisDrawingArea drawingArea) {
		setFrameColor(drawingArea.getFrameColor());
	}

	private ColorRGBA colorOfDrawingArea;
	private ColorRGBA frameColor = ColorRGBA.Blue;

	/**
	 * Recolors right away on the calling thread; a selection style keeps magenta borders until the
	 * style returns to REGULAR.
	 */
	@Override
	public void setFrameColor(ColorRGBA color) {
		frameColor = color;
		setMaterialColors();
		
	}

}
