/*
 * Mirrors the entities of one Session into a jME scene graph. visualize swaps sessions, and
 * onDataAdded builds a visualization for each supported entity type, while lights go to the scene
 * manager and backgrounds to a background aggregator. Data callbacks can arrive on any thread, so
 * attaching and detaching visualization root nodes is queued as Callables. simpleUpdate runs those
 * on the render loop, then lets the updater process visualizations with pending work, then pushes
 * backgrounds if they changed. simpleInit must run before the first simpleUpdate, because the
 * queued tasks use the session root node it creates. Remote spaces are hidden whenever they come
 * within 0.5 units of the local space.
 */
package com.quavelin.hyve3d.rendering;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.DataModelObserver;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.BackGround;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Light;
import com.quavelin.hyve3d.data.domainobjects.Sky;
import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.SessionVisualizer;
import com.jme3.app.Application;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

public class Jme3SessionVisualizer implements SessionVisualizer, DataModelObserver {
	/**
	 * Static, so one factor is shared by every instance; it starts at 1.
	 */
	private static float lineWidthMultiplyFactor = 1;

	public static void setLineWidthMultiplyFactor(float f){
		lineWidthMultiplyFactor=f;
	}
	public static float getLineWidthMultiplyFactor(){
		return lineWidthMultiplyFactor;
	}

	public interface Updater{
		void registerForUpdate(Jme3HyveDataVisualization vis);
	}
	private class SimpleVisualizationUpdater implements Updater{

		/**
		 * A set, so a visualization that registers several times between frames is processed only
		 * once per update.
		 */
		Set<Jme3HyveDataVisualization> visualizationsNeedingUpdate = new HashSet<Jme3HyveDataVisualization>();

		@Override
		public void registerForUpdate(Jme3HyveDataVisualization vis) {
			synchronized(visualizationsNeedingUpdate){
				visualizationsNeedingUpdate.add(vis);
			}
		}

		public void update() {
			Set<Jme3HyveDataVisualization> visualizationsNeedingUpdateCopy = new HashSet<Jme3HyveDataVisualization>();
			synchronized(visualizationsNeedingUpdate){
				visualizationsNeedingUpdateCopy = new HashSet<Jme3HyveDataVisualization>(visualizationsNeedingUpdate);
				visualizationsNeedingUpdate.clear();
			}
			for (Jme3HyveDataVisualization v : visualizationsNeedingUpdateCopy){
				v.processChangesAndTodos();
			}
		}
	}
	private Application jme3AppInstance;
	private HyveApplication hyveAppInstance;
	private Session session;
	private Map<HyveData, Jme3HyveDataVisualization> visualizations = new HashMap<HyveData, Jme3HyveDataVisualization>();
	private Set<Jme3SpaceVisualization> remoteSpaceVisualizations = new HashSet<Jme3SpaceVisualization>();
	private Jme3SpaceVisualization 		localSpaceVisualization;
	private Node 						sessionRootNode;
	private SimpleVisualizationUpdater 		visUpdater = new SimpleVisualizationUpdater();
	private BackGroundManager 			bgManager;
	private Jme3HyveSceneManager       sceneManager;

	private ProgressVisualizer progressVisualizer;
	public ProgressVisualizer getProgressVisualizer(){
		return progressVisualizer;
	}
	public void setProgressVisualizer(ProgressVisualizer progressVisiualizer) {
		this.progressVisualizer = progressVisiualizer;
	}

	public Jme3SessionVisualizer(Application jme3App,
			HyveApplication hyveApp,
			Jme3HyveSceneManager sceneManager,
			ProgressVisualizer progVis){
		setProgressVisualizer(progVis);
		jme3AppInstance = jme3App;
		hyveAppInstance = hyveApp;
		this.sceneManager = sceneManager;
		bgManager=new BackGroundManager();
	}

	/**
	 * Collects the element names of every tracked BackGround and hands their union to the scene
	 * manager, but only when a dirty flag is set. The flag is set by add, by remove and by any
	 * property change of a tracked background.
	 */
	private class BackGroundManager implements PropertyChangeListener{
		private Set<BackGround> bgObjects = new HashSet<BackGround>();
		private Boolean         needsUpdate = false;

		public void add(BackGround bg){
			synchronized(bgObjects){
				// The listener is attached only when the background is new, so adding a duplicate
				// neither adds a second listener nor marks the set dirty.
				if (bgObjects.add(bg)){
					bg.addPropertyChangeListener(this);
					setNeedsUpdate();
				}
			}
		}

