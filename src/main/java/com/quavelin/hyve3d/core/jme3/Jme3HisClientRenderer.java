/*
 * Connects the application's scene model to a jME3 application: it builds the camera rig, the
 * offscreen render targets and the scene nodes, and it creates and destroys the visual objects
 * that other code asks for. simpleInit must run first on the render thread, because it records
 * that thread and creates the scene manager that nearly every other method uses. Most public
 * methods check the calling thread. Calls from other threads are passed through jmeApp.enqueue,
 * and the creators and camera-rig setters block on the Future while the visibility setters do not
 * wait. simpleUpdate runs once per frame. It advances animations, applies buffered camera moves
 * and stroke input, updates registered visualizations and notifies camera-rig listeners, which are
 * held in a set guarded by locking on itself.
 */
package com.quavelin.hyve3d.core.jme3;

import com.quavelin.hyve3d.core.AbstractBaseScene;
import com.quavelin.hyve3d.core.CamRigPositionAndRotationListener;
import com.quavelin.hyve3d.core.DrawingArea;
import com.quavelin.hyve3d.core.DrawingAreaVisualization;
import com.quavelin.hyve3d.core.His2DCanvas;
import com.quavelin.hyve3d.core.His3DCanvas;
import com.quavelin.hyve3d.core.His3DScene;
import com.quavelin.hyve3d.core.HisClientRenderer;
import com.quavelin.hyve3d.core.HisDrawingAreaListener;
import com.quavelin.hyve3d.core.IdeationSpaceVisualization;
import com.quavelin.hyve3d.core.StrokeInputBuffer;
import com.quavelin.hyve3d.core.StrokeInputCommand;
import com.quavelin.hyve3d.core.animation.SimpleAnimation;
import com.quavelin.hyve3d.core.locations.Compass;
import com.quavelin.hyve3d.core.locations.HisClient;
import com.quavelin.hyve3d.core.locations.HydraOrientation;
import com.quavelin.hyve3d.network.interconnection.HisDrawingArea;
import com.quavelin.hyve3d.rendering.Jme3ThreadingHelper;
import com.quavelin.hyve3d.rendering.projection.SixCameraRig;
import com.quavelin.hyve3d.scenemanipulation.BrailedVolume;
import com.quavelin.hyve3d.scenemanipulation.Volume;
import com.quavelin.hyve3d.scenes.HisSceneManager;
import com.quavelin.hyve3d.scenes.StaticSceneElementState;
import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.shape.Sphere;
import com.jme3.texture.FrameBuffer;
import com.jme3.texture.Image;
import com.jme3.texture.TextureCubeMap;
import com.jme3.util.BufferUtils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * jME3 based implementation of the HiS client renderer.
 */
public class Jme3HisClientRenderer implements HisClientRenderer
{
	public HisSceneManager getSceneManager()
	{
		return sceneManager;
	}

	/**
	 * Only stores the application and the edge length of each cube-map face; all scene setup waits
	 * until simpleInit.
	 */
	public Jme3HisClientRenderer(SimpleApplication jmeApp, int texturesize)
	{
		super();
		this.jmeApp = jmeApp;
		textureSize = texturesize;
	}

	public void setHisClient(HisClient client)
	{
		hisClient = client;
	}

	public HisClient getHisClient()
	{
		return hisClient;
	}

	/**
	 * Created once in simpleInit and returned by getHis3dCanvasForScene for every scene, whatever
	 * scene is passed in.
	 */
	private Jme3Canvas3D canvas3d;

	/**
	 * Must run on the render thread before the other methods, because each thread check compares
	 * against the thread stored here. The order of steps matters: the scene manager has to exist
	 * before createNewCanvas3D, getSceneRootNode and the cube-map setup, which all reach the scene
	 * node through it.
	 */
	public void simpleInit(AssetManager activeAssetManager, RenderManager renderManager)
	{
		renderThread = Thread.currentThread();

		jmeApp.getCamera().setName("MainCam");

		this.assetManager = activeAssetManager;

		this.renderManager = renderManager;
		boolean mirrored = true;
		// Turns on only NegativeX, NegativeY and PositiveX, so the rig renders three of the six
		// cube faces and the other three get no cameras' output.
		Map<TextureCubeMap.Face, Boolean> enabled = new HashMap<TextureCubeMap.Face, Boolean>(6);
		enabled.put(TextureCubeMap.Face.NegativeX, true);
		enabled.put(TextureCubeMap.Face.NegativeY, true);
		enabled.put(TextureCubeMap.Face.NegativeZ, false);
		enabled.put(TextureCubeMap.Face.PositiveX, true);
		enabled.put(TextureCubeMap.Face.PositiveY, false);
		enabled.put(TextureCubeMap.Face.PositiveZ, false);
		// The helper sends the rig's thread checks and enqueued work back to this renderer, so the
		// rig uses the same render thread and queue as everything else here.
		camRig = new SixCameraRig(textureSize, mirrored, new Jme3ThreadingHelper()
		{
			@Override
			public boolean isThreadEqualToRenderThread(Thread currentThread)
			{
				return Jme3HisClientRenderer.this.isThreadEqualToRenderThread(currentThread);
			}

			@Override
			public <V> Future<V> enqueue(Callable<V> callable)
			{
				return Jme3HisClientRenderer.this.enqueue(callable);
			}
		}, enabled);

		Quaternion r = new Quaternion();
		r = r.fromAngles(0f, 0f, 0f);
		camRig.setLocalRotation(r);
		// Starts the rig with identity rotation, lifted 2.5 units on Y above the scene origin.
		camRig.move(0, 2.5f, 0);

		sceneManager = new HisSceneManager(activeAssetManager, this);
		sceneManager.getCamerRigGroupNode().attachChild(camRig);

		// This runs on the render thread, so createNewCanvas3D takes its direct path instead of
		// enqueueing and waiting on itself.
		canvas3d = createNewCanvas3D();

		getSceneRootNode().attachChild(drawingAreaTrfVisGroupNode);
		// Every drawing-area transformation visualizer is placed relative to this group's offset
		// of (0, 1, 1).
		this.drawingAreaTrfVisGroupNode.setLocalTranslation(0, 1, 1);
		getSceneRootNode().attachChild(drawingAreaGroupNode);
		// Attaches the root nodes of any frames and 2D canvases already held in the lists, so
		// objects created before the group nodes joined the scene still show up.
		for (Jme3TabletDevice f : drawFrames)
		{
			drawingAreaGroupNode.attachChild(f.getRootNode());
		}

		getSceneRootNode().attachChild(canvas2DGroupNode);
		for (Jme3Canvas2D c : canvas2Ds)
		{
			canvas2DGroupNode.attachChild(c.getRootNode());
		}

		// The cube-map pre-views are created before the ortho pre-view, and both need
		// renderManager, which is set above.
		setupCameraRigToBuildOffscreenViewCubeMap(sceneManager.getSceneNode(), camRig);
		initOrthoOffscreen();
	}

