/*
 * Renders the scene into a six-face cube map through a six-camera rig, wraps that cube map onto a
 * textured sphere with ellipse and ring masks, and shows either that sphere (SPHERICAL) or the
 * scene itself through a fly camera (FRUSTUM). The constructor only stores collaborators and
 * builds the masks. simpleInit must run next: it creates the rig, one offscreen preview viewport
 * per face, the sphere, and an orthographic offscreen viewport that shootAt renders through.
 * Switching mode saves the position of the view being left and swaps which listener follows the
 * rig. Scene-graph edits from other threads go through threadingHelper: they run at once on the
 * render thread and are queued otherwise.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.config.MaskProperties;
import com.quavelin.hyve3d.config.RingMaskProperties;
import com.quavelin.hyve3d.config.ShiftHVProperties;
import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.HisSphericalRendererApplication;
import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyve3d.hyve.OrthoShooter;
import com.quavelin.hyve3d.rendering.Jme3HyveSceneManager;
import com.quavelin.hyve3d.rendering.Jme3ThreadingHelper;
import com.quavelin.hyve3d.rendering.projection.SixCameraRig;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.hyveclient.HyveClientApplication;
import com.quavelin.ihyve3d.hyveclient.HyveClientProjectionCalibrator;
import com.jme3.asset.AssetManager;
import com.jme3.input.FlyByCamera;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.debug.WireFrustum;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Sphere;
import com.jme3.shadow.BasicShadowRenderer;
import com.jme3.shadow.ShadowUtil;
import com.jme3.texture.FrameBuffer;
import com.jme3.texture.Image;
import com.jme3.texture.Texture;
import com.jme3.texture.TextureCubeMap;
import com.jme3.util.BufferUtils;

import java.awt.Dimension;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Besides mode switching, it serves OrthoShooter requests by queueing shots on the render thread
 * for the ProcessorOrthoShooter built in setupOffscreenOrthoViewPort.
 */
public class Jme3DualViewPortRenderer implements OrthoShooter {

    private
    Node rootNode;
	private Node sceneNode;
    private AssetManager assetManager;
	private RenderManager renderManager;
    
    /**
     * Edge length in pixels of each cube-map face, taken from cubeTextureResolution; unboxing that
     * Integer in the constructor throws NullPointerException if it is null.
     */
    private final int textureSize;
    private final int sphereSamples=256;
    private final float sphereRadius=1f;
	public Node sphereScene;

    /**
     * The constructor overwrites this default with initialAppmode.
     */
    private HisSphericalRendererApplication.AppMode mode = HisSphericalRendererApplication.AppMode.SPHERICAL;
    
    private FlyByCamera flyCam;
	public Camera cam;
    
    private TextureCubeMap cubeMapTexture;
    private SixCameraRig camRig;
    
    /**
     * Shared between modes: setAppMode saves the camera or rig position here on each switch, and
     * initViewPort restores it; the starting y of 2.5 matches the rig move in simpleInit.
     */
    private Vector3f frustumCamPosition = new Vector3f(0, 2.5f, 0);
    private Vector3f frustumCamDirection = new Vector3f(0, 0, -1);

    public Jme3HyveSceneManager sceneManager;
    public Jme3ThreadingHelper threadingHelper;
    private ProjectionCalibrator calibrator;
	public Dimension windowDimensions;
    private ProcessorOrthoShooter shooter;
    private MaskFactory maskFactory;
    /**
     * Per-face switch handed to SixCameraRig; faces the rig reports as disabled render the empty
     * black scene instead of the real scene.
     */
    private Map<TextureCubeMap.Face, Boolean> enabledFaces;
	private CalibrationConfiguration calibrationConfiguration;
    
    
	/**
	 * Only stores collaborators, builds the calibrator and the masks; no viewports or rig exist
	 * until simpleInit runs. enabledFaces must not be null, because its toString is printed here.
	 */
	public Jme3DualViewPortRenderer(
                            AssetManager assetManager,
                            RenderManager renderManager,
                            Node rootNode,
                            Node sceneNode,
                            FlyByCamera flyCam, 
                            Camera cam,
                            Jme3HyveSceneManager sceneManager,
                            Jme3ThreadingHelper threadingHelper, 
                            CalibrationConfiguration calibrationConfiguration, 
                            ShiftHVProperties shiftProperties, 
                            MaskProperties maskProperties,
                            RingMaskProperties ringMaskProperties,
                    Dimension initialWindowDimensions,
                    HisSphericalRendererApplication.AppMode initialAppmode,
                    Integer cubeTextureResolution, 
                    Map<TextureCubeMap.Face,Boolean> enabledFaces) {
        this.assetManager = assetManager;
		this.renderManager = renderManager;
		this.rootNode = rootNode;
		this.sceneNode = sceneNode;
		this.flyCam = flyCam;
		this.cam = cam;
		this.sceneManager = sceneManager;
		this.threadingHelper = threadingHelper;
        this.windowDimensions = initialWindowDimensions;
        this.mode = initialAppmode;
        this.textureSize = cubeTextureResolution;
        this.enabledFaces = enabledFaces;
        System.out.println(Jme3DualViewPortRenderer.class.getSimpleName() + " - enabledFaces: " + enabledFaces.toString());
		calibrator = new HyveClientProjectionCalibrator(this);
		this.calibrationConfiguration = calibrationConfiguration;
		calibrationConfiguration.connect(calibrator);
        // Must come after the calibrator is created, because the MaskFactory constructor positions
        // both masks at half of calibrator.getCameraDistance().
        maskFactory = new MaskFactory(maskProperties, ringMaskProperties, shiftProperties);
	}

