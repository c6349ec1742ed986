/*
 * Builds and maintains a jMonkeyEngine scene for one drawing area: a rectangular frame of four
 * border boxes, a cursor sphere, coordinate axes, a translucent plane, two name labels and
 * separate satellite-orientation axes. The constructor copies the area's frame, color, name and
 * transformation and queues build(), which creates every spatial that later updates touch.
 * propertyChange turns events from the drawing area into runnables queued through addChange or
 * addTodo, and those runnables mutate the scene built by build(). frameRect, style and frameColor
 * are shared state read by the geometry, label and color helpers, so those helpers must re-run
 * after any of them changes.
 */
package com.quavelin.hyve3d.rendering;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.animation.AnimatedValueSetter;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.GlobalSettings;
import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue.Bucket;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.Spatial.CullHint;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Line;
import com.jme3.scene.shape.Quad;
import com.jme3.scene.shape.Sphere;

import java.beans.PropertyChangeEvent;

/**
 * Keeps drawingArea only to filter events and read cursor state; all other values come from copies
 * taken in the constructor or from event payloads.
 */
public class Jme3DrawingAreaVisualization extends Jme3HyveDataVisualization {

	private DrawingArea drawingArea;
	private String labelText;
	protected BitmapText label;
	protected BitmapText label2;

	private Node daRootNode;
	private Material matBottom;
	private Material matTop;
	private Material matLeft;
	private Material matRight;
	private Geometry frameTopMagenta;
	private Geometry frameBottomCyanNextToControls;
	private Geometry frameRightGreyNextToButton;
	private Geometry frameLeftYellowNextToCamera;
	private Geometry planeGeoFront;
	private Geometry touchDot;
	/**
	 * Multiplier applied to the frame's width and height in every size and position calculation;
	 * at 1.0 the frame is drawn at its stored size.
	 */
	private float topDummyScale = 1.0f;
	private Material matTransparentDrawAreaUnShaded;
	private Style style = Style.REGULAR;
	private float thickness = 0.006f;
	private float zShiftForTransparentQuad = -0.8f * thickness;
	private ColorRGBA colorOfDrawingArea;
	private ColorRGBA frameColor = ColorRGBA.Blue;
	private float touchdotRadius = 0.02f;
	private final static float defaultBorderSizeFactor = 0.2f;
	private final static float defaultCursorSizeFactor = 0.35f;
	private final static float defaultTransparency = 0.8f;
	/**
	 * Border half-thickness is borderSizeFactor * thickness * diagonal, so with a diagonal of 1 it
	 * is 0.2 * 0.006 * 1 = 0.0012.
	 */
	private float borderSizeFactor = defaultBorderSizeFactor;
	/**
	 * Cursor radius is touchdotRadius * diagonal * cursorSizeFactor, so with a diagonal of 1 it is
	 * 0.02 * 1 * 0.35 = 0.007.
	 */
	private float cursorSizeFactor = defaultCursorSizeFactor;
	private FrameRect frameRect = new FrameRect();
	private Transformation initialTransformation;
	private boolean isLocal = false;
	private AnimatedValueSetter translucencySetter;

	/**
	 * Selects the frame color in setMaterialColors and the label suffix in updateLabelText; only
	 * REGULAR and PAUSED are assigned in this class.
	 */
	private enum Style {
		REGULAR, ACTIVE_SELECTION_PROCESS, MODIFY_SELECTION, PAUSED
	}

	public Jme3DrawingAreaVisualization(AssetManager assetManager,
			DrawingArea da, Jme3SessionVisualizer.Updater updater,
			ProgressVisualizer progressVisiualizer) {
		super(assetManager, da, updater, progressVisiualizer);
		drawingArea = da;
		frameColor = da.getRegularFrameColor();
		frameRect = da.getFrame();
		labelText = da.getName();
		// The transformation is copied because build() applies it later, on a queued run, and the
		// live object may have changed or been mutated by then.
		initialTransformation = da.getTransformation().copy();
		// Geometry is not created here; build() runs from the queue, and every later queued update
		// depends on the nodes it creates.
		addChange("building", new Runnable() {

			@Override
			public void run() {
				build();
			}
		});
	}

