/*
 * Connects one local Space to a shared Session, pairs each satellite with a DrawingArea, and turns
 * navigation, rotation, orbit, stroke, copy and delete requests into changes on the space or
 * session data. joinSession first calls leaveSession, then either reuses the session's existing
 * space with this hyve's id or adds the local one, and then reconnects every satellite adapter's
 * drawing area, selectable provider and command history. Shared state includes the session field
 * (null when not participating), the space field (which useSpace can swap), command histories
 * keyed by drawing-area id, and selectable providers cached per drawing area. Movement requests
 * cancel any running parallax effect on the camera, and an active orbit interaction blocks new
 * parallax effects and orbit messages from other adapters. Creating drawing areas and handling
 * satelliteCreated need a joined session, since both read the session field.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.config.ConfigurationAdapter;
import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.core.Satellite;
import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.core.animation.AnimationTrigger;
import com.quavelin.hyve3d.data.CommandExecutorHelper;
import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.DataModelObserver;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.decorators.AssetSelectable;
import com.quavelin.hyve3d.data.decorators.SelectableDecorator;
import com.quavelin.hyve3d.data.decorators.StrokeSelectable;
import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.CommandHistory;
import com.quavelin.hyve3d.data.domainobjects.CopyAble;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Node;
import com.quavelin.hyve3d.data.domainobjects.Selectable;
import com.quavelin.hyve3d.data.domainobjects.Selection;
import com.quavelin.hyve3d.data.domainobjects.Sky;
import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.undoredo.CommandExecutor;
import com.quavelin.hyve3d.hyve.undoredo.CopyCommand;
import com.quavelin.hyve3d.hyve.undoredo.EraseCommand;
import com.quavelin.hyve3d.hyve.undoredo.HistoryController;
import com.quavelin.hyve3d.hyve.undoredo.StrokeCreationCommand;
import com.quavelin.hyve3d.network.messages.OrbitMessage;
import com.quavelin.hyve3d.scenemanipulation.SceneElementSelector;
import com.quavelin.utils.ThreePerpendicularAxes;
import com.quavelin.utils.math.MathUtils;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Receives satellite callbacks from the satellite center and owns the objects that follow the
 * local space: camera adapter, compass, orbit controllers and per-satellite drawing-area adapters.
 */
public class Hyve implements SatelliteCenter.SatelliteListeners {
		
	/**
	 * The local space; useSpace replaces it with the session's instance when the session already
	 * holds a space whose id equals hyveId.
	 */
	private Space space;
	/**
	 * Null while not participating; isParticipatingInSession, leaveSession and eraseAllInSession
	 * branch on this.
	 */
	private Session session;
	/**
	 * One adapter per satellite, added in satelliteCreated; joinSession and leaveSession walk this
	 * set to rebind each adapter.
	 */
	private Set<SatelliteDrawingAreaAdapter> satDaAdapter=new HashSet<SatelliteDrawingAreaAdapter>();
	private CameraAdapter cam;
	private Logger logger = Logger.getAnonymousLogger();
	/**
	 * Its rotation is applied to navigation directions before the space rotation, so movement
	 * follows the configured north heading.
	 */
	private Compass northHeading;
	/**
	 * Transformable wrapper around the current space, passed to satellite adapters and orbit
	 * controllers so they keep working after useSpace swaps the space.
	 */
	private SpaceTransformationAdapter spaceTransformationAdapter;
	private UUID hyveId;
	private OrthoShooter orthoShooter;
	private ConfigurationAdapter configurationAdapter;
	/**
	 * Pending observer that is connected to the next local drawing area whose transformation
	 * changes; it is then cleared, so it fires only once.
	 */
	private DrawingAreaDirectionAdapter.DirectionObserver daDirectionObserver;
	private LocalDrawingAreaObserver localDrawingAreaObserver = new LocalDrawingAreaObserver();
	
	/**
	 * Abstraction of a compass orientation (direction/rotation)
	 */
	public interface CompassListener{
		/**
		 * called when the north heading has changed
		 * @param compass the compass instance
		 * @param rotation the new rotation the object has to rotated (to n come from north) 
		 * with respect to the compass rotation of the caller
		 */
		public void rotationHasChanged(Compass compass, Quaternion rotation);
	}
	
	/**
	 * Watches the "transformation" property of every drawing area in the session that belongs to
	 * the local space, and uses the first such change to hand a DADirectionObserver to the pending
	 * daDirectionObserver.
	 */
	private class LocalDrawingAreaObserver implements DataModelObserver, PropertyChangeListener {

		private Session session;
		private Set<DrawingArea> observedDrawingAreas = new HashSet<DrawingArea>();
		
		/**
		 * Passing null unsubscribes from the stored session and drops every watched area;
		 * joinSession reaches this through leaveSession before it subscribes to the new session.
		 */
		public void useSession(Session session) {
			if (session == null) {
				if (this.session != null) {
					this.session.removeObserver(this);
				}
				forgetAll();
			}
			else {
				this.session = session;
				this.session.addObserver(this);
			}
		}
		
		@Override
		public void onDataAdded(DataModelKey key, HyveData data) {
			// Only areas whose space id equals the local space id are watched; areas of other
			// hyves are ignored. The id is read when the event arrives.
			if(data instanceof DrawingArea) {
				DrawingArea da = (DrawingArea) data;
				if (da.getSpaceId().equals(getLocalSpace().getId())) {
					observe(da);
				}
			}
		}

		private void observe(DrawingArea da) {
			da.addPropertyChangeListener("transformation", this);
			observedDrawingAreas.add(da);
		}

		private void forget(DrawingArea da) {
			da.removePropertyChangeListener("transformation", this);
			observedDrawingAreas.remove(da);
		}

		/**
		 * Unregisters in a loop and clears once afterwards; calling forget inside the loop would
		 * remove from the set while iterating over it.
		 */
		private void forgetAll() {
			for(DrawingArea da : observedDrawingAreas) {
				da.removePropertyChangeListener("transformation", this);
			}
			observedDrawingAreas.clear();
		}

		@Override
		public void onDataRemoved(DataModelKey key, HyveData data) {
			if(data instanceof DrawingArea) {
				DrawingArea da = (DrawingArea) data;
				if (da.getSpaceId().equals(getLocalSpace().getId())) {
					forget(da);
				}
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Events from areas no longer in the set are ignored, even if the listener is still
			// attached elsewhere.
			if (observedDrawingAreas.contains(evt.getSource())) {
				String prop = evt.getPropertyName();
				if(prop.endsWith("transformation")) {
					// One-shot hand-off: the observer is connected and the field is nulled, so
					// later moves create no further adapters until
					// registerDrawingAreaDirectionObserver arms a new one.
					if (daDirectionObserver != null) {
						DrawingArea da = (DrawingArea) evt.getSource();
						daDirectionObserver.connect(new DADirectionObserver(da));
						daDirectionObserver = null;
					}
				}
			}
		}
		
	}
	
	/**
	 * Exposes the direction a drawing area faces, taken as its local Z axis negated, and pushes
	 * updates to observers while at least one is registered.
	 */
	private class DADirectionObserver implements DrawingAreaDirectionAdapter, PropertyChangeListener {

