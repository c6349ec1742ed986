package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.core.His3DCanvas;
import com.quavelin.hyve3d.core.Stroke3D;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.jme3.Stroke3DSelectionAndTransformationGroup;
import com.quavelin.hyve3d.scenes.StaticSceneElementState;
import com.jme3.math.Vector3f;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public interface HisScene {

	/**
	 * Overload of the memento-based adaptTo. This one takes another scene object rather than its
	 * serialized state.
	 */
	public void adaptTo(HisScene remoteScene);

	/**
	 * Add a stroke to the scene
	 * 
	 * @param stroke3d
	 */
	public void addStroke(Stroke3D stroke3d);

	/**
	 * All strokes held by the scene.
	 */
	public Collection<Stroke3D> getAllStrokes();

	/**
	 * This is a minor detail implementation which is needed by the network node
	 * functioning.
	 * 
	 * @param remoteStrokeId
	 * @param newRemoteStrokePoint
	 * @param sceneObservers
	 */
	public void addStrokePoint(UUID remoteStrokeId, Stroke3DPoint newRemoteStrokePoint,
			Set<SceneObserver> sceneObservers);

	/**
	 * Like addStrokePoint, this takes the observer set to notify explicitly rather than using
	 * those registered through addSceneObserver.
	 */
	public void eraseStroke(UUID strokeID, Set<SceneObserver> sceneObservers);

	public void setStrokeVisibility(UUID strokeID, Boolean isVisible, Set<SceneObserver> sceneObservers);

	/**
	 * Stroke points are vertices of a stroke. They are stored in the local
	 * coordinate system of the stroke. As such having an anchor
	 * point of the stroke in the world coordinate system is important for any
	 * scene manipulation. Thus when a stroke is moved the position of the
	 * anchor point also moves and needs to be known to all nodes.
	 * 
	 * @param remoteSceneStrokeId
	 * @param remoteSceneStrokeAnchorPoint
	 */
	public void setStrokeStrokeAnchorPoint(UUID remoteSceneStrokeId, Vector3f remoteSceneStrokeAnchorPoint);

	/**
	 * Registered observers receive the SceneObserver callbacks below, from onStartedObservation
	 * onward.
	 */
	public void addSceneObserver(HisScene.SceneObserver sceneObserver);

	/**
	 * Remove a SceneObserver(Listener) fromt the current scene
	 * 
	 * @param sceneObserver
	 *            the observer to remove
	 */
	public void removeSceneObserver(HisScene.SceneObserver sceneObserver);
	/*
	 * Call this method to create the default scene representation in this class
	 * and store it in a HisSceneMemento object.
	 * 
	 * @return
	 */

	public HisSceneMemento getMemento();

	/**
	 * Counterpart of getMemento. A node replaces or aligns its scene with the full state another
	 * node produced.
	 */
	public void adaptTo(HisSceneMemento fullSceneState);

	public Set<His3DCanvas> getAllCanvases();

	/**
	 * Creates a canvas with no strokes; it is expected to show up afterwards in getAllCanvases.
	 */
	public His3DCanvas createNewEmpty3dCanvas();

	public void setStaticSceneElementState(StaticSceneElementState staticSceneState);

	/**
	 * One state per StaticSceneElementState.Element. The caller names which element to read.
	 */
	public StaticSceneElementState getStaticSceneElementState(StaticSceneElementState.Element element);

	/**
	 * Every callback receives the scene it came from, so one observer can watch several scenes.
	 */
	interface SceneObserver {

		void onStartedObservation(HisScene scene);

		void onStoppedObservation(HisScene hisScene);

		void onStrokeAdded(HisScene scene, Stroke3D stroke3d);

		/**
		 * Only the id arrives here; the stroke itself was already delivered through onStrokeAdded.
		 */
		void onStrokeFinished(HisScene scene, UUID lastStrokeIDOfPaperX);

		void onStrokeErased(HisScene paper, UUID strokeID);

		void onStrokeVisibilityChanged(HisScene hisScene, UUID strokeID, boolean isVisible);

		void onStrokeMoved(HisScene hisScene, UUID strokeID, Vector3f position);

		/**
		 * Unlike the other callbacks, this one also passes the observer set handed to
		 * HisScene.addStrokePoint.
		 */
		void onStrokePointAdded(HisScene hisScene, UUID strokeID, Stroke3DPoint newRemoteStrokePoint,
				Set<SceneObserver> sceneObservers);

		void onStaticSceneElementStateHasChanged(HisScene hisHeadScene, StaticSceneElementState staticSceneState);

		/**
		 * Called when a new Stroke3DSelectionAndTransformationGroup is created.
		 * 
		 * @param hisScene
		 *            the HisScene
		 * @param selectionAndTransformationGroup
		 *            the created selection and transformation group
		 */
		void onSelectionAndTransformationGroupCreated(HisScene hisScene,
				Stroke3DSelectionAndTransformationGroup selectionAndTransformationGroup);

		/**
		 * Called when the manually selected strokes of a scene should be
		 * cleared for all connected clients. There is only _one_ selection of
		 * (spatially transformable) strokes in the application. This selection
		 * contains the currently manually selected strokes- providing them as a
		 * group to apply a transformation onto them.
		 * 
		 * @param hisScene
		 * @param selectionAndTransformationGroup
		 */
		void onSelectionAndTransformationGroupCleared(HisScene hisScene,
				Stroke3DSelectionAndTransformationGroup selectionAndTransformationGroup);

	}

}