	/**
	 * Once set, isTransLucent events are honored; otherwise they are ignored.
	 */
	public void setIsLocal() {
		this.isLocal = true;
	}

	private boolean isLocal() {
		return this.isLocal;
	}

	@Override
	public void destroy() {
		// Queued, as destroy is called outside the render thread.
		addTodo(new Runnable() {
			@Override
			public void run() {
				// satOrientationNode hangs off the root node's parent rather than the root node,
				// so it has to be detached explicitly; the null check covers destroy arriving
				// before build() has run.
				if (satOrientationNode != null) {
					satOrientationNode.removeFromParent();
				}
			}
		});
		super.destroy();
	}

	/**
	 * Properties are matched by suffix in the order written, so a name ending in several tested
	 * suffixes takes the first branch. Each branch captures the new value and queues a runnable
	 * instead of touching the scene graph on the calling thread.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() == drawingArea) {
			String prop = evt.getPropertyName();
			if (prop.endsWith("transformation")) {
				final Transformation t = (Transformation) evt.getNewValue();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						getRootNode().setLocalTranslation(t.getPosition());
						getRootNode().setLocalRotation(t.getRotation());
						// The satellite node gets only the position, not the rotation, so its axes
						// show their own orientation independent of the area's rotation.
						satOrientationNode.setLocalTranslation(t.getPosition());
						orientAndPositionLabel();
					}
				};
				addChange("transformation", r);
			} else if (prop.endsWith("satelliteorientation")) {
				final Quaternion o = (Quaternion) evt.getNewValue();
				Runnable r = new Runnable() {

					@Override
					public void run() {
						satOrientationAxes.setLocalRotation(o);
						// Visibility follows the global setting again on each orientation update,
						// so toggling the setting takes effect with the next orientation event.
						satOrientationNode.setCullHint(GlobalSettings.showSatelliteOrientationPhantomInDrawingArea ? CullHint.Inherit : CullHint.Always);
					}
				};
				addChange("satelliteorientation", r);
			} else if (prop.endsWith("satelliteorientationcorrected")) {
				final Quaternion o = (Quaternion) evt.getNewValue();
				Runnable r = new Runnable() {

					@Override
					public void run() {
						satOrientationAxesCorrected.setLocalRotation(o);
						satOrientationNode.setCullHint(GlobalSettings.showSatelliteOrientationPhantomInDrawingArea ? CullHint.Inherit : CullHint.Always);
					}
				};
				addChange("satelliteorientationcorrected", r);
			} else if (prop.endsWith("name")) {
				// Assigned immediately rather than inside the runnable, so a later updateLabelText
				// triggered by setPaused also sees the new name.
				labelText = (String) evt.getNewValue();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						updateLabelText();
					}
				};
				addChange("name", r);
			} else if (prop.endsWith("frame")) {
				final FrameRect fr = (FrameRect) evt.getNewValue();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						// The borders, the plane and the labels all derive their size from
						// frameRect, so they are rebuilt together; the cursor sphere keeps its
						// earlier radius.
						frameRect = fr;
						createOrUpdateFrameBorders();
						orientAndPositionLabel();
					}
				};
				addChange("frame", r);
			} else if (prop.endsWith("regularFrameColor")) {
				final ColorRGBA c = (ColorRGBA) evt.getNewValue();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						frameColor = c;
						setMaterialColors();
					}
				};
				addChange("regularFrameColor", r);
			} else if (prop.endsWith("isTransLucent")) {
				// Translucency is applied only for a visualization marked with setIsLocal.
				if (isLocal()) {
					final boolean b = (Boolean) evt.getNewValue();
					Runnable r = new Runnable() {
						@Override
						public void run() {
							setTranslucent(b);
						}
					};
					addTodo(r);
				}
			} else if (prop.endsWith("isPaused")) {
				final boolean b = (Boolean) evt.getNewValue();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						setPaused(b);
					}
				};
				addTodo(r);
			} else if (prop.endsWith("cursorVisibility")) {
				final boolean b = (Boolean) evt.getNewValue();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						touchDot.setCullHint(b ? CullHint.Inherit
								: CullHint.Always);
					}
				};
				addTodo(r);
			} else if (prop.endsWith("cursorPosition")) {
				final Vector2f pos = (Vector2f) evt.getNewValue();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						// Cursor coordinates are placed directly in the area's local X/Y plane at
						// z = 0, the same plane the frame borders lie in.
						touchDot.setLocalTranslation(pos.x, pos.y, 0);
					}
				};
				addTodo(r);
			}
		}
	}

	protected void updateLabelText() {
		String txt = labelText;
		// Only PAUSED changes the text; for example the name "Area 1" becomes "Area 1 - PAUSED",
		// and every other style shows the plain name.
		switch (style) {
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
	 * Pausing hides the coordinate axes and turns the frame gray; resuming sets REGULAR, which
	 * restores the area's own frame color and the plain label.
	 */
	protected void setPaused(boolean isPaused) {
		style = isPaused ? Style.PAUSED : Style.REGULAR;
		coordinateAxes.setCullHint(isPaused ? CullHint.Always : CullHint.Inherit);
		setMaterialColors();
		updateLabelText();
	}