		private void update(){
			synchronized(needsUpdate){
				// The flag is cleared before the elements are collected, so a change that arrives
				// during collection sets it again and causes another push next frame.
				needsUpdate=false;
			}
			Set<String> allItems = collectAll();
			sceneManager.setBackGrounds(allItems);
		}

		private Set<String> collectAll() {
			Set<String> all = new HashSet<String>();
			synchronized(bgObjects){
				for (BackGround bg : bgObjects){
					// The result is a set, so an element named by several backgrounds is passed
					// once.
					all.addAll(bg.getElements());
				}
			}
			return all;
		}

		public void remove(BackGround bg){
			synchronized(bgObjects){
				if(bgObjects.remove(bg)){
					bg.removePropertyChangeListener(this);
					setNeedsUpdate();
				}
			}
		}

		private boolean needsUpdate(){
			boolean b=false;
			synchronized(needsUpdate){
				b=needsUpdate;
			}
			return b;
		}
		private void setNeedsUpdate(){
			synchronized(needsUpdate){
				needsUpdate=true;
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			setNeedsUpdate();
		}
	}

	@Override
	public void visualize(Session session) {
		// Passing null, or the session already shown, only logs. Otherwise the old session is
		// unobserved and each of its entities goes through onDataRemoved, so its visualizations
		// are detached and destroyed. Then every entity of the new session goes through
		// onDataAdded.
		if (session != this.session && session!=null) {
			Logger.getAnonymousLogger().info("Session "+session.getName()+" "+session.getId());
			Logger.getAnonymousLogger().info("clear");
			if (this.session!=null){
				this.session.removeObserver(this);
				for(HyveData d:this.session.getEntities()){
					onDataRemoved(d.getKey(), d);
				}
			}
			this.session=null;
			Logger.getAnonymousLogger().info("visualize");
			this.session = session;
			this.session.addObserver(this);
			Collection<HyveData> sent = this.session.getEntities();
			for (HyveData d : sent) {
				onDataAdded(d.getKey(), d);
			}
		} else {
			Logger.getAnonymousLogger()
					.info(session == null ? "Session to visualize cannot be null!"
							: "Session is already visualized: "
									+ session.getName());
		}
	}

	@Override
	public void onDataAdded(DataModelKey key, HyveData data) {
		// v stays null for lights, backgrounds and unknown types, so those never enter the
		// visualizations map and are never attached.
		Jme3HyveDataVisualization v = null;
		if (data instanceof DrawingArea) {
			DrawingArea da = (DrawingArea)data;
			final Jme3DrawingAreaVisualization dav = new Jme3DrawingAreaVisualization(jme3AppInstance.getAssetManager(), da, visUpdater, progressVisualizer);
			v = dav;
			// A drawing area counts as local when its space id equals the id of the local hyve's
			// local space.
			if (da.getSpaceId().equals(hyveAppInstance.getLocalHyve().getLocalSpace().getId())){
				dav.setIsLocal();
			}
		} else	if (data instanceof Space) {
			Space s = (Space)data;
			Jme3SpaceVisualization spacevis = new Jme3SpaceVisualization(jme3AppInstance.getAssetManager(), s, visUpdater, this, progressVisualizer);
			// The local space is kept apart from the remote set; only remote spaces are shown or
			// hidden by the proximity checks below.
			if (hyveAppInstance.getLocalHyve().isSpaceIdEqualToLocalSpace(s)){
				spacevis.setIsLocal();
				localSpaceVisualization=spacevis;
			} else {
				synchronized(remoteSpaceVisualizations){
					remoteSpaceVisualizations.add(spacevis);
				}
			}
			v = spacevis;
		} else	if (data instanceof Stroke) {
			v = new Jme3StrokeVisualization(jme3AppInstance.getAssetManager(), (Stroke)data, visUpdater, progressVisualizer);
		} else	if (data instanceof Sky) {
			Sky sky = (Sky)data;
			v = new Jme3SkyVisualization(jme3AppInstance.getAssetManager(), sceneManager, visUpdater, sky, progressVisualizer);
		} else	if (data instanceof Asset) {
			Asset asset = (Asset)data;
			v = new Jme3AssetVisualization(jme3AppInstance.getAssetManager(), sceneManager, visUpdater, asset, progressVisualizer);
		} else	if (data instanceof Light) {
			sceneManager.addLight((Light)data);
		} else	if (data instanceof BackGround) {
			bgManager.add((BackGround)data);
		}

		if (v != null){
			synchronized(visualizations){
				visualizations.put(data, v);
			}
			// Attaching is only queued here; the node joins the scene on the next simpleUpdate.
			attach(v);
		}
	}