	/**
	 * Throws until simpleInit has built the rig, so setAppMode and the observer methods can only
	 * be used after initialisation.
	 */
	public Transformable getCameraRig() {
        if (camRig == null) {
            throw new RuntimeException("Unallowed Access before correct initialization!");
        }
        return camRig;
    }

	/**
	 * Per-frame hook: the shadow frustum wireframe is refreshed only while basicShadowTest is on,
	 * since bsr, points and frustum are only set up in that case.
	 */
	public void simpleUpdate(float tpf) {
        if (basicShadowTest) {
            Camera shadowCam = bsr.getShadowCamera();

            ShadowUtil.updateFrustumPoints2(shadowCam, points);

            frustum.update(points);
        }
        sceneManager.update(tpf);
	}


	/**
	 * The order matters: the rig must exist before its cameras get viewports, the cube map is
	 * created there before getSphere reads it, and sphereScene must exist before setAppMode, whose
	 * SPHERICAL branch attaches it to rootNode.
	 */
	public void simpleInit() {
        boolean mirrored = true;
        camRig = new SixCameraRig(textureSize, mirrored, threadingHelper, this.enabledFaces);
        Quaternion r = new Quaternion();
        r = r.fromAngles(0, 0, 0);
        camRig.setLocalRotation(r);
        // Puts the rig at y 2.5, the same height as the initial frustumCamPosition.
        camRig.move(0, 2.5f, 0);
        // Empty node; a face rendering it only shows the black clear colour.
        Node blackScene = new Node("black");
        blackScene.updateGeometricState();
        blackScene.updateModelBound();
        setupCameraRigToBuildOffscreenViewCubeMap(sceneNode, blackScene, camRig);


        // The rig joins the scene manager's camera-rig group node.
        sceneManager.getCamerRigGroupNode().attachChild(camRig);
		
        Texture cubeMap = getCubeMapTexture();
        
        sphereScene = getSphere(cubeMap);
        
        // Applies the constructor-given mode: registers the matching rig listener and rebuilds the
        // main view.
        setAppMode(mode);
		
        setupOffscreenOrthoViewPort(sceneNode);
        enabledChanged();
        
        }
    