	private final float whitevalue = 0.4f;
	private Node coordinateAxes;

	private boolean useFading = false;

	private Node satOrientationNode;

	private Spatial satOrientationAxes;

	private Spatial satOrientationAxesCorrected;

	protected void setTranslucent(boolean b) {
		// With fading, an AnimatedValueSetter is created once and reused; its callback maps the
		// animated value to the plane's alpha, clamped to the range 0 to defaultTransparency.
		if (useFading) {
			if (translucencySetter == null) {
				translucencySetter = new AnimatedValueSetter(
						new AnimatedValueSetter.SetableValue() {
							float min = 0.0f;
							float max = defaultTransparency;

							@Override
							public void setValue(float value) {
								// At or below 0 the plane is also culled, so a fully transparent
								// quad is not drawn; any value above 0 makes it visible again.
								if (value <= min) {
									colorOfDrawingArea = new ColorRGBA(
											whitevalue, whitevalue, whitevalue,
											min);
									planeGeoFront.setCullHint(CullHint.Always);
								} else if (value >= max) {
									planeGeoFront.setCullHint(CullHint.Inherit);
									colorOfDrawingArea = new ColorRGBA(
											whitevalue, whitevalue, whitevalue,
											max);
								} else {
									colorOfDrawingArea = new ColorRGBA(
											whitevalue, whitevalue, whitevalue,
											value);
									planeGeoFront.setCullHint(CullHint.Inherit);
								}
								matTransparentDrawAreaUnShaded.setColor(
										"Color", colorOfDrawingArea);
							}

							@Override
							public float getMin() {
								return min;
							}

							@Override
							public float getMax() {
								return max;
							}
						}, this, 800);
			}
			translucencySetter.goToMax(b);
		} else {
			// Without fading, translucency just shows or hides the plane, which keeps the 0.7
			// alpha set in build().
			planeGeoFront.setCullHint(b ? CullHint.Inherit : CullHint.Always);
		}
	}