	@Override
	public void onDataRemoved(DataModelKey key, HyveData data) {
		// Removal uses the same type dispatch as onDataAdded, so lights and backgrounds go back to
		// their own managers.
		if (data instanceof BackGround) {
			bgManager.remove((BackGround)data);
		} else	if (data instanceof Light) {
			sceneManager.removeLight((Light)data);
		} else {
			Jme3HyveDataVisualization v;
			synchronized(visualizations){
				v = visualizations.remove(data);
			}
			if (v!=null){
				// A space visualization is removed from both the remote set and the local
				// reference; whichever it was not in is unaffected.
				if (v instanceof Jme3SpaceVisualization){
					synchronized(remoteSpaceVisualizations){
						remoteSpaceVisualizations.remove(v);
					}
					if (localSpaceVisualization == v){
						localSpaceVisualization = null;
					}
				} else
				if (v instanceof Jme3SkyVisualization){
					Jme3SkyVisualization sv = ((Jme3SkyVisualization)v);
					// The sky may hang under the scene manager's scene node rather than under its
					// own root node, so detaching the root alone would leave it visible.
					sv.detachHideQuickTestBugFix();
				}
				detach(v);
				// Detaching waits for the next frame, but destroy unsubscribes from the data at
				// once.
				v.destroy();
			}
		}
	}

	/**
	 * Scene-graph edits queued from any thread and drained in simpleUpdate in the order they were
	 * queued.
	 */
	private List<Callable<Object>> tasks = new ArrayList<Callable<Object>>();

	private void attach(final Jme3HyveDataVisualization v){
		Callable<Object> callable = new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				// sessionRootNode is read when the task runs, not when it is queued, so it must be
				// non-null by the first simpleUpdate.
				sessionRootNode.attachChild(v.getRootNode());
				return null;
			}
		};
		synchronized(tasks){
			tasks.add(callable);
		}
	}

	private void detach(final Jme3HyveDataVisualization v){
		Callable<Object> callable = new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				sessionRootNode.detachChild(v.getRootNode());
				return null;
			}
		};
		synchronized(tasks){
			tasks.add(callable);
		}
	}

	public void simpleUpdate(float tpf) {
		synchronized (tasks) {
			for (Callable<Object> t : tasks) {
				try {
					t.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			tasks.clear();
		}
		visUpdater.update();

		if (bgManager.needsUpdate()){
			bgManager.update();
		}
	}
	public void simpleInit() {
		sessionRootNode = new Node("Session Visualization Root Node");
	}

	public Node getSessionVisualizationRootNode(){
		return sessionRootNode;
	}
	@Override
	public UUID getIdOfCurrentShownSession() {
		// Returns null when no session has been visualized.
		if (session==null){
			return null;
		}else{
			return session.getId();
		}
	}

	/**
	 * A squared distance, so the hiding radius is 0.5. For example, a remote space offset by (0.3,
	 * 0.3, 0) gives 0.18 and is hidden, while an offset of (0.4, 0.4, 0) gives 0.32 and is shown.
	 */
	private final float hideDistanceSquared=0.25f;
	/**
	 * When the local space moves, every remote space is checked again against the new local
	 * position t, using each remote space's current transformation.
	 */
	public void onTransformationHasChangedInLocalVisualization(
			Jme3SpaceVisualization localSpaceVisualization,
			Transformation t) {
		Vector3f localvispos = t.getPosition();
		synchronized(remoteSpaceVisualizations){
			for (Jme3SpaceVisualization remotevis : remoteSpaceVisualizations){
				Vector3f remotepos = remotevis.getSpace().getTransformation().getPosition();
				if (remotepos.distanceSquared(localvispos)<hideDistanceSquared){
					remotevis.setVisible(false);
				}else{
					remotevis.setVisible(true);
				}
			}
		}
	}
	public void onTransformationHasChangedInRemoteVisualization(
			Jme3SpaceVisualization remoteSpaceVisualization, Transformation t) {
		// Only the moved remote space is checked. Before a local space exists, its visibility is
		// left unchanged.
		if (localSpaceVisualization!=null){
			Vector3f remotepos = t.getPosition();
			Vector3f localvispos = localSpaceVisualization.getSpace().getTransformation().getPosition();
			if (remotepos.distanceSquared(localvispos)<hideDistanceSquared){
				remoteSpaceVisualization.setVisible(false);
			}else{
				remoteSpaceVisualization.setVisible(true);
			}
		}
	}
}
