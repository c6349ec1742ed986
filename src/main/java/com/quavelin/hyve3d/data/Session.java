/*
 * Extends the pool to represent a session with a UUID and an optional display name. Typed views
 * come from filtering getAll by class. The session can create a BackGround on demand, add three
 * default lights with fixed UUIDs when they are absent, and erase all strokes and assets through
 * an EraseCommand. When the synchronizer changes an indexed property to an Executable, the session
 * makes sure that value has an executor bound to this session.
 */
package com.quavelin.hyve3d.data;

import com.quavelin.hyve3d.data.domainobjects.AmbientLight;
import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.BackGround;
import com.quavelin.hyve3d.data.domainobjects.DirectionalLight;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Sky;
import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.hyve.undoredo.CommandExecutor;
import com.quavelin.hyve3d.hyve.undoredo.EraseCommand;
import com.quavelin.hyve3d.hyve.undoredo.Executable;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Session extends DataPool {

	private UUID id;
	private String sessionname;

	public Session(UUID id) {
		this.id = id;
	}

	public UUID getId() {
		return id;
	}

	/**
	 * The setter runs first, then an Executable value without an executor gets one tied to this
	 * session; only the indexed path does this.
	 */
	public void indexedPropertyChangeFromSynchronizer(String propertyName, Object newValue, int index) {
		super.indexedPropertyChangeFromSynchronizer(propertyName, newValue, index);
		if (newValue instanceof Executable) {
			ensureExistingExecutor((Executable) newValue);
		}
	}

	private void ensureExistingExecutor(Executable ex) {
		if (ex.hasExecutor()) {
			return;
		}
		CommandExecutorHelper.attachExecutor(ex, this);
	}

	public String getName() {
		// Falls back to the UUID string while no name has been set.
		return sessionname == null ? getId().toString() : sessionname;
	}

	public void setName(String sessionname) {
		this.sessionname = sessionname;
	}

	public Set<Space> getParticipatingSpaces() {
		Set<Space> spaces = getAll(Space.class);
		return Collections.unmodifiableSet(spaces);
	}

	public BackGround getBackGround() {
		Set<BackGround> bgs = getAll(BackGround.class);
		// With no BackGround in the pool, one is created with a random UUID; add also reports it
		// to the synchronizer.
		if (bgs.isEmpty()) {
			try {
				BackGround bg = new BackGround(UUID.randomUUID());
				add(bg);
				return bg;
			} catch (ConcurrentAddException e) {
				e.printStackTrace();
				// After a ConcurrentAddException the pool is read again and an existing BackGround
				// is returned, or null if there is still none.
				bgs = getAll(BackGround.class);
				if (!bgs.isEmpty()) {
					return bgs.iterator().next();
				}
				return null;
			}
		}
		// With several BackGrounds, which one is returned depends on HashSet iteration order.
		return bgs.iterator().next();
	}

	public Set<DrawingArea> getParticipatingDrawingAreas() {
		Set<DrawingArea> drawingareas = getAll(DrawingArea.class);
		return Collections.unmodifiableSet(drawingareas);
	}

	public Set<Stroke> getAllStrokes() {
		Set<Stroke> strokes = getAll(Stroke.class);
		return Collections.unmodifiableSet(strokes);
	}

	public Set<Sky> getAllSkys() {
		Set<Sky> skys = getAll(Sky.class);
		return Collections.unmodifiableSet(skys);
	}

	public Set<Asset> getAllAssets() {
		Set<Asset> assets = getAll(Asset.class);
		return Collections.unmodifiableSet(assets);
	}

	/**
	 * Create a eraseAllcommand with all entities of the current session(strokes
	 * and assets) and execute it.
	 */
	public void eraseAll() {
		Set<HyveData> all = new HashSet<>();
		all.addAll(getAllStrokes());
		all.addAll(getAllAssets());

		// Ids are collected into a set, so the command receives each id once.
		Set<UUID> uidset = new HashSet<UUID>();
		for (HyveData d : all) {
			uidset.add(d.getId());
		}

		CommandExecutor commandExecutor = CommandExecutorHelper.createEraseExecutor(this, all);
		EraseCommand eraseAllCommand = new EraseCommand(uidset, commandExecutor, "Erase all");
		eraseAllCommand.execute();
	}

	/**
	 * Fixed UUIDs give every session the same ids for its default lights, which addDefaultLights
	 * uses to check whether they are already present.
	 */
	public static final UUID defaultAmbientLightUUID = UUID.fromString("3b18ca9c-7fda-11e4-b116-123b93f75cba");
	public static final UUID defaultDirectionalLight_1_UUID = UUID.fromString("e4e3ca65-6a72-44b6-b161-62f4b7e2582d");
	public static final UUID defaultDirectionalLight_2_UUID = UUID.fromString("4a7bd532-7fdb-11e4-b116-123b93f75cba");

	/**
	 * All three lights are built on every call, but each is added only if no entry of that type
	 * exists under its UUID.
	 */
	public void addDefaultLights() {
		AmbientLight ambientLightl = new AmbientLight(defaultAmbientLightUUID);
		ambientLightl.setColor(ColorRGBA.LightGray);

		DirectionalLight directionalLight_1 = new DirectionalLight(defaultDirectionalLight_1_UUID);
		directionalLight_1.setColor(ColorRGBA.White);
		// Normalized to unit length: (1, -3, -5) has length √35 ≈ 5.916, giving about (0.169,
		// -0.507, -0.845).
		directionalLight_1.setDirection(new Vector3f(1, -3, -5).normalizeLocal());

		DirectionalLight directionalLight_2 = new DirectionalLight(defaultDirectionalLight_2_UUID);
		directionalLight_2.setColor(ColorRGBA.White);
		directionalLight_2.setDirection(new Vector3f(0, -1, 0).normalizeLocal());
		// The second light is added disabled; (0, -1, 0) already has length 1.
		directionalLight_2.setEnabled(false);

		// Did we assigned them already?
		try {
			if (getWithID(defaultAmbientLightUUID.toString(), AmbientLight.class) == null) {
				add(ambientLightl);
			}
			if (getWithID(defaultDirectionalLight_1_UUID.toString(), DirectionalLight.class) == null) {
				add(directionalLight_1);
			}
			if (getWithID(defaultDirectionalLight_2_UUID.toString(), DirectionalLight.class) == null) {
				add(directionalLight_2);
			}
		} catch (ConcurrentAddException e) {
		}
	}

	public SessionInfo getInfo() {
		// Passes the raw sessionname, which may be null, instead of getName's fallback.
		return new SessionInfo(id, sessionname);
	}

}