		private DrawingArea da;
		private Set<DirectionObserver> oberver = new HashSet<DrawingAreaDirectionAdapter.DirectionObserver>();
		
		public DADirectionObserver(DrawingArea da) {
			this.da = da;
		}
		
		@Override
		public Vector3f getDirection() {
			Vector3f dir = MathUtils.getQuaternionAxes(da.getTransformation().getRotation()).Z.negate();
			return dir;
		}

		@Override
		public void addObserver(DirectionObserver o) {
			// The listener is attached to the area only when the first observer arrives, so one
			// registration serves every observer.
			if (oberver.isEmpty()) {
				da.addPropertyChangeListener("transformation", this);
			}
			oberver.add(o);
		}

		@Override
		public void removeObserver(DirectionObserver o) {
			oberver.remove(o);
			// Detaches from the area once the last observer leaves; a later addObserver attaches
			// again.
			if (oberver.isEmpty()) {
				da.removePropertyChangeListener("transformation", this);
			}
		}

		@Override
		public void destroy() {
			// Detaches and drops observers no matter how many are registered.
			da.removePropertyChangeListener("transformation", this);
			oberver.clear();
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (da == evt.getSource()) {
				String prop = evt.getPropertyName();
				if(prop.endsWith("transformation")) {
					// Reads the rotation from the event's new value instead of querying the area
					// again.
					Transformation t = (Transformation) evt.getNewValue();
					Vector3f dir = MathUtils.getQuaternionAxes(t.getRotation()).Z.negate();
					for (DirectionObserver o : oberver) {
						o.onDirectionChange(dir);
					}
				}
			}			
		}
		
	}
	
	
	/**
	 * representation of a compass.
	 * Controlled via NamedAngle (which must not be null).
	 *
	 */
	public class Compass{
		
		
		/**
		 * A single Quaternion that setNorthHeading mutates in place through fromAngleAxis;
		 * getRotation and the listeners receive this same object, so holders see later heading
		 * changes.
		 */
		private Quaternion rotation=new Quaternion();
		private Set<CompassListener> listener=new HashSet<>();
		private NamedAngle north;
		