	/**
	 * Must run before any queued update, since every other method dereferences the nodes,
	 * materials and labels created here. getRootNode() must already have a parent, because the
	 * satellite node is attached to it.
	 */
	protected void build() {
		// satellite orientation
		satOrientationNode = new Node("satOrientation");
		// Attached beside the root node rather than under it, so the area's rotation does not
		// apply to the satellite axes.
		getRootNode().getParent().attachChild(satOrientationNode);
		satOrientationNode.setCullHint(GlobalSettings.showSatelliteOrientationPhantomInDrawingArea ? CullHint.Inherit : CullHint.Always);

		satOrientationAxes = createSatelliteCoordinateAxes(new Vector3f(0f,0f,0f), new Vector3f(.3f,.4f,.5f), ColorRGBA.Cyan, 3);
		satOrientationNode.attachChild(satOrientationAxes);

		satOrientationAxesCorrected = createSatelliteCoordinateAxes(new Vector3f(0f,0f,0f), new Vector3f(.3f,.4f,.5f), ColorRGBA.Magenta, 3);
		satOrientationNode.attachChild(satOrientationAxesCorrected);

		// node containing touch dot, frame borders and coordinate axes
		daRootNode = new Node("drawing area visualization node");
		getRootNode().attachChild(daRootNode);

		// All four materials must exist before setMaterialColors, which sets a color on each one.
		matBottom = new Material(assetManager,
				"Common/MatDefs/Misc/Unshaded.j3md");
		matTop = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		matLeft = new Material(assetManager,
				"Common/MatDefs/Misc/Unshaded.j3md");
		matRight = new Material(assetManager,
				"Common/MatDefs/Misc/Unshaded.j3md");
		setMaterialColors();

		// Also creates planeGeoFront, which is configured further down in this method.
		createOrUpdateFrameBorders();
		createOrUpdateTouchDot(); // creates touch dot

		Material matdot = new Material(assetManager,
				"Common/MatDefs/Misc/Unshaded.j3md");
		matdot.setColor("Color", ColorRGBA.Blue);
		touchDot.setMaterial(matdot);
		daRootNode.attachChild(touchDot); // attach touch dot

		// set materials of frame borders
		frameTopMagenta.setMaterial(matTop);
		frameBottomCyanNextToControls.setMaterial(matBottom);
		frameRightGreyNextToButton.setMaterial(matRight);
		frameLeftYellowNextToCamera.setMaterial(matLeft);
		// attach frame borders
		daRootNode.attachChild(frameTopMagenta);
		daRootNode.attachChild(frameRightGreyNextToButton);
		daRootNode.attachChild(frameLeftYellowNextToCamera);
		daRootNode.attachChild(frameBottomCyanNextToControls);

		coordinateAxes = createMyCoordinateAxes(new Vector3f(0f,0f,0f), new Vector3f(1f,1f,1f));
		daRootNode.attachChild(coordinateAxes);

		// create front transluc quadface
		matTransparentDrawAreaUnShaded = new Material(assetManager,
				"Common/MatDefs/Misc/Unshaded.j3md");
		colorOfDrawingArea = new ColorRGBA(whitevalue, whitevalue, whitevalue,
				0.7f);
		matTransparentDrawAreaUnShaded.setColor("Color", colorOfDrawingArea);
		matTransparentDrawAreaUnShaded
				.getAdditionalRenderState()
				.setBlendMode(
						com.jme3.material.RenderState.BlendMode.Alpha);
		// With face culling off the plane is visible from both sides, and the Transparent bucket
		// lets the renderer sort it with other blended geometry.
		matTransparentDrawAreaUnShaded.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
		
		planeGeoFront.setQueueBucket(Bucket.Transparent);
		planeGeoFront.setMaterial(matTransparentDrawAreaUnShaded);
		// The plane starts hidden until a translucency event makes it visible.
		planeGeoFront.setCullHint(CullHint.Always);
		
		getRootNode().attachChild(planeGeoFront);

		// create labels with name of drawing area

		BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");
		float textSize = 0.35f;
		label = new BitmapText(font, false);
		label.setSize(textSize);
		label.setText(labelText);
		label.setColor(new ColorRGBA(1f, 1f, 1f, 0.8f));
		// The two labels are turned in opposite directions, and label2 is also flipped about Y, so
		// the name reads correctly from the front and from the back of the area.
		label.rotate(0, 0, -FastMath.HALF_PI);
		label2 = new BitmapText(font, false);
		label2.setSize(textSize);
		label2.setText(labelText);
		label2.setColor(new ColorRGBA(1f, 1f, 1f, 0.8f));
		label2.rotate(0, FastMath.PI, 0);
		label2.rotate(0, 0, FastMath.HALF_PI);
		updateLabelText();

		getRootNode().attachChild(label2);
		getRootNode().attachChild(label);
		orientAndPositionLabel();

		// The initial transformation is applied last, after every child is attached, and cloned so
		// the scene does not share vectors with the stored copy.
		Transformation t = this.initialTransformation;
		getRootNode().setLocalTranslation(t.getPosition().clone());
		getRootNode().setLocalRotation(t.getRotation().clone());
	}