	/**
	 * Rebuilds rootNode for the current mode. FRUSTUM shows sceneNode directly and hands control
	 * to the fly camera at the saved position and direction; any other mode shows the sphere,
	 * disables the fly camera and moves the rig to the saved position. Exceptions on the immediate
	 * path are printed, not rethrown.
	 */
	private void initViewPort() {
		Callable<Object> c = new Callable<Object>() {
			@Override
			public Object call() throws Exception {
	            switch (mode) {
	                case FRUSTUM:
	                    rootNode.detachAllChildren();
	                    rootNode.attachChild(sceneNode);
	                    flyCam.setEnabled(true);
	                    flyCam.setMoveSpeed(3);
	                    flyCam.setDragToRotate(true);
	                    cam.setLocation(frustumCamPosition);
	                    // lookAt needs a target point, so the direction is added to the position,
	                    // e.g. (0, 2.5, 0) + (0, 0, -1) gives (0, 2.5, -1).
	                    Vector3f frustumCamLookAt = frustumCamPosition.add(frustumCamDirection);
	                    cam.lookAt(frustumCamLookAt, Vector3f.UNIT_Y);
	                    calibrator.setMode(mode);
	                    break;
	                default:
	                    rootNode.detachAllChildren();
	                    rootNode.attachChild(sphereScene);
	                    flyCam.setEnabled(false);
	                    calibrator.setMode(mode);
	                    // The rig takes over the spot the fly camera was at, so the spherical view
	                    // continues from where the user left off.
	                    setCameraRigPosition(frustumCamPosition);
	                    break;
	            }
	            return null;
			}
		};
		if (threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
			try {
				c.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			threadingHelper.enqueue(c);
		}
	}

	/**
	 * Replaces only the position and keeps the rig's current rotation; does nothing before
	 * simpleInit.
	 */
	protected void setCameraRigPosition(Vector3f newcamRigPosition) {
		if (camRig != null) {
			Transformation t = camRig.getTransformation();
			camRig.setTransformation(new Transformation(newcamRigPosition, t.getRotation()));
		}
		
	}
	
	/**
	 * When true, the shadow renderer is attached to the face viewport at index 4 and its frustum
	 * is drawn as a red wireframe in rootNode.
	 */
	boolean basicShadowTest =false;
    BasicShadowRenderer bsr;
    Geometry frustumMdl;
    WireFrustum frustum;
    /**
     * The eight frustum corners, allocated once and refilled every frame by
     * ShadowUtil.updateFrustumPoints2.
     */
    private Vector3f[] points = new Vector3f[8];
	{
		for (int i = 0; i < points.length; i++) {
			points[i] = new Vector3f();
		}		
	}
    
    /**
     * Composed after the rig's rotation in FrustumCamTransformationAdapter. It is static but
     * assigned in an instance initializer, so each construction assigns the same value again.
     */
    private static Quaternion frustumCamRotationFix;
    {
    	// half turn around the y axis
    	frustumCamRotationFix = new Quaternion().fromAngleAxis(FastMath.PI, Vector3f.UNIT_Y);
    }
    
    /**
     * setAppMode keeps exactly one of these two registered on the rig: fcAdapter in FRUSTUM,
     * rigFollower in SPHERICAL.
     */
    private FrustumCamTransformationAdapter fcAdapter = new FrustumCamTransformationAdapter();
    private CameraRigFollower rigFollower = new CameraRigFollower();
	private Timer frustumCamTraceTimer;
	private Hyve.CameraAdapter camAdapter;
	/**
	 * Half-height of the orthographic frustum in world units; the half-width is aspect times this.
	 */
	private float frustumSize = 1f;
	private Camera orthoCam;
	private FrameBuffer offBuffer;
	/**
	 * Pixel size of the orthographic offscreen buffer; aspect works out to 1024 / 768 ≈ 1.333.
	 */
	private static final int width = 1024;
	private static final int height = 768;
	private float aspect = ((float) width) / ((float) height);
	private boolean enabled = false;
	private Node helloVisualization;

    /**
     * Creates one preview viewport per cube face. Each renders through the rig's camera for that
     * face into its own framebuffer, whose colour target is that face of one shared RGBA8 cube
     * map. Preview viewports render before the main viewports in jME, so the sphere samples this
     * frame's cube map.
     */
    private void setupCameraRigToBuildOffscreenViewCubeMap(Node sceneRootNode, Node blackScene, SixCameraRig _camRig) {
        ViewPort blackvp = new ViewPort("black", _camRig.getCam(TextureCubeMap.Face.NegativeX));
        blackvp.setClearFlags(false, false, false);
        blackvp.setBackgroundColor(ColorRGBA.Red);
        if (basicShadowTest) {
            bsr = new BasicShadowRenderer(assetManager, 512);
            bsr.setDirection(new Vector3f(-1, -1, -1).normalizeLocal());
        }
        
        ViewPort[] offViews = new ViewPort[6];
        TextureCubeMap offTex = new TextureCubeMap(textureSize, textureSize, Image.Format.RGBA8);
        int i=0;
		// The six enum faces fill the six offViews slots in enum order, so index i and face stay
		// paired.
		for (TextureCubeMap.Face face : TextureCubeMap.Face.values()) {
			Camera offCamera = _camRig.getCam(face);
			offViews[i] = renderManager.createPreView("Offscreen View " + i, offCamera);
			offViews[i].setClearFlags(true, true, true);
			offViews[i].setBackgroundColor(ColorRGBA.Black);
			// Index 4 is the fifth face in enum order.
			if (basicShadowTest && i == 4) {
				offViews[i].addProcessor(bsr);
				frustum = new WireFrustum(bsr.getPoints());
				frustumMdl = new Geometry("f", frustum);
				frustumMdl.setCullHint(Spatial.CullHint.Never);
				frustumMdl.setShadowMode(RenderQueue.ShadowMode.Off);
				frustumMdl.setMaterial(new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md"));
				frustumMdl.getMaterial().getAdditionalRenderState().setWireframe(true);
				frustumMdl.getMaterial().setColor("Color", ColorRGBA.Red);
				rootNode.attachChild(frustumMdl);
			}
			// A separate local framebuffer per face; the field named offBuffer belongs to the
			// orthographic viewport.
			FrameBuffer offBuffer = new FrameBuffer(textureSize, textureSize, 1);
			offBuffer.setDepthBuffer(Image.Format.Depth);
			offBuffer.setMultiTarget(true);
			// Multi-target lets this buffer write into the given face of the shared cube texture.
			offBuffer.addColorTexture(offTex, face);
			offViews[i].setOutputFrameBuffer(offBuffer);
			// Disabled faces get the empty node and so come out as the black clear colour.
			offViews[i].attachScene(_camRig.isFaceEnabled(face) ? sceneRootNode : blackScene);
			i++;
		}
		// Read back through getCubeMapTexture in simpleInit.
		this.cubeMapTexture = offTex;
    }

    private TextureCubeMap getCubeMapTexture() {
        return cubeMapTexture;
    }
    
	/**
	 * Builds a unit sphere with 256 samples each way, textured from the cube map through the
	 * CubeTexture material, and adds the mask node beside it.
	 */
	private Node getSphere(Texture envtex) {
		Node parent = new Node("sphere");
		Sphere s = new Sphere(256, 256, 1.0f);
		Geometry g = new Geometry("geo sphere", s);
		g.rotate(0, 0, 0);
		String j3md;
		switch(HyveClientApplication.openglVersion) {
        case "LWJGL-OpenGL2":
        	j3md = "Materials/CubeTexture.j3md";
        	break;
        default:
        	j3md = "Materials/CubeTexture.j3md";
        	break;
		}
        Material m = new Material(assetManager, j3md);
        // The cube map reaches the shader through the material parameter "Texture".
        m.setTexture("Texture", envtex);
        g.setMaterial(m);
		parent.attachChild(g);

		// The masks share the sphere's parent, so they appear only while sphereScene is attached,
		// that is in SPHERICAL mode.
		parent.attachChild(maskFactory.getMasksNode());

		return parent;
	}


	public MaskModifier getMaskModifier() {
		return maskFactory;
	}

	
	public ProjectionCalibrator getProjectionCalibrator() {
		return calibrator;
	}

	/**
	 * Exposed through getMaskModifier so callers can adjust the masks and the shift values without
	 * touching scene nodes.
	 */
	public interface MaskModifier {

		float getRingRadius();

		void setRingRadius(float r);
		
		void setRingColor(ColorRGBA c);

		void setRingMaskVisibility(boolean b);

		boolean getRingMaskVisibility();

		boolean ringColorIsCalibrationColor();

		boolean ringColorIsBlack();

		float getEllipseWidth();
		float getEllipseHeight();
		float getEllipsePosition();
		void setEllipseWidth(float width);
		void setEllipseHeight(float height);
		void setEllipsePosition(float position);
		
		void setEllipseBlend(float alpha);
		
		void setEllipseColor(ColorRGBA c);
		
		void setMaskVisibility(boolean b);
		
		boolean getMaskVisibility();
		
		boolean colorIsCalibrationColor();
		
		boolean colorIsBlack();

		float getShiftHorizontal();

		float getShiftVertical();

		void setShiftVertical(float value);

		void setShiftHorizontal(float value);

	}
	
	
	/**
	 * Builds an ellipse disc and a ring, both flat in the xz plane, under maskRootNode. The
	 * property objects hold the values: setters write the property first, then apply it to the
	 * geometry. Visibility is switched with cull hints, Always to hide and Inherit to show.
	 */
	private class MaskFactory implements MaskModifier {
		private Node maskRootNode;
		private ColorRGBA colorEllipse = ColorRGBA.Black;
		/**
		 * Remembers the last colour set, because colorIsBlack and colorIsCalibrationColor compare
		 * against it rather than the material.
		 */
		private ColorRGBA currentColorEllipse = colorEllipse;
		private ColorRGBA colorRing = ColorRGBA.Black;
		private ColorRGBA currentRingColor = colorRing;
		private Material ellipseMaskMaterial;
		private Geometry ellipsemask;
		private Material ringMaskMaterial;
		private Geometry ringmask;
		private MaskProperties maskProperties;
		private RingMaskProperties ringMaskProperties;
		private ShiftHVProperties shiftHVproperties;
		
		public MaskFactory(MaskProperties maskProperties,
				RingMaskProperties ringMaskProperties,
				ShiftHVProperties shiftHVproperties) {
			this.maskProperties = maskProperties;
			this.ringMaskProperties = ringMaskProperties;
			this.shiftHVproperties = shiftHVproperties;
			this.maskRootNode = new Node("mask root"); 
			
			// ELLIPSE MASK
			// create unit-circle mesh
			Mesh circle = createCircleMesh();
			// create mask from circle mesh
			this.ellipsemask = new Geometry("mask1", circle);
			// apply default transformation from properties
			float w = maskProperties.getWidth();
			float h = maskProperties.getHeight();
			// The unit circle is scaled to radius w along x and h along z; y stays 1 because the
			// mesh is flat. For example w = 0.8 and h = 0.6 gives an ellipse with radii 0.8 and
			// 0.6.
			this.ellipsemask.setLocalScale(w,1,h);
			// ellipsemask must already exist here, because on the render thread the callable runs
			// at once and translates it; the placement is written back unchanged.
			setEllipsePosition(maskProperties.getPlacement());
			// create unshaded material and give it a black mask color
			// apply it to the mask
			this.ellipseMaskMaterial = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			this.ellipseMaskMaterial.setColor("Color", this.colorEllipse);

			currentColorEllipse = colorEllipse;
			this.ellipsemask.setMaterial(ellipseMaskMaterial);
			// attach circle mask to scene
			this.maskRootNode.attachChild(this.ellipsemask);
			// hide ellipsemask if property is disabled
			this.ellipsemask.setCullHint(maskProperties.getEllipseMaskEnabled() ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
			
			// RING MASK
			// create unit-ring mesh
			Mesh ring = createRingMesh();
			// create mask from ring mesh
			this.ringmask = new Geometry("ring", ring);
			// apply default transformation from properties
			float r = ringMaskProperties.getInnerRadius();
			// The ring mesh spans radii 0.5 to 10, so a scale r gives an inner radius 0.5r and an
			// outer radius 10r, e.g. r = 2 gives 1 and 20.
			this.ringmask.setLocalScale(r,1,r);
			setRingPosition();
			// create unshaded material and give it a black mask color
			// apply it to the mask
			this.ringMaskMaterial = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			this.ringMaskMaterial.setColor("Color", this.colorRing);
			
			this.currentRingColor = colorRing;
			this.ringmask.setMaterial(ringMaskMaterial);
			// attach ring mask to scene
			this.maskRootNode.attachChild(this.ringmask);
			// hide ringmask if property is disabled
			this.ringmask.setCullHint(ringMaskProperties.getRingMaskEnabled() ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
		}

		/**
		 * The property is written at once on the caller's thread; the callable reads both width
		 * and height when it runs, so a queued update applies the latest values.
		 */
		public void setEllipseWidth(float width) {
			maskProperties.setWidth(width);
			Callable<Object> c = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					float w = maskProperties.getWidth();
					float h = maskProperties.getHeight();
					ellipsemask.setLocalScale(w,1,h);	
					return null;
				}
			};
			if (threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
				try {
					c.call();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				threadingHelper.enqueue(c);
			}
		}

		public void setEllipseHeight(float height) {
			maskProperties.setHeight(height);
			Callable<Object> c = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					float w = maskProperties.getWidth();
					float h = maskProperties.getHeight();
					ellipsemask.setLocalScale(w,1,h);	
					return null;
				}
			};
			if (threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
				try {
					c.call();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				threadingHelper.enqueue(c);
			}
		}

		public void setEllipsePosition(float position) {
			maskProperties.setPlacement(position);
			Callable<Object> c = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					// The mask sits at half the calibrator's camera distance on y, with the stored
					// placement as its z offset.
					float inbetween = 0.5f * calibrator.getCameraDistance();
					float shiftZ = maskProperties.getPlacement();
					ellipsemask.setLocalTranslation(0, inbetween, shiftZ);	
					return null;
				}
			};
			if (threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
				try {
					c.call();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				threadingHelper.enqueue(c);
			}
		}

		/**
		 * Same height rule as the ellipse, with no z offset; it is called only by the constructor.
		 */
		public void setRingPosition() {
			Callable<Object> c = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					float inbetween = 0.5f * calibrator.getCameraDistance();
					float shiftZ = 0;
					ringmask.setLocalTranslation(0, inbetween, shiftZ);	
					return null;
				}
			};
			if (threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
				try {
					c.call();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				threadingHelper.enqueue(c);
			}
		}
		
		
		public void setEllipseBlend(float alpha) {
			// TODO: Implement ellipse blending (?)
		}

		/**
		 * Sets the material colour directly on the caller's thread rather than through
		 * threadingHelper.
		 */
		public void setEllipseColor(ColorRGBA c) {
			this.ellipseMaskMaterial.setColor("Color", c);
			currentColorEllipse = c;
		}
		
		/**
		 * Builds a triangle fan: vertex 0 is the centre and vertices 1 to 64 lie on the unit
		 * circle. Triangle a is (0, a+1, a+2), and the last wraps to vertex 1, e.g. a = 63 gives
		 * (0, 64, 1).
		 */
		private Mesh createCircleMesh() {
			int numpieces = 64; 
			Vector3f[] vertices = new Vector3f[numpieces + 1];
			int[] indexes = new int[numpieces * 3]; // indices for triangles
			
			// the circle centerpoint 
			vertices[0] = new Vector3f(0, 0, 0);
			
			// traverse circle and set vertices along the edge
			float r = 1;
			for (int a = 0; a < numpieces; a++) {
				// Steps by 2π/64 per piece, so a = 16 is a quarter turn.
				float angleRad = 2 * FastMath.PI * ((float) a / numpieces);
				// sin() and cos() are swapped for the y/z orientation
				float x = FastMath.sin(angleRad) * r;
			    float z = FastMath.cos(angleRad) * r;
			    Vector3f p = new Vector3f(x, 0, z);
			    vertices[a + 1] = p;
			    // indices for triangles
			    indexes[a * 3] = 0;
			    indexes[a * 3 + 1] = a + 1;
			    indexes[a * 3 + 2] = ((a + 2) <= numpieces) ? (a + 2) : 1;
			    
			}
			
			Mesh mesh = new Mesh();
			mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vertices));
			mesh.setBuffer(VertexBuffer.Type.Index, 3, BufferUtils.createIntBuffer(indexes));
			mesh.updateBound();
			mesh.setStatic();
			
