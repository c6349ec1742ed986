package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.core.animation.SimpleAnimation;
import com.quavelin.hyve3d.core.locations.Compass;
import com.quavelin.hyve3d.core.locations.HydraOrientation;
import com.quavelin.hyve3d.rendering.projection.SixCameraRig;
import com.quavelin.hyve3d.scenes.StaticSceneElementState;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Specialized interface of VisualizationManager that defines additional functionality to serve 
 * client-specific visualization functionality in an specialized client application.
 */

public interface HisClientRenderer extends VisualizationManager {
	void enqueueStrokeInputCommand(StrokeInputCommand command);

	/**
	 * Sets rendering mode of OpenGl to wireframes (if true) or fill (if false).
	 * Only modify from rendering thread (otherwise the effects of this command 
	 * are not defined!)
	 * @param enabled
	 */
	void setWireFrameMode(boolean enabled);
	
	/**
	 * 
	 * enqueue the callable to run from rendering thread.
	 * 
	 * @param callable
	 * @return the future of the enqueued callable
	 */
	public <V> Future<V> enqueue(Callable<V> callable);

	/**
	 * Pairs with enqueue. Render-thread-only work such as setWireFrameMode can run directly when
	 * this returns true and should be enqueued otherwise.
	 */
	public boolean isThreadEqualToRenderThread(Thread t);

	void enqueueSimpleAnimation(SimpleAnimation animation);

	/**
	 * 
	 * @return a new visual representation for a remote ideation space
	 */
	public IdeationSpaceVisualization createRemoteIdeationSpaceVisualization();

	/**
	 * Takes a translation vector, while setCameraRigPosition sets an absolute position.
	 */
	public void moveCamera(Vector3f cameraTranslationVector);
	
	/**
	 * Same jME Vector3f type as the imported one; it is only written fully qualified here.
	 */
	public com.jme3.math.Vector3f getCameraRigPosition();
	
	public void setCameraRigPosition(com.jme3.math.Vector3f newCamRigPosition);
	
	public void setCameraRigRotation(Quaternion newCameraRigRotation);
	
	public Quaternion getCameraRigRotation();

	/**
	 * Pair with unRegisterCamRigPositionAndRotationListener to stop the callbacks.
	 */
	public void registerCamRigPositionAndRotationListener(CamRigPositionAndRotationListener camRigPositionAndRotationListener);

	public void unRegisterCamRigPositionAndRotationListener(
			CamRigPositionAndRotationListener camRigPositionAndRotationListener);

	
	/**
	 * 
	 * @return the currently used camera rig object
	 */
	public SixCameraRig getCameraRig();
	
	
	/**
	 * Release visualizations created here through destroyDrawingAreaVisualization.
	 */
	public DrawingAreaVisualization createDrawingAreaVisualization();
	
	public void destroyDrawingAreaVisualization(DrawingAreaVisualization viz);
	
	/**
	 * 
	 * @param scene
	 * @return a 3D canvas representation for the given scene.
	 */
	public His3DCanvas getHis3dCanvasForScene(His3DScene scene);

	/**
	 * 
	 * @return a new 2D canvas representation.
	 */
	public His2DCanvas createHis2DCanvasVisualization();
	
	/**
	 * 
	 * @return returns a new empty 3D canvas for this renderer
	 */
	public His3DCanvas getNewEmptyHis3dCanvas();

	public Compass createCompass();
	
	public HydraOrientation createHydraOrientationVisualization();

	/**
	 * make sure this method works also before the renderer is started. otherwise some initial state changes are 
	 * not possible, e.g. set initial state of static scene elements (e.g. axes, ground plane)
	 * @param state
	 */
	public void setStaticSceneElementState(StaticSceneElementState state);

	/**
	 * His3DScene compares a new state with this before calling setStaticSceneElementState, so that
	 * observers are notified only on change.
	 */
	public StaticSceneElementState getStaticSceneElementState(StaticSceneElementState.Element element);

	/**
	 * 
	 * Loads a zip file that contains an Ogre directory with a mesh file and related texture files.
	 * 
	 * @param ogreZipFilePath
	 *            the location of the ogre zip file
	 * @param keyName
	 *            an identifier (key) to be used to store the zip file as a resource.
	 * 
	 */
	public void loadOgreZip(String ogreZipFilePath, String keyName);

	public void clearAllImportedModels();
	
	/**
	 * show a trfvisualizer object
	 * @param drawingArea
	 */
	public void showDATrfVisualizer(DrawingArea drawingArea);

	
}