	/**
	 * X is a red line, Y a green line and Z a blue arrow, each starting at pos with the length
	 * given by the matching component of sizeEachDimension.
	 */
	protected Node createMyCoordinateAxes(Vector3f pos, Vector3f sizeEachDimension) {
		Node node = new Node("axes");
		Line lx = new Line(Vector3f.ZERO, new Vector3f(sizeEachDimension.x,0f,0f));
		Line ly = new Line(Vector3f.ZERO, new Vector3f(0, sizeEachDimension.y,0));

		lx.setLineWidth(2f);
		ly.setLineWidth(2f);

		Geometry g = putShape(lx, ColorRGBA.Red);
		g.setLocalTranslation(pos);
		node.attachChild(g);
		g = putShape(ly, ColorRGBA.Green);
		g.setLocalTranslation(pos);
		node.attachChild(g); 

		Arrow arrow = new Arrow(new Vector3f(0,0,sizeEachDimension.z));
		arrow.setLineWidth(2);
		g = putShape(arrow, ColorRGBA.Blue);
		g.setLocalTranslation(pos);
		node.attachChild(g);
		return node;
	}
	/**
	 * Same layout as createMyCoordinateAxes, but all three axes share one color and line width, so
	 * the two satellite axis sets differ only in color.
	 */
	private Node createSatelliteCoordinateAxes(Vector3f pos, Vector3f sizeEachDimension, ColorRGBA color, float linewidth) {
		Node node = new Node("axes");
		Line lx = new Line(Vector3f.ZERO, new Vector3f(sizeEachDimension.x,0f,0f));
		Line ly = new Line(Vector3f.ZERO, new Vector3f(0, sizeEachDimension.y,0));

		lx.setLineWidth(linewidth);
		ly.setLineWidth(linewidth);

		Geometry g = putShape(lx, color);
		g.setLocalTranslation(pos);
		node.attachChild(g);
		g = putShape(ly, color);
		g.setLocalTranslation(pos);
		node.attachChild(g); 

		Arrow arrow = new Arrow(new Vector3f(0,0,sizeEachDimension.z));
		arrow.setLineWidth(linewidth);
		g = putShape(arrow, color);
		g.setLocalTranslation(pos);
		node.attachChild(g);
		return node;
	}

	/**
	 * The label anchor is the corner (-height/2, +width/2), and label2 mirrors it to -width/2. For
	 * a frame 0.4 wide and 0.2 high that gives (-0.1, 0.2) and (-0.1, -0.2); both scales are 0.15
	 * times the diagonal.
	 */
	private void orientAndPositionLabel() {
		float tabletFrameWidth = topDummyScale * frameRect.getWidth() * 0.5f;
		float tabletFrameHeight = topDummyScale * frameRect.getHeight() * 0.5f;
		Vector3f pos = new Vector3f(-tabletFrameHeight, tabletFrameWidth,
				0);
		label.setLocalTranslation(pos);
		label.setLocalScale(frameRect.getDiagonalLength() * 0.15f);
		label2.setLocalTranslation(pos.x, -pos.y, pos.z);
		label2.setLocalScale(frameRect.getDiagonalLength() * 0.15f);
	}

	/**
	 * Paused frames are gray and the selection styles magenta; only the remaining styles use the
	 * per-area frameColor, so a color event while paused shows up after resuming.
	 */
	private void setMaterialColors() {
		switch (style) {
		case PAUSED:
			ColorRGBA frameColor = ColorRGBA.Gray;
			matBottom.setColor("Color", frameColor);
			matTop.setColor("Color", frameColor);
			matLeft.setColor("Color", frameColor);
			matRight.setColor("Color", frameColor);
			break;
		case ACTIVE_SELECTION_PROCESS:
		case MODIFY_SELECTION:
			ColorRGBA frameColor2 = ColorRGBA.Magenta;
			matBottom.setColor("Color", frameColor2);
			matTop.setColor("Color", frameColor2);
			matLeft.setColor("Color", frameColor2);
			matRight.setColor("Color", frameColor2);
			break;
		default:
			boolean useDebugFrameColors = false;
			if (useDebugFrameColors) {
				matBottom.setColor("Color", ColorRGBA.Cyan);
				matTop.setColor("Color", ColorRGBA.Magenta);
				matLeft.setColor("Color", ColorRGBA.Yellow);
				matRight.setColor("Color", ColorRGBA.Gray);
			} else {
				ColorRGBA frameColor3 = this.frameColor;
				matBottom.setColor("Color", frameColor3);
				matTop.setColor("Color", frameColor3);
				matLeft.setColor("Color", frameColor3);
				matRight.setColor("Color", frameColor3);
			}
			break;
		}
	}