			return mesh;
		}
		
		/**
		 * Outer rim vertices occupy indices 0 to 63 and inner rim vertices 64 to 127. Each section
		 * i yields (outer i, outer i+1, inner i) and (inner i, outer i+1, inner i+1). For i = 63
		 * these are (63, 0, 127) and (127, 0, 64).
		 */
		private Mesh createRingMesh() {
			int numsections = 64;
			Vector3f[] vertices = new Vector3f[2 * numsections];
			int[] indexes = new int[numsections * 3 * 2];
			
			// traverse ring and set vertices along the inner and outer edge
			float r_inner = 0.5f;
			float r_outer = 10;
			for (int i = 0; i < numsections; i++) {
				float angleRad = 2 * FastMath.PI * ((float) i / numsections);
				// sin() and cos() are swapped for the y/z orientation
				float x_inner = FastMath.sin(angleRad) * r_inner;
			    float z_inner = FastMath.cos(angleRad) * r_inner;

				float x_outer = FastMath.sin(angleRad) * r_outer;
			    float z_outer = FastMath.cos(angleRad) * r_outer;
			    
			    Vector3f p_inner = new Vector3f(x_inner, 0, z_inner);
			    Vector3f p_outer = new Vector3f(x_outer, 0, z_outer);
			    
			    // two triangles for each section
			    //    1) A 2) B
			    //    =====
			    //    d|\f |\
			    //    |c\|e\|
			    //    ===== =
			    //        b\a
			    
			    vertices[i]  				= p_outer; // outer vertices at the beginning of vertices array
			    vertices[i + numsections] 	= p_inner; // inner vertices at the end of vertices array
			    
			    int a = i;
			    // The modulo wraps the last section back to outer vertex 0, closing the ring.
			    int b = (i + 1) % numsections;
			    int c = i + numsections;
			    int d = c;
			    int e = b;
			    int f = b + numsections;
			    
			    // indices for triangles
			    int ixa = 6 * i, ixb = ixa + 1, ixc = ixa + 2, ixd = ixa + 3, ixe = ixa + 4, ixf = ixa + 5;
			    // triangle 1)
			    indexes[ixa] = a;
			    indexes[ixb] = b;
			    indexes[ixc] = c;
			    // triangle 2)
			    indexes[ixd] = d;
			    indexes[ixe] = e;
			    indexes[ixf] = f;
			    
			}
			
			Mesh mesh = new Mesh();
			mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vertices));
			mesh.setBuffer(VertexBuffer.Type.Index, 3, BufferUtils.createIntBuffer(indexes));
			mesh.updateBound();
			mesh.setStatic();
			
			return mesh;
		}
		
		public Node getMasksNode() {
			return this.maskRootNode;
		}


		/**
		 * Writes the property and the cull hint directly on the caller's thread.
		 */
		public void setMaskVisibility(boolean visible) {
			this.maskProperties.setEllipseMaskEnabled(visible);
			this.ellipsemask.setCullHint(maskProperties.getEllipseMaskEnabled() ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
		}
		
		public boolean getMaskVisibility() {
			return this.maskProperties.getEllipseMaskEnabled();
		}
		
		public boolean colorIsCalibrationColor() {
			// Compared with equals against NinaConfiguration.CalibrationColor, so only an equal
			// colour value counts.
			return currentColorEllipse.equals(NinaConfiguration.CalibrationColor);
		}
		
		public boolean colorIsBlack() {
			return currentColorEllipse.equals(ColorRGBA.Black);
		}

		public float getEllipseWidth() {
			return this.maskProperties.getWidth();
		}

		public float getEllipseHeight() {
			return this.maskProperties.getHeight();

		}

		public float getEllipsePosition() {
			return this.maskProperties.getPlacement();

		}

		public float getRingRadius() {
			return this.ringMaskProperties.getInnerRadius(); 
		}

		public void setRingRadius(float r) {
			this.ringMaskProperties.setInnerRadius(r);
			Callable<Object> c = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					float s = ringMaskProperties.getInnerRadius();
					ringmask.setLocalScale(s,1,s);	
					return null;
				}
			};
			if (threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
				try {
					c.call();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				threadingHelper.enqueue(c);
			}
		}

		public void setRingColor(ColorRGBA c) {
			this.ringMaskMaterial.setColor("Color", c);
			currentRingColor = c;
		}

		public void setRingMaskVisibility(boolean b) {
			this.ringMaskProperties.setRingMaskEnabled(b);
			this.ringmask.setCullHint(ringMaskProperties.getRingMaskEnabled() ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
		}

		public boolean getRingMaskVisibility() {
			return this.ringMaskProperties.getRingMaskEnabled();
		}

		/**
		 * Any non-black ring colour counts as the calibration colour.
		 */
		public boolean ringColorIsCalibrationColor() {
			return !ringColorIsBlack();
		}

		public boolean ringColorIsBlack() {
			return currentRingColor.equals(ColorRGBA.Black);
		}

		public float getShiftHorizontal() {
			return shiftHVproperties.getShiftH();
		}

		public float getShiftVertical() {
			return shiftHVproperties.getShiftV();
		}

		/**
		 * Both shift setters only store the value; nothing in this class moves geometry for them.
		 */
		public void setShiftVertical(float value) {
			shiftHVproperties.setShiftV(value);
		}

		public void setShiftHorizontal(float value) {
			shiftHVproperties.setShiftH(value);
		}

	}

	/**
	 * Swaps between the two modes through setAppMode, so saving state and swapping listeners still
	 * happen.
	 */
	public void toggleAppMode() {
		switch(mode) {
		case FRUSTUM:
			setAppMode(HisSphericalRendererApplication.AppMode.SPHERICAL);
        	break;
		case SPHERICAL:
			setAppMode(HisSphericalRendererApplication.AppMode.FRUSTUM);
        	break;
		}
	}

    /**
     * Registered in FRUSTUM mode: each rig change moves the main camera to the rig position. The
     * rotation is the rig's rotation, then the half-turn fix, then a tilt about -X by the rig's
     * tilt angle, each applied in the frame of the previous one.
     */
    private class FrustumCamTransformationAdapter implements Transformable.TransformationChangedListener {

		@Override
		public void hasChanged(Transformable transformable) {
    		cam.setLocation(transformable.getTransformation().getPosition());
	   		 Quaternion tilt = new Quaternion();
				tilt.fromAngleAxis(transformable.getTiltAngle(), Vector3f.UNIT_X.negate());

	    		cam.setRotation(transformable.getTransformation().getRotation().mult(frustumCamRotationFix).mult(tilt));
		}

    };
    
    /**
     * Registered in SPHERICAL mode: keeps the hello box at the rig position once the box exists.
     */
    private class CameraRigFollower implements Transformable.TransformationChangedListener {

		@Override
		public void hasChanged(Transformable transformable) {
            if (helloVisualization != null) {
            	setHelloTranslation(transformable.getTransformation().getPosition());
            }
		}
    	
    }

    
    /**
     * Saves state from the view being left: entering FRUSTUM copies the rig position for the fly
     * camera, entering SPHERICAL copies the fly camera's location and direction for the rig. Then
     * it swaps listeners and rebuilds the view. Calling it before simpleInit throws, since camRig
     * is still null.
     */
    private void setAppMode(HisSphericalRendererApplication.AppMode newMode) {
        switch (newMode) {
        	case FRUSTUM:
	            frustumCamPosition = camRig.getPosition();
	            getCameraRig().addChangeListener(fcAdapter);
	            getCameraRig().removeChangeListener(rigFollower);
        	break;
            case SPHERICAL:
                frustumCamPosition = cam.getLocation().clone();
                frustumCamDirection = cam.getDirection();
	            getCameraRig().removeChangeListener(fcAdapter);
	            getCameraRig().addChangeListener(rigFollower);
            break;
        }
        mode = newMode;
        initViewPort();

    }

    /**
     * Observers are attached to the rig, so they hear about rig moves in either mode.
     */
    public void addCameraPositionObserver(Transformable.TransformationChangedListener obs) {
        getCameraRig().addChangeListener(obs);
    }
    
    public void removeCameraPositionObserver(Transformable.TransformationChangedListener obs) {
        getCameraRig().removeChangeListener(obs);
    }

    /**
     * Restarts the timer so only one runs. After 100 ms it syncs every 40 ms (1000 / 25, i.e. 25
     * Hz) on the timer's own thread, not the render thread.
     */
    private void enableFrustumCamTracer() {
        if (frustumCamTraceTimer != null) {
            disableFrustumCamTracer();
        }
        frustumCamTraceTimer = new Timer();
        frustumCamTraceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchCamToCamRig();
            }
        }, 100, 1000 / 25);
    }

    /**
     * Clones the camera's location and rotation so the adapter gets its own copies, and does
     * nothing until connectCameraAdapter has been called.
     */
    protected void synchCamToCamRig() {
    	Vector3f frustumCamPos = cam.getLocation().clone();
    	Quaternion frustumCamRot = cam.getRotation().clone();
    	if (camAdapter != null) {
    		camAdapter.setConnectedSpaceTransformation(new Transformation(frustumCamPos, frustumCamRot));
    	}
    }

    private void disableFrustumCamTracer() {
        if (frustumCamTraceTimer != null) {
            frustumCamTraceTimer.cancel();
            frustumCamTraceTimer = null;
        }
    }


	public void enableImmersiveMode() {
		setAppMode(HisSphericalRendererApplication.AppMode.SPHERICAL);
	}

	public void enableNonImmersiveMode() {
		setAppMode(HisSphericalRendererApplication.AppMode.FRUSTUM);
	}

	/**
	 * Only stores the size; no viewport or buffer is resized here.
	 */
	public void onWindowResized(Dimension size) {
		this.windowDimensions  = size;
	}

	public void connectCameraAdapter(Hyve.CameraAdapter camAdapter) {
		this.camAdapter = camAdapter;
	}

	/**
	 * Orthographic camera at (0, 0, 1), tilted π/6 (30°) about X. With aspect ≈ 1.333 and
	 * frustumSize 1 the view spans x from -1.333 to 1.333 and y from -1 to 1. Near -1000 and far
	 * 1000 keep geometry behind the camera in view.
	 */
	private void setupOffscreenOrthoViewPort(Node rootNode) {
		orthoCam = new Camera(width, height);
        orthoCam.setViewPort(0, 1, 0, 1);
        orthoCam.setLocation(new Vector3f(0, 0, 1f));
        orthoCam.setRotation(new Quaternion().fromAngleAxis(FastMath.PI/6f, new Vector3f(1, 0, 0)));
        orthoCam.setParallelProjection(true);
        orthoCam.setFrustum(-1000, 1000, -aspect * frustumSize, aspect * frustumSize, frustumSize, -frustumSize);

        ViewPort vp = renderManager.createPreView("ortho viewport", orthoCam);
        vp.setClearFlags(true, true, true);
        vp.setBackgroundColor(ColorRGBA.Black);


        boolean useAntialias = true;
		// Two samples per pixel when antialiasing, one otherwise.
		offBuffer = new FrameBuffer(width, height, useAntialias?2:1);
        offBuffer.setDepthBuffer(Image.Format.Depth);
        offBuffer.setColorBuffer(Image.Format.RGBA8);
        vp.setOutputFrameBuffer(offBuffer);
        vp.attachScene(rootNode);
        FrameBuffer.RenderBuffer c = offBuffer.getColorBuffer();
        System.out.println("offBuffer.getColorBuffer().getFormat() = " + c.getFormat() + "");

        shooter = new ProcessorOrthoShooter(vp, orthoCam, useAntialias);
	}

	/**
	 * The id is the current time in milliseconds, so two calls in the same millisecond share an
	 * id. The shot is always queued, even on the render thread, and the id is returned before any
	 * rendering; the result arrives through the callback.
	 */
	@Override
	public String shootAt(final Transformation transformation, final FrameRect frame, final FinishCallback callback) {
        final String shootid = String.valueOf(System.currentTimeMillis());
		threadingHelper.enqueue(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				shooter.shoot(callback, shootid, frame, transformation);
				return null;
    		}
		});
		return shootid;
	}

	/**
	 * Calls enabledChanged only when the value actually changes.
	 */
	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			enabledChanged();
		}
	}

	private boolean isEnabled() {
		return enabled;
	}

	private void enabledChanged() {
	}

	/**
	 * Maps FRUSTUM to non-immersive and SPHERICAL to immersive; any other mode value throws.
	 */
	public ImmersionMode getImmersionMode() {
		switch(mode) {
		case FRUSTUM: return ImmersionMode.NONIMMERSIVE;
		case SPHERICAL: return ImmersionMode.IMMERSIVE;
		}
		throw new RuntimeException("Unnkown mapping of Appmode to ImmersionMode");
	}

	/**
	 * Runs c at once on the render thread, printing any exception, and queues it otherwise.
	 */
	private void callInRenderThread(Callable<Object> c) {
		if (threadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
			try {
				c.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			threadingHelper.enqueue(c);
		}		
	}

	/**
	 * Ignored until setHelloVisibility has created the node; position is captured by the callable,
	 * so the caller should not change the vector afterwards.
	 */
	public void setHelloTranslation(final Vector3f position) {
		callInRenderThread(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				if (helloVisualization == null) {
					// not initialized > do nothing
				} else {
					helloVisualization.setLocalTranslation(position);					
				}
				return null;
			}
    	});
	}

	/**
	 * On first call, builds a 2×2×2 grey unshaded box at the rig's local translation, with face
	 * culling off so its faces draw from inside as well as outside.
	 */
	public void setHelloVisibility(final boolean visible) {
		callInRenderThread(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				if (helloVisualization == null) {
					helloVisualization = new Node("helloVisualization");
					helloVisualization.setLocalTranslation(camRig.getLocalTranslation());
					Box box = new Box(1,1,1);
					Geometry boxGeo = new Geometry("Blackbox", box);
					helloVisualization.attachChild(boxGeo);
					Material material = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		            material.setColor("Color", ColorRGBA.Gray);
		            material.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
		            boxGeo.setMaterial(material);
				}
				if (visible) {
				}
				return null;
			}
    	});
	}


}