		/**
		 * The initial heading is applied before any listener can exist. After that, every property
		 * change of the NamedAngle updates the rotation, and its new value must be a Float for the
		 * cast to work.
		 */
		public Compass(NamedAngle north) {
			setNorthHeading(north.getAngleInDegrees());
			this.north = north;
			north.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent e) {
					setNorthHeading((float) e.getNewValue());
				}
			});
		}
		
		public NamedAngle getAngle() {
			return north;
		}
		
		private void setNorthHeading(float angleDeg) {
			// Degrees are converted to radians and applied as a yaw about world Y; for example 90
			// degrees gives a quarter turn, π/2 radians, about the up axis.
			rotation.fromAngleAxis(angleDeg * FastMath.DEG_TO_RAD, Vector3f.UNIT_Y);
			for (CompassListener l : listener) {
				l.rotationHasChanged(this, rotation);
			}
		}

		
		public void addListener(CompassListener l) {
			this.listener.add(l);
		}
		
		public Quaternion getRotation() {
			return rotation;
		}
	}
	

	
	public UUID getHyveId() {
		return hyveId;
	}

	
	/**
	 * The space is created with hyveId as its id, which lets findFormerSpaceInSession later
	 * recognise this hyve's space inside a session.
	 */
	public Hyve(UUID hyveId, ConfigurationAdapter ca) {
		String hyveName = ca.getHyveName();
		NamedAngle north = ca.getNorthHeading();
		this.configurationAdapter = ca;
		this.hyveId=hyveId;
		this.space=new Space(hyveId, hyveName);
		this.spaceTransformationAdapter=new SpaceTransformationAdapter(this.space);
		this.northHeading=new Compass(north);
	}
	
	/**
	 * Histories keyed by id; the callers shown pass drawing-area ids, so a satellite that gets the
	 * same area back also gets its previous history.
	 */
	private Map<UUID, CommandHistory> histories = new HashMap<UUID, CommandHistory>();
	
	/**
	 * Creates lazily. The history gets its own random id, which differs from the key, and repeated
	 * calls with the same key return the same instance until it is removed.
	 */
	public CommandHistory getCommandHistoryForId(UUID id) {
		CommandHistory h = histories.get(id);
		if (h == null) {
			h = new CommandHistory(UUID.randomUUID());
			histories.put(id, h);
		}
		return h;
	}
	
	public void removeCommandHistoryForId(UUID id) {
		histories.remove(id);
	}
	
	public Space getLocalSpace() {
		return space;
	}
	
	
	
	/**
	 * Compares ids rather than references, so a reused session instance of this space also counts
	 * as equal.
	 */
	public boolean isSpaceIdEqualToLocalSpace(Space s) {
		return this.space.getId().equals(s.getId());
	}
	
	/**
	 * Stops logging, detaches the camera, then unbinds every adapter from the session before
	 * removing the space and clearing the session field. The observer and history-controller
	 * resets run even when no session was joined.
	 */
	public void leaveSession() {
		if(this.session!=null) {
			sessionlogger.stopLogging(session);
			if (this.cam != null) {
				this.cam.disConnectFromSpace(space);
			}
			if(space==null) {
				throw new RuntimeException("space must nut be null here");
			}
			for(SatelliteDrawingAreaAdapter a:satDaAdapter) {
				// Only drawing areas that belong to this hyve's space are removed from the shared
				// session, but every adapter is disconnected and unbound.
				if(a.getDrawingArea().getSpaceId().equals(space.getId())) {
					session.remove(a.getDrawingArea());
				}
				a.getStrokeCreationAdapter().setSession(null);
				a.getStrokeProjector().setSession(null);
				a.getSceneElementSelector().setSelectableProvider(null);
				a.disconnectDrawingArea();				
			}
			session.remove(space);
			session = null;
		}
		localDrawingAreaObserver.useSession(null);
		if (this.historyController != null) {
			this.historyController.connect(null);	
		}
	}
	
	public void joinSession(Session session) {
		// Releases the previous session's observers, drawing areas and space before the new
		// session is stored and logging starts.
		leaveSession();
		this.session=session;		
		sessionlogger.startLogging(session);
		localDrawingAreaObserver.useSession(session);
		// If the session already contains a space with this hyve's id, that instance replaces the
		// local one. Otherwise the local space is added; a ConcurrentAddException is only printed
		// and joining continues.
		Space formerInstance = findFormerSpaceInSession();
		if(formerInstance!=null) {
			useSpace(formerInstance);		
		}
		else {
			try {
				session.add(this.space);
			} catch (ConcurrentAddException e) {
				e.printStackTrace();
			}
		}
		for(SatelliteDrawingAreaAdapter sdAdapter:satDaAdapter) {			
			sdAdapter.getStrokeProjector().setSession(session);			
			DrawingArea recentlyUsed=null;
			// A session drawing area already linked to this satellite id is reused, and the area's
			// state leads the pairing.
			recentlyUsed=findFormerUsedDrawingAreaInSession(sdAdapter.getSatelliteId());
			if(recentlyUsed!=null) {
				sdAdapter.connectDrawingArea(recentlyUsed, SatelliteDrawingAreaAdapter.PairingDirection.DrawingAreaIsLeading);
			}
			else {
				DrawingArea adapterDa = sdAdapter.getDrawingArea();
				// An adapter without an area gets a new one placed in front of the space and added
				// to the session, with the satellite leading.
				if(adapterDa == null) {
					adapterDa = createNewDrawingAreaAndAddToSession();				
					sdAdapter.connectDrawingArea(adapterDa,SatelliteDrawingAreaAdapter.PairingDirection.SatelliteIsLeading);
				}
				else if (adapterDa.getSpaceId().equals(this.space.getId())) {
					try {
						session.add(sdAdapter.getDrawingArea());
					} catch (ConcurrentAddException e) {
						e.printStackTrace();
					}
				}
			}
			sdAdapter.getStrokeCreationAdapter().setSession(session);
			// Provider and history are looked up by the adapter's current drawing area, so they
			// match whichever branch above was taken.
			sdAdapter.getSceneElementSelector().setSelectableProvider(getSelectableProviderFor(sdAdapter.getDrawingArea()));
			CommandHistory cmdHistory = getCommandHistoryForId(sdAdapter.getDrawingArea().getId());
			sdAdapter.useHistory(cmdHistory);
		}
		// The camera is attached last so it follows the space instance chosen above, not one that
		// useSpace has replaced.
		if (this.cam != null) {
			this.cam.connectToSpace(space);
		}
	}

	/**
	 * Wraps the session's strokes and selectable assets in SelectableDecorator objects indexed by
	 * decorator id, and keeps that index current through session add and remove events.
	 */
	private class SessionSelectablesProvider implements SelectableProvider, DataModelObserver,
	PropertyChangeListener, Selectable.SelectableBoundsObserver {

		private Session session;
		private DrawingArea drawingArea;
		/**
		 * all is locked on itself around reads and writes; selectableMap maps session data to its
		 * decorator so removal can find it.
		 */
		private Map<UUID, Selectable> all = new HashMap<>();
		private Map<HyveData, SelectableDecorator> selectableMap = new HashMap<>();
		private Set<SelectableCollectionListener> listeners = new HashSet<>();

		public SessionSelectablesProvider(Session session, DrawingArea da) {
			drawingArea = da;
			da.addPropertyChangeListener(this);
			setSession(session);
		}

		@Override
		public Selectable get(UUID id) {
			return all.get(id);
		}

		@Override
		public Collection<Selectable> getAll() {
			// Copies under the lock and returns an unmodifiable snapshot, so callers can iterate
			// while session events keep changing the map.
			HashSet<Selectable> copy = null;
			synchronized (all) {
				copy = new HashSet<Selectable>(all.values());
			}
			return Collections.unmodifiableSet(copy);
		}

		@Override
		public Collection<Selectable> getAllCurrentlySelectable() {

			HashSet<Selectable> copy = new HashSet<Selectable>();
			synchronized (all) {
				for (Selectable x : all.values()) {
					// The selectability check runs at call time, so the result can differ between
					// calls without any add or remove.
					if (x.isCurrentlySelectable()) {
						copy.add(x);
					}
				}
			}
			return Collections.unmodifiableSet(copy);
		}

		public void setSession(Session session) {
			// Compares references; passing the current session again does nothing, which lets
			// getSelectableProviderFor call this on every join.
			if (this.session != session) {
				Session old = this.session;
				sessionHasChanged(old, session);
			}
		}

		private void sessionHasChanged(Session old, Session newSession) {
			session = newSession;
			if (old != null) {
				old.removeObserver(this);
				// Iterates over a copy because removeSelectableOfHyveData removes entries from
				// selectableMap.
				for (HyveData d : new HashSet<HyveData>(selectableMap.keySet())) {
					removeSelectableOfHyveData(d);
				}
			}
			// Strokes and assets already in the new session are replayed through onDataAdded
			// before subscribing, and later additions arrive as events. newSession is dereferenced
			// here.
			for (Stroke s : session.getAllStrokes()) {
				onDataAdded(s.getKey(), s);
			}
			for(Node a : session.getAllAssets()) {
				onDataAdded(a.getKey(), a);
			}
			session.addObserver(this);
		}

		private void addSelectableForHyveData(SelectableDecorator s, HyveData data) {
			// Registers this provider as bounds observer of the decorator and indexes the
			// decorator by its own id.
			selectableMap.put(data, s);
			s.addSelectableBoundsObserver(this);
			synchronized (all) {
				all.put(s.getId(), s);
			}
		}

		private void removeSelectableOfHyveData(HyveData data) {
			// Data with no decorator is ignored; otherwise the decorator is unhooked, destroyed
			// and removed from the index.
			SelectableDecorator s = selectableMap.remove(data);
			if (s != null) {
				s.removeSelectableBoundsObserver(this);
				s.destroy();
				synchronized (all) {
					all.remove(s.getId());
				}
			}
		}

		@Override
		public void onDataAdded(DataModelKey key, HyveData data) {
			if (data instanceof Stroke) {
				StrokeSelectable ss = new StrokeSelectable((Stroke) data);
				addSelectableForHyveData(ss, data);
			}
			else if(data instanceof Asset) {
				Asset asset = (Asset) data;
				// Assets not flagged selectable get no decorator, so they never appear in getAll.
				if (asset.getIsSelectable()) {
					AssetSelectable as = new AssetSelectable(asset);					
					addSelectableForHyveData(as, data);
				}
			}
			else if (data instanceof Selection) {

			}
		}

		@Override
		public void onDataRemoved(DataModelKey key, HyveData data) {
			// Removal is attempted for every data type; data that was never wrapped is a no-op.
			removeSelectableOfHyveData(data);
			if (data instanceof Selection) {

			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			if (pce.getSource() == drawingArea) {
				if (pce.getPropertyName().endsWith("transformation")) {
					Transformation t = (Transformation) pce.getNewValue();
					for(SelectableCollectionListener listener: listeners) {
					}
				}
			}
		}

		@Override
		public void addSelectableCollectionListener(
				SelectableCollectionListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeSelectableCollectionListener(
				SelectableCollectionListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void onBoundsHaveChanged(Selectable s) {
			for (SelectableCollectionListener listener: listeners) {
			}
		}

		@Override
		public Selection createNewSelection(UUID creator) {
			// The selection gets a random id and is added to the session; if the add throws
			// ConcurrentAddException, the exception is printed and the selection is still
			// returned.
			Selection s = new Selection(UUID.randomUUID(), creator);
			try {
				session.add(s);
			} catch (ConcurrentAddException e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		public void removeSelection(Selection s) {
			session.remove(s);
		}

	}
	
	/**
	 * Providers are cached per drawing area and rebound to each new session instead of being
	 * recreated.
	 */
	private Map<DrawingArea, SessionSelectablesProvider> providers = new HashMap<>();
	
	/**
	 * Non-null during an orbit interaction. While set, orbit messages from other adapters are
	 * dropped and requestParallaxEffect returns null.
	 */
	private IOrbitingController currentOrbitingController;
	
	/**
	 * Returns the selectable provider of the given drawing area, bound to the current session;
	 * to be used after {@link Hyve#joinSession(Session)}.
	 */
	private SelectableProvider getSelectableProviderFor(DrawingArea da) {
		// A new provider registers itself as property listener on da and reads the current
		// session, which must be non-null; a cached one is only rebound.
		SessionSelectablesProvider provider = providers.get(da);
		if	(provider == null) {
			provider = new SessionSelectablesProvider(session, da);
			providers.put(da, provider);
		}
		else {
			provider.setSession(session);
		}
		return provider;
	}
	
	private void useSpace(Space formerInstance) {
		// The replacement has the same id as the old space; rebinding the adapter notifies its
		// transformation listeners.
		this.space=formerInstance;
		spaceTransformationAdapter.reNewWith(space);
	}

	private Space findFormerSpaceInSession() {		
		for(Space s:session.getParticipatingSpaces()) {
			// Matches by id against hyveId, the id the constructor gave the local space.
			if(hyveId.equals( s.getId())) {
				return s;
			}
		}
		return null;
	}
	
	public boolean isParticipatingInSession() {
		 return session != null;
	}
	
	private DrawingArea createNewDrawingArea() {
		if(!isParticipatingInSession()) {
			throw new RuntimeException("Hyve without Session cannot create DrawingAreas");
		}
		// The area is placed along the space's Z axis at minus its frame diagonal and keeps its
		// own rotation. For example, with the space at the origin, Z axis (0,0,1) and a diagonal
		// of 2, the area lands at (0,0,-2).
		DrawingArea da = new DrawingArea(UUID.randomUUID(), space.getId());
		Vector3f spacePos = space.getTransformation().getPosition();
		ThreePerpendicularAxes axes = MathUtils.getQuaternionAxes(space.getTransformation().getRotation());
		float distance = -1f * da.getFrame().getDiagonalLength();
		Vector3f newPos = spacePos.add(axes.Z.mult(distance));
		da.setTransformation(new Transformation(newPos, da.getTransformation().getRotation()));
		return da;
	}
	public DrawingArea createNewDrawingAreaAndAddToSession() {
		if(!isParticipatingInSession()) {
			throw new RuntimeException("Hyve without Session cannot create DrawingAreas");
		}
		DrawingArea da = createNewDrawingArea();
		// A ConcurrentAddException is printed and the area is still returned.
		try {
			session.add(da);
		} catch (ConcurrentAddException e) {
			e.printStackTrace();
		}
		return da;
	}

	public CameraAdapter connectCamera(Transformable cameraRig) {
		// Each call creates a fresh adapter and stores it; joinSession, leaveSession and the
		// parallax methods use only the latest one.
		cam=new CameraAdapter(cameraRig);
		return cam;
	}
	
	/**
	 * Keeps a camera rig at the followed space's transformation, applies the tilt angle, and holds
	 * at most one running parallax effect.
	 */
	public class CameraAdapter implements PropertyChangeListener {
		
				
		private Space followedspace;
		private Transformable cameraRig;
		private ParallaxEffect currentEffect;
		
		public CameraAdapter(Transformable cameraRig) {
			
			this.cameraRig=cameraRig;
			// Registered at construction, so tilt changes reach the rig even before any space is
			// connected.
			tiltAngle.addPropertyChangeListener(this);
		}
		
		public void disConnectFromSpace(Space space) {
			// Only the currently followed space is detached; any other argument is ignored.
			if(space==followedspace) {
				followedspace.removePropertyChangeListener(this);
				followedspace=null;
			}
		}
		
		public void connectToSpace(Space space) {
			if(followedspace!=null) {
				// Returns early for the same space so the listener is not registered twice.
				if(followedspace==space) {
					return;
				}
				disConnectFromSpace(followedspace);
			}
			followedspace=space;
			followedspace.addPropertyChangeListener(this);
			// The rig is snapped to the space immediately rather than waiting for the next change
			// event.
			cameraRig.setTransformation(space.getTransformation());			
		}
		
		public void setConnectedSpaceTransformation(Transformation t) {
			if(followedspace!=null) {
				followedspace.setTransformation(t);
			}
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Space events are accepted only from the hyve's current space; tilt is converted from
			// degrees to radians.
			if (evt.getSource() == Hyve.this.space) {	
				String prop =evt.getPropertyName();
				if (prop.endsWith("transformation")) {
					Transformation t=(Transformation)evt.getNewValue();
					cameraRig.setTransformation(t);
				}	
			}
			else if (evt.getSource() == tiltAngle) {
				cameraRig.setTiltAngle(tiltAngle.getAngleInDegrees() * FastMath.DEG_TO_RAD);
			}
			
		}

		public void applyEffect(ParallaxEffect pe) {
			// Any previous effect is destroyed before the new one starts. The new effect is driven
			// by the trigger set through setAnimationTrigger.
			if (currentEffect != null) {
				currentEffect.destroy();
			}
			currentEffect = pe;
			pe.startWithTriggerAndTransformable(animationtrigger, cameraRig);	
			System.out.println("applyEffect("+pe+")");		
		}

		public void cancelEffect(ParallaxEffect pe) {
			
			// Acts only when pe is the current effect. Any mismatch or null is logged as severe,
			// and the current effect stays in place.
			if (pe != currentEffect || pe == null || currentEffect == null) {
				logger.severe("ParallaxEffect mismatch: " + pe + " / " + currentEffect);
			}
			else {
				System.out.println("cancelEffect("+pe+")");
				currentEffect.cancel();
				currentEffect = null;
			}
			
		}

		public void destroyEffect(ParallaxEffect pe) {
			// Same matching rule as cancelEffect, but the effect is destroyed instead of
			// cancelled.
			if (pe != currentEffect || pe == null || currentEffect == null) {
				logger.severe("ParallaxEffect mismatch: " + pe + " / " + currentEffect);
			}
			else {
				System.out.println("destroyEffect("+pe+")");
				currentEffect.destroy();
				currentEffect = null;
			}
			
		}
		
	}

	public Session currentSession() {
		return session;		
	}
	/**
	 * Reuses the session area already linked to this satellite, otherwise creates one. It then
	 * builds a stroke adapter bound to the session, wires projector, selector and history, and
	 * registers the pairing. A joined session is needed because the session field is read
	 * throughout.
	 */
	@Override
	public void satelliteCreated(Satellite sat) {		
		DrawingArea da=findFormerUsedDrawingAreaInSession(sat.getSatelliteId());
		SatelliteDrawingAreaAdapter.PairingDirection pairingDir=SatelliteDrawingAreaAdapter.PairingDirection.DrawingAreaIsLeading;
		sat.getSatelliteId();
		if(da==null) {
			pairingDir=SatelliteDrawingAreaAdapter.PairingDirection.SatelliteIsLeading;
			da=createNewDrawingArea();
			try {
				session.add(da);
			} catch (ConcurrentAddException e) {
				e.printStackTrace();
			}
		}	 
		DrawingAreaStrokeCreationAdapter sketcher=new DrawingAreaStrokeCreationAdapter(da, session);
		SatelliteDrawingAreaAdapter adapter = 
				new SatelliteDrawingAreaAdapter(sat, da, pairingDir, this, northHeading, spaceTransformationAdapter, orthoShooter, animationtrigger);
		adapter.setStrokeCreationAdapter(sketcher);
		adapter.getStrokeProjector().setSession(session);
		adapter.getSceneElementSelector().setSelectableProvider(getSelectableProviderFor(da));
		// The sketcher fetched this history by drawing-area id, so it is the same instance
		// joinSession later looks up for this area.
		adapter.useHistory(sketcher.getHistory());
		satDaAdapter.add(adapter);						
	}

	private DrawingArea findFormerUsedDrawingAreaInSession(String satelliteId) {
		// A null satellite id matches nothing, so such a satellite always gets a newly created
		// area.
		if(satelliteId==null) {
			return null;
		}
		for(DrawingArea da: session.getParticipatingDrawingAreas()) {
			if(satelliteId.equals(da.getConnectedSatelliteId())){
				return da;
			}	
		}
		return null;
	}

	/**
	 * Serves as a Middleman for the positional tracking updates of a {@link DrawingArea} 
	 * and the resulting {@link StrokePoint} offsets which result of it.
	 * <p>
	 * Use of this instance causes the new {@link StrokePoint}s to indicate the localmoving direction of the {@link Stroke}.
	 * </p><p>the {@link StrokePoint}s of the {@link Stroke} must not have any longer a guaranteed normalized local points</p>
	 * @see StrokeProjector
	 *
	 */
	public class DrawingAreaMovementStrokeObserver implements PropertyChangeListener{
		
		/**
		 * Template point, starting at zero, replaced by every fed point; when the area moves
		 * without new input, it is reused at the new cursor position.
		 */
		private StrokePoint latest=new StrokePoint(Vector2f.ZERO);
		private Stroke stroke;
		/**
		 * Taken once at construction together with its inverse rotation, and used for every
		 * world-to-stroke conversion.
		 */
		private Transformation strokeWorldTransformation;
		private Quaternion inverseStrokeWorldRotation;
		private DrawingArea drawingArea;
		public DrawingAreaMovementStrokeObserver(Stroke stroke, DrawingArea drawingArea){
			this.stroke=stroke;
			this.drawingArea=drawingArea;
			// Listening to the area lets moving it add stroke points even when no new touch input
			// arrives.
			this.drawingArea.addPropertyChangeListener("transformation", this);
			this.strokeWorldTransformation=stroke.getWorldTransformation().copy();
			inverseStrokeWorldRotation=strokeWorldTransformation.getRotation().inverse();
		}
		@Override
		public void propertyChange(PropertyChangeEvent evt) {			
			String prop=evt.getPropertyName();
			if(prop.endsWith("transformation")) {
				// get nowCursor WorldPosition
				Vector3f cwp = drawingArea.getCursorWorldPosition();
				// Reuses the last fed point with the cursor's new world position.
				synchronized(latest) {
					addStrokePointOnWorldPosition(latest, cwp);
				}
			}										
		}
		
		public void setStrokePoint(StrokePoint p) {
			synchronized(latest) {
				latest=p;				
			}
		}
		
		public void addStrokePointOnWorldPosition(StrokePoint p, Vector3f cwp){
			// Stores p as the template, converts the cursor to stroke-local space, and sets the
			// normal to the area's Z axis expressed in stroke space.
			setStrokePoint(p);
			// calc stroke localposition of CursorWorldPosition
			Vector3f local=calcLocalPosition(cwp);					
			// create local StrokePoint with the drawing area normal in stroke space
			StrokePoint sp=new StrokePoint(p, local);
			Vector3f normal =  MathUtils.getQuaternionAxes(drawingArea.getTransformation().getRotation()).Z;
			// Rotates the area normal into stroke space and normalises it in place.
			normal=inverseStrokeWorldRotation.mult(normal).normalizeLocal();
			sp.setNormal(normal);
			// add new Strokepoint
			stroke.addStrokePoint(sp);
		}
		
		private Vector3f calcLocalPosition(Vector3f worldposition) {
			// Subtracts the stroke origin, then applies the inverse rotation, and scale is not
			// applied. For example, with the stroke at (1,0,0) and identity rotation, cursor
			// (3,2,0) becomes (2,2,0).
			Vector3f p=worldposition.subtract(strokeWorldTransformation.getPosition());
			p=inverseStrokeWorldRotation.mult(p);				
			return p;
		}		
	}

	
	/**
	 * Turns create, feed and finish calls into strokes on one drawing area, each stroke recorded
	 * as an undoable creation command.
	 */
	public class DrawingAreaStrokeCreationAdapter implements StrokeCreationAdapter {
		
		private DrawingArea drawingArea;
		private Session session;
		/**
		 * Strokes between create and finish, keyed by id; several can be open at once.
		 */
		private Map<UUID, Stroke> currentStrokes=new HashMap<>();
		private Ink currentInk=new Ink(ColorRGBA.Yellow, Ink.Style.LINE,2.0f,3.0f);
		private CommandHistory cmdHistory;
		/**
		 * One movement observer per open stroke, removed again in finish.
		 */
		private Map<UUID, DrawingAreaMovementStrokeObserver> movementSketchingObservers=new HashMap<>();
		
		public DrawingAreaStrokeCreationAdapter(DrawingArea drawingArea, Session session) {
			this.drawingArea=drawingArea;	
			setSession(session);
		}
		
		public CommandHistory getHistory() {
			return cmdHistory;
		}
		
		@Override
		public void setInk(Ink newInk) {
			currentInk=newInk;
		}

		private void print(String txt) {
			System.out.println(txt);
		}
		
		@Override
		public void create(UUID id) {
			Transformation dat = drawingArea.getTransformation();
			print("DrawingArea: "+dat.toString());
			Transformation t=new Transformation(dat.getPosition(), dat.getRotation());
			print("Stroke: "+t.toString());
			// The stroke starts at the area's current position and rotation.
			Stroke current=new Stroke(id,currentInk, t);
			currentStrokes.put(id, current);
			drawingArea.setCursorVisibility(true);
			DrawingAreaMovementStrokeObserver obs = new DrawingAreaMovementStrokeObserver(current, drawingArea);
			movementSketchingObservers.put(id, obs);
			// Without a session the stroke is still tracked and fed locally, but no command is
			// created or recorded.
			if (session != null) {
				CommandExecutor ce = CommandExecutorHelper.createStrokeCreationExecutor(session, current);
				StrokeCreationCommand cmd = new StrokeCreationCommand(current.getId(), ce);
				// The command is executed here and then recorded; recording is skipped while
				// cmdHistory is null.
				cmd.execute();
				addStrokeCreationToHistory(cmd);				
			}
			else {
				logger.severe("Cannot create Stroke without Session!");
			}
		}

		private void addStrokeCreationToHistory(StrokeCreationCommand cmd) {
			if (cmdHistory == null) {
				return;
			}		
			cmdHistory.add_AndExecuteIfNotYetExecuted(cmd);
			
		}

		@Override
		public void feed(UUID strokeid, StrokePoint p) {
			// The cursor is moved first so getCursorWorldPosition returns the point for this
			// input.
			drawingArea.setCursorPosition(p.getPoint());
			
			Vector3f cwp = drawingArea.getCursorWorldPosition();
			Stroke current=currentStrokes.get(strokeid);
			// Feeding an unknown or already finished id only logs a severe message.
			if (current != null) {
				DrawingAreaMovementStrokeObserver obs = movementSketchingObservers.get(strokeid);
				if (obs != null) {
					obs.addStrokePointOnWorldPosition(p, cwp);
				}				
			}
			else {
				logger.severe("unable to feed Stroke "+strokeid.toString());
			}						
		}

		@Override
		public void feed(UUID strokeid, float x, float y) {
			feed(strokeid, new StrokePoint(new Vector2f(x, y)));
		}

		@Override
		public void finish(UUID strokeid) {
			// Removes both the stroke and its observer, logs each missing one separately, and
			// hides the cursor in every case.
			Stroke current=currentStrokes.remove(strokeid);
			if(current!=null) {
				logger.info("finished "+current.getId().toString()+" with "+current.getNumberOfPoints()+"Points");
			}
			else {
				logger.severe("unable to finish Stroke "+strokeid.toString());
			}
			DrawingAreaMovementStrokeObserver obs = movementSketchingObservers.remove(strokeid);
			if (obs != null) {
				// Detaching stops movement-generated points for the finished stroke.
				drawingArea.removePropertyChangeListener("transformation", obs);
			}
			else {
				logger.severe("did no remove movementSketchingObserver as a drawingarea "
						+ "- propertylistener for strokeid="+strokeid.toString());
			}
			drawingArea.setCursorVisibility(false);
		}

		@Override
		public void setSession(Session session) {
			this.session=session;
			// A null session keeps the previous history; a non-null one switches to the history
			// stored for this area's id.
			if (session != null) {
				UUID daid = this.drawingArea.getId();
				cmdHistory = getCommandHistoryForId(daid);				
			}
		}

		@Override
		public Ink getInk() {
			return currentInk;
		}
		
		public void setDrawingArea(DrawingArea drawingArea) {
			// Only affects later calls; open movement observers keep the area they were built
			// with.
			this.drawingArea = drawingArea;
		}

		@Override
		public void setCursorTo(Vector2f point, boolean showCursor) {
			drawingArea.setCursorPosition(point);
			drawingArea.setCursorVisibility(showCursor);	
		}
	
	}

	public void onNavigationRequest(Object source, Vector3f direction) {
		// Cancels parallax, rotates the direction by the compass heading and then by the space
		// rotation, and shifts the space with Transformation.add. For example, a heading of 90
		// degrees with identity space rotation turns (0,0,-1) into (-1,0,0).
		destroyParallaxEffects();
		Vector3f correctedDirection=northHeading.getRotation().mult(direction);	
		correctedDirection=space.getTransformation().getRotation().mult(correctedDirection);		
		Transformation t=space.getTransformation();
		Transformation tMoved=t.add(correctedDirection);
		space.setTransformation(tMoved);		
		// With synchronisation on, every other participating space copies the new transformation.
		if (synchHyvePositions) {
			synchHyvePositions();
		}
	}

	public void onSetRotationRequest(Object tilter, Quaternion hyveRot) {	
		// Keeps position and scale and replaces only the rotation.
		destroyParallaxEffects();
		Transformation t=space.getTransformation();
		Transformation tnew=new Transformation(t.getPosition(), hyveRot, t.getScale());
		space.setTransformation(tnew);
	}

	/**
	 * Selects the orbit centre: the adapter's drawing-area position when true, otherwise a point
	 * in front of the space.
	 */
	private boolean orbitTargetIsDrawingArea=false;
	private boolean synchHyvePositions=false;
	private AnimationTrigger animationtrigger;
	
	public void onOrbitingRequest(SatelliteDrawingAreaAdapter satelliteDrawingAreaAdapter, OrbitMessage orbitMsg) {
		// While a controller is active, only its own input source may feed or end the interaction.
		if (currentOrbitingController != null && currentOrbitingController.getInputSource() != satelliteDrawingAreaAdapter) {
			return;
		}
		// Panorama mode turns the space in place; the other mode orbits it around a target and
		// ignores messages while a parallax effect runs.
		if(GlobalSettings.panoramaMode) {
			switch (orbitMsg.getPhase()) {
			case INTERACTION_BEGIN:
				// BEGIN from the same source replaces the previous controller and captures the
				// current space transformation as its starting state.
				currentOrbitingController=new PanoramicModeOrbitingController(satelliteDrawingAreaAdapter, spaceTransformationAdapter);
				break;
			case INTERACTION_END:
				currentOrbitingController = null;
				break;
			case INTERACTION_ONGOING:
				if(currentOrbitingController != null) {
					currentOrbitingController.feed(orbitMsg);
					if (synchHyvePositions) {
						synchHyvePositions();
					}
				}
				break;
			default:
				break;
			}
		}
		else {
			if(parallaxEffectIsActive()) {
				return;
			}
			switch (orbitMsg.getPhase()) {
			case INTERACTION_BEGIN: {
				Vector3f target;
				if(orbitTargetIsDrawingArea) {
					Vector3f daPosition = satelliteDrawingAreaAdapter.getDrawingArea().getTransformation().getPosition();
					target = daPosition;
				}
				else {
					Vector3f spacePos = space.getTransformation().getPosition();
					ThreePerpendicularAxes axes = MathUtils.getQuaternionAxes(space.getTransformation().getRotation());
					// The same point in front of the space that createNewDrawingArea uses, here
					// with the default frame diagonal.
					float distance = -1f * DrawingArea.DefaultFrame.getDiagonalLength();
					target = spacePos.add(axes.Z.mult(distance));
				}
				// Orbits happen in the horizontal plane around world up.
				Vector3f orbitPlaneNormal = Vector3f.UNIT_Y;
				currentOrbitingController = new OrbitingController(satelliteDrawingAreaAdapter, target, spaceTransformationAdapter, orbitPlaneNormal);
				break;
			}
			case INTERACTION_END:
				// Clearing the controller lets other adapters orbit and allows parallax effects
				// again.
				currentOrbitingController = null;
				break;
			case INTERACTION_ONGOING:
				if(currentOrbitingController != null) {
					currentOrbitingController.feed(orbitMsg);
					if (synchHyvePositions) {
						synchHyvePositions();
					}
				}
				break;
			default:
				break;
			}
		}
			
	}
	
	/**
	 * Transformable facade that forwards to whichever space is current and notifies its listeners
	 * on transformation changes and on a space swap.
	 */
	private class SpaceTransformationAdapter implements Transformable, PropertyChangeListener{
		
		
		private Space space;
		private Set<TransformationChangedListener> listener = new HashSet<TransformationChangedListener>();
		
		public SpaceTransformationAdapter(Space sp) {
			this.space=sp;
			this.space.addPropertyChangeListener("transformation", this);
		}
		
		public void reNewWith(Space newSpace) {
			// Same instance is a no-op. Otherwise the listener moves to the new space and
			// listeners are notified, since the transformation may differ.
			if(space==newSpace) {
				return; // nothing to do
			}
			space.removePropertyChangeListener("transformation", this);
			space=newSpace;
			space.addPropertyChangeListener("transformation", this);
			for(TransformationChangedListener l: listener) {
				l.hasChanged(this);
			}
		}

		@Override
		public Transformation getTransformation() {
			return space.getTransformation();
		}

		@Override
		public void setTransformation(Transformation t) {
			space.setTransformation(t);			
		}

		@Override
		public void addChangeListener(TransformationChangedListener l) {
			this.listener.add(l);			
		}

		@Override
		public void removeChangeListener(TransformationChangedListener l) {
			this.listener.remove(l);
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == space) {	
				String prop =evt.getPropertyName();
				if (prop.endsWith("transformation")) {
					for (TransformationChangedListener l : listener) {
						l.hasChanged(this);
					}
				}	
			}
		}

		/**
		 * Tilt does not apply to the space; setting it has no effect and the getter reports 0.
		 */
		@Override
		public void setTiltAngle(float angleRad) {
			
		}

		@Override
		public float getTiltAngle() {
			return 0;
		}
	}
	
	/**
	 * Orbit controller contract; the input source is what onOrbitingRequest compares to reject
	 * messages from other adapters.
	 */
	interface IOrbitingController {
		
		public Object getInputSource();
		
		public void feed(OrbitMessage msg);
		
	}

	/**
	 * 
	 * Controlls the orbiter location so that it is rotated around the targetPosition
	 * on the given plane with the given normal.
	 * <br>
	 * Additionally the orientation of the orbiter is also rotated with the {@link #feed(OrbitMessage)}
	 * updates.
	 *
	 */
	private class OrbitingController implements IOrbitingController {
		private OrbitMessage latestMessage;
		private Transformable orbiter;
		private Vector3f initialTargetPosition;
		private Transformation initialOrbiterTransformation;
		private Vector3f orbitPlaneNormal;
		private Vector3f initialTargetToOrbiterVector;
		private Vector3f heightVector;
		private Vector3f initialTargetToProjectedOrbiterPositionInPlane;
		private Object inputsource;
		
		/**
		 * Splits the initial target-to-orbiter offset into a height along the normal and an
		 * in-plane part. For example, with the target at the origin, the orbiter at (3,2,4) and
		 * normal Y, height is (0,2,0) and the in-plane part is (3,0,4).
		 */
		public OrbitingController(Object inputsource, Vector3f target, Transformable orbiter, Vector3f orbitPlaneNormal) {
			this.inputsource=inputsource;
			this.initialTargetPosition = target;
			this.orbiter = orbiter;
			this.initialOrbiterTransformation = this.orbiter.getTransformation().copy();
			this.initialTargetToOrbiterVector = this.initialOrbiterTransformation.getPosition().subtract(initialTargetPosition);
			// Normalised, so non-unit normals still give a correct projection and rotation axis.
			this.orbitPlaneNormal = orbitPlaneNormal.normalize();
			this.heightVector = initialTargetToOrbiterVector.project(this.orbitPlaneNormal);
			this.initialTargetToProjectedOrbiterPositionInPlane = initialOrbiterTransformation.getPosition().subtract(heightVector).subtract(target);
		}
				
		@Override
		public Object getInputSource() {
			return inputsource;
		}

		private void performupdate() {		
			
			Quaternion r = new Quaternion();
			// The message angle is absolute: it is applied to the initial state every time, never
			// accumulated. For example, π/2 about Y turns (3,0,4) into (4,0,-3), giving position
			// (4,2,-3).
			r = r.fromAngleAxis(latestMessage.getAngleRad(), orbitPlaneNormal);

			Vector3f rotatedInPlane = r.mult(initialTargetToProjectedOrbiterPositionInPlane);
			Vector3f orbiterPosition = initialTargetPosition.add(rotatedInPlane).add(heightVector);
			// Orientation turns by the same rotation, so the orbiter keeps facing the target the
			// same way.
			Quaternion newOrbiterRotation = r.mult(initialOrbiterTransformation.getRotation());
			orbiter.setTransformation(new Transformation(orbiterPosition, newOrbiterRotation));
		}
		
		@Override
		public void feed(final OrbitMessage orbitMsg) {
			// Messages with unchanged values are skipped to avoid redundant transformation
			// updates.
			if(orbitMsg.hasDifferentValuesComparedTo(latestMessage)) {				
				latestMessage=orbitMsg;
				performupdate();
			}
		}
		
	}
	
	/**
	 * Rotates the orbiter in place about its own initial Y axis; the position stays at the initial
	 * one.
	 */
	private class PanoramicModeOrbitingController implements IOrbitingController{
		
		private OrbitMessage latestMessage;
		private Transformable orbiter;
		private Transformation initialOrbiterTransformation;
		private Vector3f orbitPlaneNormal;
		private Object inputsource;
		
		public PanoramicModeOrbitingController(Object inputsource, Transformable orbiter) {
			this.inputsource=inputsource;
			this.orbiter = orbiter;
			this.initialOrbiterTransformation = this.orbiter.getTransformation().copy();
			ThreePerpendicularAxes axes = MathUtils.getQuaternionAxes(initialOrbiterTransformation.getRotation());
			this.orbitPlaneNormal = axes.Y;		
		}
				
		@Override
		public Object getInputSource() {
			return inputsource;
		}

		private void performupdate() {		
			
			Quaternion r = new Quaternion();
			// Absolute angle on the initial rotation, like OrbitingController, but without moving
			// the position.
			r = r.fromAngleAxis(latestMessage.getAngleRad(), orbitPlaneNormal);
			Quaternion newOrbiterRotation = r.mult(initialOrbiterTransformation.getRotation());
			orbiter.setTransformation(new Transformation(initialOrbiterTransformation.getPosition(), newOrbiterRotation));
		}
		
		@Override
		public void feed(final OrbitMessage orbitMsg) {
			if(orbitMsg.hasDifferentValuesComparedTo(latestMessage)) {				
				latestMessage=orbitMsg;
				performupdate();
			}
		}
	}
	
	public void setSynchronizeHyvePositions(boolean b) {
		this.synchHyvePositions=b;
		// Enabling copies positions immediately; disabling leaves the other spaces where they are.
		if(b) {
			synchHyvePositions();
		}
	}

	private void synchHyvePositions() {		
		// Copies this space's transformation to every other participating space, compared by
		// reference. The session field is dereferenced.
		Transformation myTrf=space.getTransformation();
		Set<Space>allspaces=session.getParticipatingSpaces();
		for(Space s: allspaces) {
			if(s !=space) {
				s.setTransformation(myTrf);
			}
		}
	}

	public CopyCommand onCopyRequest(UUID creatorid, Set<Selectable> selected) {
		Set<UUID> copyItems = new HashSet<>();
		// Only data implementing CopyAble is collected, and other selections are skipped. The
		// command gets an executor for the current session and is not executed here.
		for (Selectable s : selected) {
			HyveData data = s.getData();
			if (data instanceof CopyAble) {
				copyItems.add(data.getId());
			}
		}
		CopyCommand e = new CopyCommand(copyItems, null, "Copy");
		CommandExecutorHelper.attachExecutor(e, session);
		return e;
	}
	public EraseCommand onDeleteRequest(UUID deletorid, Set<Selectable> selected, SceneElementSelector selector, Satellite sat) {
		Set<UUID> eraseItems = new HashSet<>();		
		Set<HyveData> erasedata = new HashSet<>();
		// Every selected item is included with no type filter. The executor receives selector and
		// satellite, and the command is returned unexecuted.
		for (Selectable s : selected) {
			HyveData data = s.getData();
			erasedata.add(data);
			eraseItems.add(data.getId());
		}
		EraseCommand cmd = new EraseCommand(eraseItems, null, "Delete");
		CommandExecutor cex=CommandExecutorHelper.createEraseExecutor(session, erasedata, selector, sat);
		cmd.setExecutor(cex);
		return cmd;
	}
	
	public void setOrthoShooter(OrthoShooter orthoShooter) {
		this.orthoShooter=orthoShooter;
	}
	public void setAnimationTrigger(AnimationTrigger trigger) {
		this.animationtrigger=trigger;
	}
	
	public void setOrthogonalRenderingEnabled(boolean b) {
		for (SatelliteDrawingAreaAdapter a : satDaAdapter) {
			a.setOrthogonalRenderingEnabled(b);
		}		
	}

	public void setLocalSpaceName(String hyveName) {
		// Renames both the space and the stored configuration so the name persists.
		space.setName(hyveName);
		configurationAdapter.setHyveName(hyveName);		
	}
	
	public String getLocalSpaceName() {
 		return space.getName();
	}
	
	/**
	 * Holds at most one effect, since requestParallaxEffect refuses while the map is non-empty;
	 * every access synchronises on the map.
	 */
	private Map<UUID, ParallaxEffect> parallaxEffects = new HashMap<UUID, ParallaxEffect>();
	private boolean parallaxEffectEnabled = true;
	private HistoryController historyController;
	/**
	 * The camera adapter listens to this angle and applies it in radians to the rig.
	 */
	private NamedAngle tiltAngle = new NamedAngle("Tilt", 0f);
	private NamedAngle snapAngle = new NamedAngle("Snaptreshold", 5f);
	private HyveSessionLogger doNothingSessionlogger=new DoNothingSessionLogger();
	/**
	 * Starts as a no-op logger so join and leave can call it without null checks.
	 */
	private HyveSessionLogger sessionlogger=doNothingSessionlogger;
	
	public HyveSessionLogger getSessionlogger() {
		return sessionlogger;
	}
	private class DoNothingSessionLogger implements HyveSessionLogger{
		@Override
		public void stopLogging(Session session) {				
		}				
		@Override
		public void startLogging(Session session) {				
		}
		@Override
		public void quit() {}
		@Override
		public boolean isEnabled() {
			return false;
		}
	}

	public void setParallaxEffectEnabled(boolean enabled) {
		this.parallaxEffectEnabled = enabled;
		
	}
	public boolean isParallaxEffectEnabled() {
		return this.parallaxEffectEnabled;
	}
	
	public UUID requestParallaxEffect(Object requestor, ParallaxEffectParameters p) {
		// Returns null while orbiting, when disabled, or when an effect is already running;
		// otherwise the effect is applied through cam, which connectCamera must have set.
		if(currentOrbitingController!=null) {
			return null;
		}
		if (!isParallaxEffectEnabled()) {
			return null;
		}
		synchronized(parallaxEffects) {
			if(!parallaxEffects.isEmpty()) {
				return null;
			}
			UUID id = UUID.randomUUID();
			ParallaxEffect pe = new ParallaxEffect(id, p, requestor);
			parallaxEffects.put(id, pe);
			cam.applyEffect(pe);
			return id;
		}
	}

	public void cancelParallaxEffect(UUID parallaxEffectId) {
		synchronized (parallaxEffects) {
			// Unknown or already removed ids are ignored.
			ParallaxEffect p = parallaxEffects.remove(parallaxEffectId);
			if (p != null) {
				cam.cancelEffect(p);
			}
		}
	}
	public void eraseAllInSession() {
		// Without a session nothing happens; otherwise all session data, every command history and
		// all satellite screens are cleared.
		if (this.session != null) {
			this.session.eraseAll();
			for (CommandHistory h : histories.values()) {
				h.clear();
			}
			clearAllSatellites();
		}		
	}
	public void clearAllSatellites() {
		for (SatelliteDrawingAreaAdapter a : satDaAdapter) {
			a.clearSatelliteScreen();
		}		
	}
	
	private void destroyParallaxEffects() {
		synchronized(parallaxEffects) {
			// Takes one effect at a time until the map is empty and destroys each through the
			// camera; navigation and rotation requests call this first.
			while (!parallaxEffects.isEmpty()) {
				ParallaxEffect p = parallaxEffects.remove(parallaxEffects.keySet().iterator().next());
				cam.destroyEffect(p);
			}			
		}

	}
	private boolean parallaxEffectIsActive() {
		synchronized(parallaxEffects) {
			return !parallaxEffects.isEmpty();
		}
	}

	public void registerDrawingAreaDirectionObserver(DrawingAreaDirectionAdapter.DirectionObserver o) {
		// A pending observer that has not been connected yet is cancelled before being replaced.
		if (daDirectionObserver != null) {
			daDirectionObserver.cancel();
		}
		daDirectionObserver = o;
	}
	
	public void setHistoryController(HistoryController ctrl) {
		// leaveSession connects this controller to null.
		this.historyController = ctrl;
	}
	
	/**
	 * calculates the intention of automatically placing a {@link Asset} in the view front of the user
	 */
	public Transformation calculateViewFrontAssetPlacement() {
		// Same placement rule as new drawing areas, using the default frame diagonal and keeping
		// the space rotation.
		Transformation spacetrf = getLocalSpace().getTransformation().copy();		
		Vector3f spacePos = spacetrf.getPosition();
		ThreePerpendicularAxes axes = MathUtils.getQuaternionAxes(space.getTransformation().getRotation());
		float distance = -1f* DrawingArea.DefaultFrame.getDiagonalLength();		
		Vector3f target = spacePos.add(axes.Z.mult(distance));
		Transformation viewFront=new Transformation(target, spacetrf.getRotation());
		return viewFront;
	}

	public NamedAngle getSnapAngle() {
		return snapAngle;
	}
	
	public NamedAngle getTiltAngle() {
		return this.tiltAngle;
	}

	public void setTiltAngle(float tiltAngleDeg) {
		tiltAngle.setAngleInDegrees(tiltAngleDeg);
	}
	
	public void setTiltAngleAnimated(float f, int durationInMilliseconds) {
		// applied immediately, without animation
		setTiltAngle(f);
	}
	
	public void clearSkyInCurrentSession() {
		// Removes every sky from the current session, which must be non-null.
		Session s=currentSession();
		for(Sky sky: s.getAllSkys()) {
			s.remove(sky);
		}
	}
	public void connectSessionLogger(HyveSessionLogger sessionlog) {
		// Null quits the current logger and falls back to the no-op one. A non-null logger starts
		// immediately with the current session, which may be null.
		if(sessionlog==null) {
			if(sessionlogger!=null) {
				sessionlogger.quit();
			}
			sessionlogger=doNothingSessionlogger;
		}
		else {
			this.sessionlogger=sessionlog;
			this.sessionlogger.startLogging(currentSession());
		}
	}
}