	/**
	 * A new sphere mesh is built on each call, because the radius depends on the frame's diagonal;
	 * the existing geometry keeps its material and parent.
	 */
	private void createOrUpdateTouchDot() {
		float r = touchdotRadius * frameRect.getDiagonalLength()
				* cursorSizeFactor;
		Mesh dotMesh = new Sphere(12, 12, r);
		if (touchDot == null)
			touchDot = new Geometry("Touchdot", dotMesh);
		else
			touchDot.setMesh(dotMesh);

		CullHint touchdotHint;
		// The initial cursor state is read straight from the drawing area; later changes arrive
		// through the cursorVisibility and cursorPosition events.
		if (drawingArea.getCursorVisibility()) {
			touchdotHint = CullHint.Inherit;

			Vector2f pos = drawingArea.getCursorPosition();
			touchDot.setLocalTranslation(pos.x, pos.y, 0);
		} else {
			touchdotHint = CullHint.Always;
		}
		touchDot.setCullHint(touchdotHint);
	}

	enum tabletPlanes {
		XZ, XY
	};

	/**
	 * Creates four geometries to display the border of the tablet and the
	 * plane quad. If they already exist, their meshes are adapted.
	 */
	private void createOrUpdateFrameBorders() {
		float borderthickness = borderSizeFactor * thickness
				* frameRect.getDiagonalLength();
		float tabletFrameWidth = topDummyScale * frameRect.getWidth() * 0.5f;
		float tabletFrameHeight = topDummyScale * frameRect.getHeight() * 0.5f;

		Mesh meshTop = new Box(borderthickness, tabletFrameWidth,
				borderthickness);
		Mesh meshBottom = new Box(borderthickness, tabletFrameWidth,
				borderthickness);
		Mesh meshRight = new Box(tabletFrameHeight, borderthickness,
				borderthickness);
		Mesh meshLeft = new Box(tabletFrameHeight, borderthickness,
				borderthickness);

		// Existing geometries get only a new mesh, so the materials and attachments set in build()
		// survive a frame change.
		if (frameTopMagenta == null)
			frameTopMagenta = new Geometry("frameTop", meshTop);
		else
			frameTopMagenta.setMesh(meshTop);
		if (frameBottomCyanNextToControls == null)
			frameBottomCyanNextToControls = new Geometry(
					"frameBottomCyanNextToControls", meshBottom);
		else
			frameBottomCyanNextToControls.setMesh(meshBottom);
		if (frameRightGreyNextToButton == null)
			frameRightGreyNextToButton = new Geometry("frameRightNextToButton",
					meshRight);
		else
			frameRightGreyNextToButton.setMesh(meshRight);
		if (frameLeftYellowNextToCamera == null)
			frameLeftYellowNextToCamera = new Geometry(
					"frameLeftNextToCamera", meshLeft);
		else
			frameLeftYellowNextToCamera.setMesh(meshLeft);

		float positionFactor = 1.0f;
		frameTopMagenta.setLocalTranslation(positionFactor * tabletFrameHeight,
				0, 0);
		frameBottomCyanNextToControls.setLocalTranslation(-positionFactor
				* tabletFrameHeight, 0, 0);
		frameRightGreyNextToButton.setLocalTranslation(0, -positionFactor
				* tabletFrameWidth, 0);
		frameLeftYellowNextToCamera.setLocalTranslation(0, positionFactor
				* tabletFrameWidth, 0);

		float planeXDimension = topDummyScale * frameRect.getHeight();
		float planeYDimension = topDummyScale * frameRect.getWidth();
		if (planeGeoFront == null) {
			planeGeoFront = new Geometry("planequad", new Quad(planeXDimension,
					planeYDimension));
		} else {
			planeGeoFront.setMesh(new Quad(planeXDimension, planeYDimension));
		}
		float zShift = 0;
		// A Quad spans from 0 to its size on each axis, so shifting by minus half of each size
		// centers it; for a height of 0.2 and a width of 0.4 the offset is (-0.1, -0.2, 0).
		planeGeoFront.setLocalTranslation(planeXDimension * -0.5f,
				planeYDimension * -0.5f, zShift);

	}
}