	public Jme3Canvas3D createNewCanvas3D()
	{
		// When called off the render thread, the method runs itself again through the queue and
		// blocks until the render thread has created the canvas. On interruption or a failed task
		// it prints the stack trace and returns null.
		if (!Thread.currentThread().equals(renderThread))
		{
			try
			{
				return jmeApp.enqueue(new Callable<Jme3Canvas3D>()
				{

					@Override
					public Jme3Canvas3D call() throws Exception
					{
						return createNewCanvas3D();
					}
				}).get();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		Jme3Canvas3D c3d = new Jme3Canvas3D(assetManager, this, renderThread);
		sceneManager.getSceneNode().attachChild(c3d.getRootNode());
		return c3d;
	}

	private void setupCameraRigToBuildOffscreenViewCubeMap(Node sceneRootNode, SixCameraRig camRig)
	{
		// Builds one shared RGBA8 cube texture. Each enabled rig face gets a pre-view whose camera
		// renders the scene node into a frame buffer bound to that face of the texture. jME
		// renders pre-views before the main views, so the texture is refreshed ahead of the main
		// image in each frame.
		ViewPort[] offViews = new ViewPort[6];
		TextureCubeMap offTex = new TextureCubeMap(textureSize, textureSize, Image.Format.RGBA8);
		// i follows the face's position in Face.values(), not the count of enabled faces. A
		// disabled face leaves its slot in offViews null, and the viewport names carry the face
		// ordinal, such as "Offscreen View 3" for PositiveX.
		int i = 0;
		for (TextureCubeMap.Face face : TextureCubeMap.Face.values())
		{
			if (camRig.isFaceEnabled(face))
			{
				Camera offCamera = camRig.getCam(face);

				offViews[i] = renderManager.createPreView("Offscreen View " + i, offCamera);
				offViews[i].setClearFlags(true, true, true);
				offViews[i].setBackgroundColor(ColorRGBA.Black);

				FrameBuffer offBuffer = new FrameBuffer(textureSize, textureSize, 1);
				offBuffer.setDepthBuffer(Image.Format.Depth);
				offBuffer.setMultiTarget(true);

				// Each face gets its own frame buffer with its own depth buffer, but all of them
				// write into the same offTex, each into a different face.
				offBuffer.addColorTexture(offTex, face);

				offViews[i].setOutputFrameBuffer(offBuffer);
				offViews[i].attachScene(sceneRootNode);
				i++;
			}
			else
			{
				i++;
				continue;
			}
		}

		this.cubeMapTexture = offTex;
	}

	public Node getSceneRootNode()
	{
		return sceneManager.getSceneNode();
	}

	/**
	 * Every visualization, draw frame and 2D canvas in these lists is updated by simpleUpdate on
	 * each frame.
	 */
	protected List<Jme3IdeationSpaceVisualization> ideationSpaceVisualizations = new ArrayList<Jme3IdeationSpaceVisualization>();

	protected List<Jme3TabletDevice> drawFrames = new ArrayList<Jme3TabletDevice>();
	protected List<Jme3Canvas2D> canvas2Ds = new ArrayList<Jme3Canvas2D>();
	private AssetManager assetManager;
	private RenderManager renderManager;
	/**
	 * Guarded by locking on the set itself. Register, unregister, destroy and both notify methods
	 * all take this lock.
	 */
	private Set<CamRigPositionAndRotationListener> camRigPositionAndRotationListeners = new HashSet<CamRigPositionAndRotationListener>();

	@Override
	public boolean isThreadEqualToRenderThread(Thread t)
	{
		// Throws NullPointerException if called before simpleInit has stored renderThread.
		return renderThread.equals(t);
	}

	public Jme3TabletDevice createDrawFrame()
	{
		try
		{
			// Off-thread calls log a warning and then block until the render thread has built the
			// frame. The direct path builds the frame, attaches it and adds it to drawFrames so
			// simpleUpdate updates it.
			if (!Thread.currentThread().equals(renderThread))
			{
				logger.warning("called createDrawFrame() from a different than the render thread [" + Thread.currentThread().toString()
						+ "] ! Enqueueing...");
				return jmeApp.enqueue(new Callable<Jme3TabletDevice>()
				{

					@Override
					public Jme3TabletDevice call() throws Exception
					{
						return createDrawFrame();
					}
				}).get();
			}
			logger.info(Thread.currentThread().toString());
			logger.info("actual creation of the Jme3TabletDevice instance");
			Jme3TabletDevice f = new Jme3TabletDevice(assetManager, this, renderThread);
			f.build();
			// Gives the new frame the current rig rotation and the compass heading at once,
			// instead of waiting for the next change. The client must already be set through
			// setHisClient, because its compass is read here.
			f.camRigRotationHasChanged(getCameraRigRotation());
			f.compassHeadingHasChanged(getHisClient().getCompass().getNorthHeadingRotation());

			drawingAreaGroupNode.attachChild(f.getRootNode());
			drawFrames.add(f);
			return f;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void showDATrfVisualizer(DrawingArea da)
	{
		// The visualizer registers as a listener on the drawing area, so later transformation
		// changes turn its axes. The work runs at once on the render thread; from other threads it
		// is queued and not waited for.
		Callable<Object> c = new Callable<Object>()
		{
			@Override
			public Object call() throws Exception
			{
				DaTrfVisualizer dav = new DaTrfVisualizer(assetManager, Jme3HisClientRenderer.this, renderThread, da);
				da.registerListener(dav);
				drawingAreaTrfVisGroupNode.attachChild(dav.getRootNode());
				return this;
			}
		};
		if (isThreadEqualToRenderThread(Thread.currentThread()))
		{
			try
			{
				c.call();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			enqueue(c);
		}
	}

	/**
	 * Draws two axis sets for one drawing area. The yellow-dot set follows the area's rotation and
	 * the cyan-dot set follows its world rotation.
	 */
	private class DaTrfVisualizer extends Jme3SceneObject implements HisDrawingAreaListener
	{

		private Node normal;
		private Node world;
		private Jme3HisClientRenderer jmeApp;

		public DaTrfVisualizer(final AssetManager assetManager, final Jme3HisClientRenderer jmeApp, final Thread renderThread, DrawingArea da)
		{
			super(assetManager, jmeApp, renderThread);
			this.jmeApp = jmeApp;
			// Both sets have arrows 2 long on X and Y and 3 long on Z, so the Z axis can be told
			// apart at a glance.
			normal = createCoordinateAxes(Vector3f.ZERO, new Vector3f(2f, 2f, 3f), ColorRGBA.Yellow);
			world = createCoordinateAxes(Vector3f.ZERO, new Vector3f(2f, 2f, 3f), ColorRGBA.Cyan);
			// Shifts the cyan set 0.25 along X so the two sets do not fully overlap when both
			// rotations are equal.
			world.setLocalTranslation(.25f, 0, 0);
			rootNode.attachChild(normal);
			rootNode.attachChild(world);
		}

		private Geometry putShape(Mesh shape, ColorRGBA color, boolean wireframe)
		{
			Geometry g = new Geometry("coordinate axis", shape);
			Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			mat.getAdditionalRenderState().setWireframe(wireframe);
			mat.setColor("Color", color);
			g.setMaterial(mat);
			return g;
		}

		/**
		 * Red, green and blue arrows for X, Y and Z all start at pos. The sphere is not
		 * translated, so it marks pos only when pos is the origin, as in both calls above.
		 */
		private Node createCoordinateAxes(Vector3f pos, Vector3f sizeEachDimension, ColorRGBA dotcolor)
		{
			Node node = new Node("axes");
			Arrow arrow = new Arrow(new Vector3f(sizeEachDimension.x, 0, 0));
			arrow.setLineWidth(2); // make arrow thicker
			Geometry g = putShape(arrow, ColorRGBA.Red);
			g.setLocalTranslation(pos);
			node.attachChild(g);

			arrow = new Arrow(new Vector3f(0, sizeEachDimension.y, 0));
			arrow.setLineWidth(2); // make arrow thicker
			g = putShape(arrow, ColorRGBA.Green);
			g.setLocalTranslation(pos);
			node.attachChild(g);

			arrow = new Arrow(new Vector3f(0, 0, sizeEachDimension.z));
			arrow.setLineWidth(2); // make arrow thicker
			g = putShape(arrow, ColorRGBA.Blue);
			g.setLocalTranslation(pos);
			node.attachChild(g);

			Sphere dot = new Sphere(16, 16, .05f);
			g = putShape(dot, dotcolor, false);
			node.attachChild(g);
			return node;
		}

		@Override
		public void onTransformationHasChanged(final HisDrawingArea drawingArea)
		{
			Callable<Object> c = new Callable<Object>()
			{

				@Override
				public Object call() throws Exception
				{
					normal.setLocalRotation(drawingArea.getTransformation().getRotation());
					world.setLocalRotation(drawingArea.getTransformation().getWorldRotation());

					return null;
				}

			};

			if (renderThread.equals(Thread.currentThread()))
			{
				try
				{
					c.call();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				jmeApp.enqueue(c);
		}

		/**
		 * Only transformation changes matter to this visualizer, so the other listener callbacks
		 * do nothing.
		 */
		@Override
		public void onLabelHasChanged(HisDrawingArea drawingArea)
		{
		}

		@Override
		public void onVisibilityChanged(HisDrawingArea drawingArea, boolean isVisibleNow)
		{
		}

		@Override
		public void onStyleHasChanged(HisDrawingArea drawingArea, DrawingArea.DrawingAreaStyle currentStyle)
		{
		}

		@Override
		public void onFrameColorHasChanged(HisDrawingArea drawingArea)
		{
		}

	}

	/**
	 * Filled by enqueueStrokeInputCommand from any thread and drained once per frame by
	 * processStrokeBuffer on the render thread.
	 */
	private StrokeInputBuffer strokeInputBuffer = new StrokeInputBuffer();
	private SixCameraRig camRig;
	private int textureSize;
	private SimpleApplication jmeApp;

	private HisSceneManager sceneManager;
	/**
	 * Group nodes that keep draw frames, transformation visualizers and 2D canvases apart under
	 * the scene root; simpleInit attaches them to the scene.
	 */
	private Node drawingAreaGroupNode = new Node("drawingAreaGroupNode");
	private Node drawingAreaTrfVisGroupNode = new Node("drawingAreaTrfVisGroupNode");
	private Node canvas2DGroupNode = new Node("canvas2DGroupNode");

	private Logger logger = Logger.getLogger(Jme3HisClientRenderer.class.getName());
	private TextureCubeMap cubeMapTexture;
	/**
	 * Guarded by locking on ongoingAnimations. finishedAnimations is scratch space used only
	 * inside that lock during simpleUpdate.
	 */
	private List<SimpleAnimation> ongoingAnimations = new ArrayList<SimpleAnimation>();
	private Set<SimpleAnimation> finishedAnimations = new HashSet<SimpleAnimation>();

	/**
	 * Holds the last requested state of each static scene element, written by
	 * setStaticSceneElementState and read back as a copy.
	 */
	private Map<StaticSceneElementState.Element, StaticSceneElementState> staticElements = AbstractBaseScene.getDefaultStaticElementStateMap();

	private HisClient hisClient;

	private Thread renderThread;

	/**
	 * Off-thread calls block until the render thread has done the removal. On that thread the
	 * frame is wiped, dropped from per-frame updates and taken out of the listener set under the
	 * same lock the notifiers use.
	 */
	public void destroyDrawFrame(final Jme3TabletDevice f)
	{
		if (!Thread.currentThread().equals(renderThread))
		{
			logger.warning("called destroyDrawFrame() from a different than the render thread [" + Thread.currentThread().toString()
					+ "] ! Enqueueing...");
			try
			{
				jmeApp.enqueue(new Callable<Object>()
				{

					@Override
					public Object call() throws Exception
					{
						destroyDrawFrame(f);
						return null;
					}
				}).get();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			return;
		}
		// detach from the view
		f.wipe();
		// remove from memory
		drawFrames.remove(f);
		// remove from event listeners
		synchronized (camRigPositionAndRotationListeners)
		{
			camRigPositionAndRotationListeners.remove(f);
		}
	}

	/**
	 * Off-thread calls block until the rotation is applied. Listeners are notified every time,
	 * even for an angle of zero.
	 */
	public void changeCameraRigRotationY(final float f)
	{
		if (!Thread.currentThread().equals(renderThread))
		{
			logger.warning("called changeCameraRigRotationY() from a different than the render thread [" + Thread.currentThread().toString()
					+ "] ! Enqueueing...");
			try
			{
				jmeApp.enqueue(new Callable<Object>()
				{

					@Override
					public Object call() throws Exception
					{
						changeCameraRigRotationY(f);
						return null;
					}
				}).get();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			return;
		}
		camRig.rotateY(f);
		notifyCamRigRotationListeners();
	}

	/**
	 * Movement collected between frames. It is changed only inside tasks on the render thread and
	 * is reset in performCameraRigPositionChange.
	 */
	private Vector3f camerRigMoveMent = new Vector3f();

	/**
	 * Always enqueues, even from the render thread, and does not wait. The offset is added to the
	 * collected movement and takes effect at the next performCameraRigPositionChange, so several
	 * calls in one frame make a single move.
	 */
	public void changeCameraRigPosition(final Vector3f move)
	{
		jmeApp.enqueue(new Callable<Object>()
		{
			@Override
			public Object call()
			{
				camerRigMoveMent.addLocal(move);
				return this;
			}
		});
	}

	/**
	 * Applies and clears the collected movement; called from simpleUpdate. Example: queued moves
	 * of (1,0,0) and (0,0,2) become one move of (1,0,2), and the method returns true so
	 * simpleUpdate sends one position notification. It returns false when nothing was collected.
	 */
	public boolean performCameraRigPositionChange()
	{
		if (camerRigMoveMent.x != 0 || camerRigMoveMent.y != 0 || camerRigMoveMent.z != 0)
		{
			Vector3f move = camerRigMoveMent.clone();
			camerRigMoveMent.x = 0;
			camerRigMoveMent.y = 0;
			camerRigMoveMent.z = 0;
			camRig.move(move);
			if (move.lengthSquared() != 0)
				return true;
		}
		return false;
	}

	@Override
	public Vector3f getCameraRigPosition()
	{
		// Returns a copy, so changing the returned vector does not move the rig.
		return camRig.getLocalTranslation().clone();
	}

	/**
	 * Off-thread calls block until they have run on the render thread. Listeners are notified only
	 * when the new position differs from the current one component by component.
	 */
	@Override
	public void setCameraRigPosition(final Vector3f position)
	{
		if (!Thread.currentThread().equals(renderThread))
		{
			try
			{
				jmeApp.enqueue(new Callable<Object>()
				{

					@Override
					public Object call() throws Exception
					{
						setCameraRigPosition(position);
						return null;
					}
				}).get();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			return;
		}
		Vector3f oldPosition = camRig.getLocalTranslation();
		if (!position.equals(oldPosition))
		{
			camRig.setLocalTranslation(position);
			notifyCamRigPositionListeners();
		}
	}

	/**
	 * Blocks off-thread callers like setCameraRigPosition. Setting a rotation equal to the current
	 * one sends no notification.
	 */
	@Override
	public void setCameraRigRotation(final Quaternion rotation)
	{
		if (!Thread.currentThread().equals(renderThread))
		{
			try
			{
				jmeApp.enqueue(new Callable<Object>()
				{

					@Override
					public Object call() throws Exception
					{
						setCameraRigRotation(rotation);
						return null;
					}
				}).get();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			return;
		}
		Quaternion oldRotation = camRig.getLocalRotation();
		if (!rotation.equals(oldRotation))
		{
			camRig.setLocalRotation(rotation);
			notifyCamRigRotationListeners();
		}
	}

	@Override
	public Quaternion getCameraRigRotation()
	{
		return camRig.getLocalRotation();
	}

	/**
	 * Delegates to createDrawFrame, so it can block and can return null the same way.
	 */
	@Override
	public DrawingAreaVisualization createDrawingAreaVisualization()
	{
		DrawingAreaVisualization vis = createDrawFrame();
		return vis;
	}

	/**
	 * Only objects made by createDrawingAreaVisualization are expected. Any other implementation
	 * fails the cast with a ClassCastException.
	 */
	@Override
	public void destroyDrawingAreaVisualization(DrawingAreaVisualization visualization)
	{
		destroyDrawFrame((Jme3TabletDevice) visualization);
	}

	public StrokeInputBuffer getStrokeInputBuffer()
	{
		return strokeInputBuffer;
	}

	/**
	 * Only buffers the command. The stroke is processed later on the render thread, inside
	 * simpleUpdate.
	 */
	@Override
	public void enqueueStrokeInputCommand(StrokeInputCommand cmd)
	{
		strokeInputBuffer.add(cmd);
	}

	@Override
	public <V> Future<V> enqueue(Callable<V> callable)
	{
		return jmeApp.enqueue(callable);
	}

	@Override
	public His3DCanvas getHis3dCanvasForScene(His3DScene his3dScene)
	{
		return canvas3d;
	}

	@Override
	public His3DCanvas getNewEmptyHis3dCanvas()
	{
		return createNewCanvas3D();
	}

	/**
	 * The order within a frame: animations advance, buffered rig moves are applied and reported,
	 * then draw frames, 2D canvases and ideation visualizations update, stroke input is processed,
	 * and the scene manager updates last.
	 */
	public void simpleUpdate(float tpf)
	{
		if (renderThread != Thread.currentThread())
			logger.severe("simpleUpdate called outside renderThread !!!");

		// update all ongoing animations
		synchronized (ongoingAnimations)
		{
			for (SimpleAnimation ani : ongoingAnimations)
			{
				ani.update(tpf);
				// Finished animations are collected and removed after the loop, because removing
				// them from the list during the for-each would throw
				// ConcurrentModificationException.
				if (ani.isFinished())
					finishedAnimations.add(ani);
			}
			for (SimpleAnimation ani : finishedAnimations)
				ongoingAnimations.remove(ani);
			finishedAnimations.clear();
		}

		// The position notification is sent only when a non-zero move was applied this frame.
		boolean camRigPositionHasChanged = performCameraRigPositionChange();
		if (camRigPositionHasChanged)
		{
			camRigPositionHasChanged = false;
			notifyCamRigPositionListeners();
		}

		for (Jme3TabletDevice f : drawFrames)
			f.update(tpf);

		for (His2DCanvas c : canvas2Ds)
		{
			c.update();
		}

		for (Jme3IdeationSpaceVisualization v : ideationSpaceVisualizations)
		{
			v.update(tpf);
		}

		processStrokeBuffer();

		sceneManager.update(tpf);
	}

	/**
	 * Both notifiers hold the listener lock while they call out, so a listener that registers or
	 * unregisters from inside its callback on another thread would wait for this loop to end.
	 */
	private void notifyCamRigRotationListeners()
	{
		synchronized (camRigPositionAndRotationListeners)
		{
			for (CamRigPositionAndRotationListener l : camRigPositionAndRotationListeners)
				l.camRigRotationHasChanged(camRig);
		}
	}

	private void notifyCamRigPositionListeners()
	{
		synchronized (camRigPositionAndRotationListeners)
		{
			for (CamRigPositionAndRotationListener l : camRigPositionAndRotationListeners)
				l.camRigPositionHasChanged(camRig);
		}
	}

	/**
	 * Forwards each buffered command to the 2D canvas it names, together with its drawing area and
	 * message.
	 */
	private void processStrokeBuffer()
	{
		if (strokeInputBuffer.hasInput())
		{
			List<StrokeInputCommand> buf = strokeInputBuffer.getBufferContentAndClear();
			for (StrokeInputCommand sicmd : buf)
			{
				sicmd.canvas2d.processStroke2DTransmissionPart(sicmd.drawingArea, sicmd.message);
			}
		}
	}

	public TextureCubeMap getCubeMapTexture()
	{
		return cubeMapTexture;
	}

	/**
	 * Off-thread calls are queued and not waited for. On the render thread it walks the whole
	 * scene node and sets the wireframe flag on each distinct material found.
	 */
	@Override
	public void setWireFrameMode(final boolean useWireFrame)
	{
		if (!Thread.currentThread().equals(renderThread))
		{
			logger.warning("called setWireFrameMode() from a different than the render thread ["
					+ Thread.currentThread().toString() + "] ! Enqueueing...");
			jmeApp.enqueue(new Callable<Object>()
			{

				@Override
				public Object call()
				{
					setWireFrameMode(useWireFrame);
					return null;
				}
			});
			return;
		}
		List<Material> matlist = new ArrayList<Material>(8);
		getMaterials(sceneManager.getSceneNode(), matlist);
		for (Material m : matlist)
			m.getAdditionalRenderState().setWireframe(useWireFrame);
	}

	/**
	 * Walks the tree depth-first. Nodes recurse into their children and geometries add their
	 * material unless the list already contains it, so a shared material is set once. Exceptions
	 * are printed and the walk stops at that point.
	 */
	public void getMaterials(Spatial spatial, List<Material> matlist)
	{
		try
		{
			if (spatial instanceof Node)
			{
				Node node = (Node) spatial;

				for (int i = 0; i < node.getQuantity(); i++)
				{
					Spatial child = node.getChild(i);
					getMaterials(child, matlist);
				}
			}
			else if (spatial instanceof Geometry)
			{
				Geometry geo = (Geometry) spatial;
				Material m = geo.getMaterial();
				if (!matlist.contains(m))
				{
					matlist.add(m);
				}

			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}

	/**
	 * Last visibility passed to setSkyVisibility; it is set only after the scene manager has been
	 * told.
	 */
	private boolean sky = false;

	/**
	 * Off-thread calls are queued without waiting. The scene manager shows or hides the sky on the
	 * render thread.
	 */
	private void setSkyVisibility(final boolean show)
	{
		if (!Thread.currentThread().equals(renderThread))
		{
			logger.warning("called toggleSky() from a different than the render thread ["
					+ Thread.currentThread().toString() + "] ! Enqueueing...");
			jmeApp.enqueue(new Callable<Object>()
			{

				@Override
				public Object call() throws Exception
				{
					setSkyVisibility(show);
					return null;
				}
			});
			return;
		}
		if (show)
			sceneManager.showSky();
		else
			sceneManager.hideSky();
		sky = show;
	}

	@Override
	public void moveCamera(Vector3f translation)
	{
		changeCameraRigPosition(translation);
	}

	/**
	 * Blocks off-thread callers until the canvas exists. On the render thread it builds the
	 * canvas, attaches it under the 2D-canvas group and adds it to the per-frame update list.
	 * Returns null if the wait fails.
	 */
	@Override
	public His2DCanvas createHis2DCanvasVisualization()
	{
		try
		{
			if (!Thread.currentThread().equals(renderThread))
			{
				return jmeApp.enqueue(new Callable<His2DCanvas>()
				{

					@Override
					public His2DCanvas call() throws Exception
					{
						return createHis2DCanvasVisualization();
					}
				}).get();
			}

			Jme3Canvas2D c = new Jme3Canvas2D(assetManager, this, renderThread);
			c.build();
			canvas2DGroupNode.attachChild(c.getRootNode());
			canvas2Ds.add(c);
			return c;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Queued without waiting when called off the render thread; on it, the visibility is logged
	 * and then applied.
	 */
	private void setCityVisibility(final boolean show)
	{
		if (!Thread.currentThread().equals(renderThread))
		{
			jmeApp.enqueue(new Callable<Object>()
			{

				@Override
				public Object call() throws Exception
				{
					setCityVisibility(show);
					return this;
				}

			});
			return;
		}
		logger.info("CityScene: " + (show ? "show" : "hide"));
		if (show)
			sceneManager.showCityScene();
		else
			sceneManager.hideCityScene();
	}

	/**
	 * Runs the change at once on the render thread; otherwise queues it without waiting.
	 */
	private void setCubes1000Visibility(final boolean visibility)
	{
		Callable<Object> v = new Callable<Object>()
		{

			@Override
			public Object call() throws Exception
			{
				if (visibility)
				{
					sceneManager.showCubes1000();
				}
				else
				{
					sceneManager.hideCubes1000();
				}
				return this;
			}
		};
		if (!Thread.currentThread().equals(renderThread))
		{
			jmeApp.enqueue(v);
		}
		else
		{
			try
			{
				v.call();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern as setCubes1000Visibility: direct on the render thread, queued without waiting
	 * elsewhere.
	 */
	private void setCarVisibility(final boolean visibility)
	{
		Callable<Object> v = new Callable<Object>()
		{

			@Override
			public Object call() throws Exception
			{
				if (visibility)
				{
					sceneManager.showCar();
				}
				else
				{
					sceneManager.hideCar();
				}
				return this;
			}
		};
		if (!Thread.currentThread().equals(renderThread))
		{
			jmeApp.enqueue(v);
		}
		else
		{
			try
			{
				v.call();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queued without waiting when called off the render thread; on it, the visibility is logged
	 * and the test scene is shown or hidden.
	 */
	private void setTestSceneVisibility(final boolean show)
	{
		if (!Thread.currentThread().equals(renderThread))
		{
			jmeApp.enqueue(new Callable<Object>()
			{

				@Override
				public Object call() throws Exception
				{
					setTestSceneVisibility(show);
					return this;
				}
			});
			return;
		}
		logger.info("TestScene: " + (show ? "show" : "hide"));
		if(show)
			sceneManager.showGokceTestScene();
		else
			sceneManager.hideGokceTestScene();
	}

	/**
	 * An animation that is already in the list is not added twice. simpleUpdate removes it once
	 * isFinished reports true.
	 */
	@Override
	public void enqueueSimpleAnimation(SimpleAnimation animation)
	{
		synchronized (ongoingAnimations)
		{
			if (!ongoingAnimations.contains(animation))
				ongoingAnimations.add(animation);
		}

	}

	@Override
	public void unRegisterCamRigPositionAndRotationListener(CamRigPositionAndRotationListener listener)
	{
		synchronized (camRigPositionAndRotationListeners)
		{
			camRigPositionAndRotationListeners.remove(listener);
		}
	}

	/**
	 * The new listener is given the current rig position and rotation right away, outside the
	 * lock, so it starts in step with the rig.
	 */
	@Override
	public void registerCamRigPositionAndRotationListener(CamRigPositionAndRotationListener listener)
	{
		synchronized (camRigPositionAndRotationListeners)
		{
			camRigPositionAndRotationListeners.add(listener);
		}
		listener.camRigPositionHasChanged(camRig);
		listener.camRigRotationHasChanged(camRig);
	}

	/**
	 * Builds a compass with four labels on a circle of radius 250 around its root's origin, 50
	 * units up, each turned toward the origin. The compass is attached to the scene and registered
	 * as a rig listener, which also pushes the rig's current state into it once.
	 */
	@Override
	public Compass createCompass()
	{
		Compass compass = new Compass(assetManager, this, renderThread);
		BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");

		Node compassGroupNode = compass.getRootNode();
		float compassradius = 250;
		String addition = "\n(in real world)";
		// Field initializers run in textual order, so labelPosY is already 50 when position is
		// built, giving every label y = 50.
		class CompassDirection
		{
			float labelPosY = 50;
			public String label;
			public Vector3f position = new Vector3f(0, labelPosY, 0);
			public Vector3f lookAt = Vector3f.ZERO;
			public Vector3f lookUp = Vector3f.UNIT_Y;
			public ColorRGBA color = ColorRGBA.Gray;
		}

		List<CompassDirection> directions = new ArrayList<CompassDirection>();

		CompassDirection east = new CompassDirection();
		east.label = "EAST" + addition;
		// The small offset across the radius on each label, such as -20.5 on Z for EAST, shifts
		// the text sideways along the circle.
		east.position.x = compassradius;
		east.position.z = -20.5f;
		east.color = ColorRGBA.LightGray;
		directions.add(east);

		CompassDirection south = new CompassDirection();
		south.label = "SOUTH" + addition;
		south.position.z = compassradius;
		south.position.x = 28.5f;
		directions.add(south);

		CompassDirection west = new CompassDirection();
		west.label = "WEST" + addition;
		west.position.x = -compassradius;
		west.position.z = 23.5f;
		directions.add(west);

		CompassDirection north = new CompassDirection();
		north.label = "NORTH" + addition;
		north.position.z = -compassradius;
		north.position.x = -28.5f;
		directions.add(north);

		for (CompassDirection d : directions)
		{
			BitmapText compassLabelText = new BitmapText(font, false);
			compassLabelText.setSize(font.getCharSet().getRenderedSize());
			compassLabelText.setText(d.label);
			compassLabelText.setColor(d.color);
			compassLabelText.setLocalTranslation(d.position);
			// Turns the label so it faces the origin with Y as up.
			compassLabelText.lookAt(d.lookAt, d.lookUp);
			compassLabelText.updateLogicalState(1);
			compassGroupNode.attachChild(compassLabelText);
		}

		sceneManager.getSceneNode().attachChild(compassGroupNode);

		registerCamRigPositionAndRotationListener(compass);

		return compass;

	}

	/**
	 * Works like createCompass but with a single green two-line label, placed at radius 250 on the
	 * negative Z side.
	 */
	@Override
	public HydraOrientation createHydraOrientationVisualization()
	{
		HydraOrientation ho = new HydraOrientation(assetManager, this, renderThread);
		BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");

		Node groupNode = ho.getRootNode();
		float radius = 250;
		class LabelInformation
		{
			float labelPosY = 50;
			public String label;
			public Vector3f position = new Vector3f(0, labelPosY, 0);
			public Vector3f lookAt = Vector3f.ZERO;
			public Vector3f lookUp = Vector3f.UNIT_Y;
			public ColorRGBA color = ColorRGBA.Gray;
		}

		List<LabelInformation> labelInfos = new ArrayList<LabelInformation>();

		LabelInformation north = new LabelInformation();
		north.label = "HYDRA BASE" + "\n" + "CABLE OUTLET";
		north.position.z = -radius;
		north.position.x = -35f;
		// Overrides the default height of 50, so this label sits close to the ground at y = 3.
		north.position.y = 3;
		north.color = ColorRGBA.Green;
		labelInfos.add(north);

		for (LabelInformation d : labelInfos)
		{
			BitmapText label = new BitmapText(font, false);
			label.setSize(font.getCharSet().getRenderedSize());
			label.setText(d.label);
			label.setColor(d.color);
			label.setLocalTranslation(d.position);
			label.lookAt(d.lookAt, d.lookUp);
			label.updateLogicalState(1);
			groupNode.attachChild(label);
		}

		sceneManager.getSceneNode().attachChild(groupNode);

		registerCamRigPositionAndRotationListener(ho);

		return ho;

	}

	@Override
	public SixCameraRig getCameraRig()
	{
		return camRig;
	}

	/**
	 * Blocks off-thread callers until done; returns null if the wait fails. On the render thread
	 * the visualization is built, registered as a rig listener, updated each frame through the
	 * list and attached to the scene.
	 */
	@Override
	public IdeationSpaceVisualization createRemoteIdeationSpaceVisualization()
	{
		if (!Thread.currentThread().equals(renderThread))
		{
			try
			{
				return jmeApp.enqueue(new Callable<IdeationSpaceVisualization>()
				{

					@Override
					public IdeationSpaceVisualization call() throws Exception
					{
						return createRemoteIdeationSpaceVisualization();
					}
				}).get();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		Jme3IdeationSpaceVisualization vis = new Jme3IdeationSpaceVisualization(assetManager, this, renderThread);
		vis.build();
		synchronized (camRigPositionAndRotationListeners)
		{
			camRigPositionAndRotationListeners.add(vis);
		}
		// Only the position is pushed at once here. The rotation reaches the visualization at the
		// next rig rotation change.
		vis.camRigPositionHasChanged(getCameraRig());
		ideationSpaceVisualizations.add(vis);
		sceneManager.getSceneNode().attachChild(vis.getRootNode());
		return vis;
	}

	@Override
	public void setStaticSceneElementState(StaticSceneElementState state)
	{
		// The state is stored before the visibility change, so a later get returns the requested
		// state even while an off-thread change is still waiting in the queue.
		staticElements.put(state.element, state);
		switch (state.element)
		{
			case CITY:
				setCityVisibility(state.visibility);
				break;
			case SKY:
				setSkyVisibility(state.visibility);
				break;
			case TESTSCENE:
				setTestSceneVisibility(state.visibility);
				break;
			case CAR:
				setCarVisibility(state.visibility);
				break;
			case CUBES1000:
				setCubes1000Visibility(state.visibility);
				break;

			default:
				break;
		}
	}

	@Override
	public StaticSceneElementState getStaticSceneElementState(StaticSceneElementState.Element e)
	{
		// Returns a copy, so callers cannot change the stored entry. If the map has no entry for
		// e, get returns null and the clone call throws a NullPointerException.
		return staticElements.get(e).clone();
	}

	/**
	 * Stands in when brailed volumes are not shown. It is never attached to the scene, and its
	 * destroy and change callbacks do nothing.
	 */
	private class InvisibleVolumeVisualization extends Jme3VolumeVisualization
	{
		public InvisibleVolumeVisualization(AssetManager assetManager, Jme3HisClientRenderer jmeApp,
				Thread renderThread)
		{
			super(assetManager, jmeApp, renderThread);
		}

		@Override
		public void destroy()
		{
		}

		@Override
		public void onVolumeExtended(BrailedVolume brailedVolume, int newNumberOfVolumeParts)
		{
		}

		@Override
		public void onVolumeReduced(BrailedVolume brailedVolume)
		{
		}

	}

	/**
	 * Only BrailedVolume is supported; any other volume type raises a RuntimeException.
	 */
	@Override
	public Jme3VolumeVisualization createFor(Volume volume)
	{
		if (volume instanceof BrailedVolume)
		{
			// Checked at creation time only, so setVisualizeVolumes has no effect on
			// visualizations that already exist.
			if (!visualizeBrailedVolumes)
				return new InvisibleVolumeVisualization(assetManager, this, renderThread);
			final Jme3VolumeVisualization newVis = new Jme3VolumeVisualization(assetManager, this, renderThread);
			Callable<Object> c = new Callable<Object>()
			{
				@Override
				public Object call() throws Exception
				{
					sceneManager.getSceneNode().attachChild(newVis.getRootNode());
					return this;
				}
			};
			// Off-thread callers get newVis back before the queued attach has run, so it may not
			// be in the scene yet.
			if (!Thread.currentThread().equals(renderThread))
			{
				jmeApp.enqueue(c);
			}
			else
			{
				try
				{
					c.call();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return newVis;
		}
		throw new RuntimeException("No VisualizationSupport for " + volume.getClass().getName());
	}

	/**
	 * Destroys the visualization and then detaches its root from the scene node. Off-thread calls
	 * are queued and not waited for.
	 */
	@Override
	public void destroy(final Jme3VolumeVisualization visualization)
	{
		Callable<Object> c = new Callable<Object>()
		{
			@Override
			public Object call() throws Exception
			{
				visualization.destroy();
				sceneManager.getSceneNode().detachChild(visualization.getRootNode());
				return this;
			}
		};
		if (!Thread.currentThread().equals(renderThread))
		{
			jmeApp.enqueue(c);
		}
		else
		{
			try
			{
				c.call();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/* Ortho Offscreen section */
	private final int numBytesPerPixel = 4;
	/**
	 * Sized for 1024×768 pixels at 4 bytes each, which is 3,145,728 bytes. The pixel layout
	 * matches the ABGR8 frame buffer and the 4-byte ABGR image, so bytes are copied without
	 * conversion.
	 */
	private final ByteBuffer cpuBuf = BufferUtils.createByteBuffer(width * height * numBytesPerPixel);
	private final byte[] cpuArray = new byte[width * height * numBytesPerPixel];
	private final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

	/**
	 * Half the vertical extent of the ortho frustum; the horizontal extent is this times the
	 * aspect ratio.
	 */
	private float frustumSize = 1;
	private Camera cam2;
	private static final String targetFile = "/Users/user/temp/img.jpg";
	private static final int width = 1024;
	private static final int height = 768;
	/**
	 * Render target of the ortho pre-view, read back by updateImageContents.
	 */
	FrameBuffer offBuffer;

	/**
	 * Clones the main camera, resizes the clone to the offscreen size and sets it up for parallel
	 * projection looking from (0,0,1) with no rotation.
	 */
	public void initOrthoOffscreen()
	{
		Camera cam = jmeApp.getCamera();

		cam2 = cam.clone();
		cam2.resize(width, height, false);
		cam2.setViewPort(0f, 1f, 0f, 1f);
		cam2.setLocation(new Vector3f(0, 0, 1));
		cam2.setRotation(new Quaternion().fromAngleAxis(0, new Vector3f(1, 0, 0)));
		cam2.setParallelProjection(true);
		// The horizontal extent is scaled by the offscreen buffer aspect: at 1024×768 left/right
		// are ±1.33 and top/bottom ±1.
		float aspect = (float) width / height;
		// Near is -1000 and far is 1000, so geometry up to 1000 units behind the camera position
		// is still inside the parallel view box.
		cam2.setFrustum(-1000, 1000, -aspect * frustumSize, aspect * frustumSize, frustumSize, -frustumSize);

		setupOffscreenViewPort();

	}

	/**
	 * The yellow background shows wherever the scene draws nothing. The view renders the same
	 * scene node as the main camera.
	 */
	private void setupOffscreenViewPort()
	{
		ViewPort vp = renderManager.createPreView("ortho viewport", cam2);
		vp.setClearFlags(true, true, true);
		vp.setBackgroundColor(ColorRGBA.Yellow);
		offBuffer = new FrameBuffer(width, height, 1);
		offBuffer.setDepthBuffer(Image.Format.Depth);
		offBuffer.setColorBuffer(Image.Format.ABGR8);
		vp.setOutputFrameBuffer(offBuffer);

		vp.attachScene(sceneManager.getSceneNode());
	}

	public void updateImageContents()
	{
		// Each clear resets the buffer position to zero: first so the read-back fills the buffer
		// from the start, then so the get call copies all of it into cpuArray.
		cpuBuf.clear();
		jmeApp.getRenderer().readFrameBuffer(offBuffer, cpuBuf);

		cpuBuf.clear();
		cpuBuf.get(cpuArray);
		cpuBuf.clear();

		synchronized (image)
		{
			WritableRaster wr = image.getRaster();
			DataBufferByte db = (DataBufferByte) wr.getDataBuffer();
			// Copies straight into the image's backing byte array, inside the lock on image, so
			// other code locking on it never sees a half-copied frame.
			System.arraycopy(cpuArray, 0, db.getData(), 0, cpuArray.length);

			try (FileOutputStream out = new FileOutputStream(targetFile))
			{
				BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
				// The child raster keeps bands 0, 1 and 2, which are red, green and blue in a
				// 4-byte ABGR image. This drops alpha, which a JPEG cannot hold.
				rgb.setData(wr.createChild(0, 0, width, height, 0, 0, new int[] { 0, 1, 2 }));
				// ImageIO.write returns false, rather than throwing, when no writer for the format
				// exists.
				if (!ImageIO.write(rgb, "jpg", out))
					logger.warning("no JPEG writer available for " + targetFile);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Logs and then captures the current ortho frame to the target file through
	 * updateImageContents.
	 */
	public void shootOrthoImage()
	{
		logger.info("shooting !");
		updateImageContents();
	}

	/* Ortho Offscreen section END */

	@Override
	public void setVisualizeVolumes(boolean b)
	{
		// Only changes what later createFor calls return for brailed volumes.
		visualizeBrailedVolumes = b;
	}

	private boolean visualizeBrailedVolumes = false;

	/**
	 * Passes the path and file name unchanged to the scene manager, which does the loading.
	 */
	@Override
	public void loadOgreZip(String path, String file)
	{
		sceneManager.loadOgreZip(path,file);
	}

	@Override
	public void clearAllImportedModels()
	{
		sceneManager.clearAllImportedModels();		
	}

}
