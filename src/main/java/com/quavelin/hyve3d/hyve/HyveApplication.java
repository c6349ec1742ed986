/*
 * Coordinates the local Hyve with the session repository, networking, session visualizers and file
 * storage, turning UI actions into operations on the local Hyve's current session. Showing a
 * session hands the same Session object to every registered visualizer and to the built-in stroke
 * adapter, so strokes drawn through that adapter land in the session being shown. Saving exports
 * the current session as DXF, Hyve XML or STL, and importing adds an asset, a sky or a scene file
 * to it; an optional timer repeats the DXF export. Most methods dereference the local Hyve, so
 * setLocalHyve must be called first. Error reports go through showWarmingMessageInUI, which
 * throws.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.HisSceneStorage;
import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.BackGround;
import com.quavelin.hyve3d.data.domainobjects.Sky;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.files.DXFExportDocument;
import com.quavelin.hyve3d.files.His3dSceneXMLDocument;
import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.files.ObjInformation;
import com.quavelin.hyve3d.files.STLExportDocument;
import com.quavelin.hyve3d.files.STLExportParameter;
import com.quavelin.hyve3d.network.interconnection.SessionDescriptor;
import com.quavelin.hyve3d.network.interconnection.SessionRepository;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.mokiat.data.front.error.WFException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class HyveApplication {

	private SessionRepository sessionRepo;
	private HyveNetworking networking;
	private Hyve localhyve;
	private UUID localSessionId;

	/**
	 * A HashSet, so adding the same visualizer twice keeps one entry, and its iteration order is
	 * unspecified.
	 */
	private Set<SessionVisualizer> sessionVisualizer = new HashSet<SessionVisualizer>();
	private Logger logger = Logger.getLogger(HyveApplication.class.getSimpleName());

	/**
	 * Receives the shown session in showSession; until then the strokes it creates are only kept
	 * in its own map.
	 */
	private MyRandomColoredStrokeCreationAdapter testStrokeCreator = new MyRandomColoredStrokeCreationAdapter();

	private SatelliteCenter satCenter;
	private File hyveAssetFolder;
	/**
	 * Non-null exactly while auto export is on; isAutoExportEnabled relies on this.
	 */
	private Timer autoExportTimer;

	public HyveApplication(UUID localSessionId) {
		super();
		this.localSessionId = localSessionId;
	}
	
	/**
	 * Does not display anything: every call throws a RuntimeException carrying the message, so
	 * callers such as saveFile and synchSession end abruptly instead of returning.
	 */
	public static void showWarmingMessageInUI(String message) {
		throw new RuntimeException(message);
	}

	public Hyve getLocalHyve() {
		return localhyve;
	}

	public void setLocalHyve(Hyve localhyve) {
		this.localhyve = localhyve;
	}

	public boolean isSessionLogEnabled() {
		// Returns false when no logger is connected; throws if the local Hyve has not been set
		// yet.
		HyveSessionLogger log = this.localhyve.getSessionlogger();
		return log != null ? log.isEnabled() : false;
	}

	public void enableSessionLogging(File folder) {
		HyveSessionLogger sessionlog = new FileSessionLogger(folder);
		this.localhyve.connectSessionLogger(sessionlog);
	}

	public void disableSessionLogging() {
		// Connecting null detaches the current logger, which turns isSessionLogEnabled false.
		this.localhyve.connectSessionLogger(null);
	}

	/**
	 * The sketch log goes into Hyve3DSketchLog on the Desktop.
	 */
	public void setupSketchLog(boolean enabled) {
		if (enabled) {
			String home = System.getProperty("user.home");
			File sessionLogFolder = new File(home + File.separator + "Desktop" + File.separator +"Hyve3DSketchLog");
			enableSessionLogging(sessionLogFolder);
		} else {
			disableSessionLogging();
		}
	}

	/**
	 * When enabled, the first export comes after 5 s and then one every 15 s; disabling cancels
	 * the timer.
	 */
	public void setupAutoExportTimer(boolean enabled) {
		if (enabled) {
			setupAutoExportTimer(5000, 15000);
		} else {
			destroyAutoExportTimer();
		}
	}

	public boolean isAutoExportEnabled() {
		return autoExportTimer!=null;
	}

	private void destroyAutoExportTimer() {
		if (autoExportTimer!=null) {
			autoExportTimer.cancel();
			autoExportTimer = null;
		}
	}

	/**
	 * Does nothing while a timer exists, so enabling twice does not double the exports.
	 */
	private void setupAutoExportTimer(int firstdelayMillis,int millisBetweenExportAttemps) {
		if (autoExportTimer==null) {
			autoExportTimer  = new Timer();
			// The Timer runs this task on its own background thread, not on the caller's thread.
			autoExportTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						tryAutoExport();
					} catch (RuntimeException e) {
						logger.severe("auto export failed: " + e.getMessage());
					}
				}
			}, firstdelayMillis,millisBetweenExportAttemps);
		}
	}

	/**
	 * Writes AutoExport.dxf into Hyve3DAutoExportDXF on the Desktop, with the same name every
	 * time.
	 */
	protected void tryAutoExport() {
		String home = System.getProperty("user.home");
		File desktop = new File(home + File.separator + "Desktop"+ File.separator +"Hyve3DAutoExportDXF");
		LocalFileScene storage = new LocalFileScene();
		// The file type is taken from the extension, so the ".dxf" ending selects the DXF branch
		// of saveFile.
		storage.filename = "AutoExport.dxf";
		storage.directory = desktop.getAbsolutePath();
		saveFile(storage);
	}

	public SatelliteCenter getSatelliteCenter() {
		return satCenter;
	}

	public void setSatelliteCenter(SatelliteCenter satCenter) {
		this.satCenter = satCenter;
		// Registers whatever the local Hyve is at this moment, so setLocalHyve has to come before
		// this call.
		this.satCenter.registerListener(this.localhyve);
	}

	public HyveNetworking getNetworking() {
		return networking;
	}

	public void setNetworkingController(HyveNetworking net) {
		networking = net;
	}

	public void setSessionRepository(SessionRepository sessionRepo) {
		this.sessionRepo = sessionRepo;
	}

	@Deprecated
	public void joinSession(UUID id) {
		// The id argument is ignored; the session joined is the one currently shown by a
		// visualizer.
		letHyveJoinSession();
	}

	public void visualizeLocalSession() {
		UUID id = localSessionId;
		showSession(id);
	}

	public void visualizeSession(UUID id) {
		showSession(id);
	}

	public void synchSession(UUID selectedSessionId) {
		try {
			getNetworking().synchWithRemoteSession(selectedSessionId);
		} catch (Exception e) {
			// Any failure is rethrown as a RuntimeException with the original message.
			showWarmingMessageInUI(e.getMessage());
		}
	}

	public UUID getLocalSessionId() {
		return localSessionId;
	}

	public List<UUID> getShowableSessions() {
		// Keeps the order in which the repository lists the sessions.
		List<UUID> sessionids = new ArrayList<UUID>();

		List<SessionDescriptor> available = sessionRepo.getKnownAvailableSessions();

		for (SessionDescriptor sd : available) {
			sessionids.add(sd.sessionId);
		}

		return sessionids;
	}

	public SessionRepository getSessionRepository() {
		return this.sessionRepo;
	}

	/**
	 * Visualisiert eine Session (bzw erstellt eine Ansicht davon).
	 * 
	 * @param sessionId
	 */
	public void showSession(UUID sessionId) {
		if (!sessionVisualizer.isEmpty()) {
			Session session = sessionRepo.getSession(sessionId);

			for (SessionVisualizer sv : sessionVisualizer) {
				sv.visualize(session);
			}

			testStrokeCreator.setSession(session);
		} else {
			// With no visualizer registered this throws, and the stroke adapter keeps its previous
			// session.
			showWarmingMessageInUI("unable to show Session because no SessionVisualizer in App!");
		}

	}

	public void addSessionVisualizer(SessionVisualizer visualizer) {
		sessionVisualizer.add(visualizer);
	}

	public void letHyveJoinSession() {
		// Requires at least one visualizer; with none, next() throws NoSuchElementException, and
		// with several the one picked depends on HashSet order.
		UUID id = sessionVisualizer.iterator().next().getIdOfCurrentShownSession();

		Session session = sessionRepo.getSession(id);

		// A null result from the repository means there is nothing to join, so the Hyve keeps its
		// current session.
		if (session != null) {
			localhyve.joinSession(session);
		}
	}

	public StrokeCreationAdapter getTestStrokeCreationAdapter() {
		return testStrokeCreator;
	}

	/**
	 * Builds strokes from UUID-keyed calls: create opens a stroke, feed appends points to it,
	 * finish drops it from the map. Each new stroke gets a random colour with line style.
	 */
	private class MyRandomColoredStrokeCreationAdapter implements StrokeCreationAdapter {

		private Session session;
		/**
		 * Holds only unfinished strokes; feed and finish on an unknown or already finished id just
		 * log an error.
		 */
		private Map<UUID, Stroke> currentStrokes = new HashMap<UUID, Stroke>();
		private Ink ink;

		@Override
		public void create(UUID id) {
			Transformation t = new Transformation();

			Stroke current = new Stroke(id, new Ink(ColorRGBA.randomColor(), Ink.Style.LINE), t);

			currentStrokes.put(id, current);

			if (session != null) {
				try {
					// The stroke joins the session while still empty, and later points are added
					// to that same object.
					session.add(current);
				} catch (ConcurrentAddException e) {
					logger.severe(e.getMessage());
				}
			}
		}

		@Override
		public void feed(UUID strokeid, float x, float y) {
			feed(strokeid, new StrokePoint(new Vector2f(x, y)));
		}

		@Override
		public void finish(UUID strokeid) {
			Stroke current = currentStrokes.remove(strokeid);
			if (current != null) {
				logger.info("finished " + current.getId().toString() + " with " + current.getNumberOfPoints() + "Points");
			} else {
				logger.severe("unable to finish Stroke " + strokeid.toString());
			}
		}

		@Override
		public void setSession(Session session) {
			this.session = session;
		}

		@Override
		public void setInk(Ink ink) {
			this.ink = ink;
		}

		@Override
		public void feed(UUID strokeid, StrokePoint point) {
			Stroke current = currentStrokes.get(strokeid);
			if (current != null) {
				current.addStrokePoint(point);
			} else {
				logger.severe("unable to feed Stroke " + strokeid.toString());
			}
		}

		@Override
		public Ink getInk() {
			return ink;
		}

		@Override
		public void setCursorTo(Vector2f point, boolean showCursor) {
		}

	}

	public Hyve.CameraAdapter setCameraTransformer(Transformable cameraRig) {
		if (localhyve != null) {
			// Returns null while no local Hyve is set, so callers must handle the missing adapter.
			return localhyve.connectCamera(cameraRig);
		}

		return null;
	}

	/**
	 * Ändert den Zustand der Visibilität für spezielle Backgroundgeometrien.
	 * 
	 * @param backgroundName
	 *            Name eines Backgrounds, so wie es die aktuelle GUI kennt
	 * @return Name des neuen Visibilitäts-Zustands
	 */
	public String toggleBackGround(String backgroundName) {
		// Maps the labels shown in the GUI to the element names stored in the session's
		// background.
		Map<String, String> backgrounds = new HashMap<>();

		backgrounds.put("Cube forest", "Cubes");
		backgrounds.put("Training geometries", "Test");

		Session session = this.localhyve.currentSession();

		if (session != null) {
			BackGround bg = session.getBackGround();
			// The returned string names the action now offered: if "Cube forest" finds "Cubes"
			// present it removes it and returns "show Cube forest", otherwise it adds it and
			// returns "hide Cube forest".
			if (bg.getElements().contains(backgrounds.get(backgroundName))) {
				bg.removeElement(backgrounds.get(backgroundName));
				return "show " + backgroundName;
			} else {
				bg.addElement(backgrounds.get(backgroundName));
				return "hide " + backgroundName;
			}
		}

		// Without a current session nothing changes and the label to show the background is
		// returned.
		return "show " + backgroundName;

	}

	/**
	 * Speichert die aktuelle Session in der Datei "destination".
	 * 
	 * @param destination
	 *            Zieldatei des Speichervorgangs
	 */
	public void saveFile(LocalFileScene destination) {
		try {
			String dirname = destination.directory;
			File theDir = new File(dirname);
			if (!theDir.exists()) {
				// mkdir creates only the last directory, so the parent folder must already exist.
				theDir.mkdir();
			}
			
			String documentName = destination.filename;
			File file = new File(theDir, documentName);
			if (file.exists()) {
				// Any existing file of that name is removed first, so each save replaces the
				// previous file.
				file.delete();
			}
			
			// The target format comes from the file name's extension rather than from a separate
			// argument.
			switch (destination.getTypeFromExtension()) {
			case DXF: {
				DXFExportDocument dxfdoc = new DXFExportDocument();
				dxfdoc.transferSessionContentIntoDocument(this.localhyve.currentSession());
				dxfdoc.save(file);
				break;
			}
			case HYVE: {
				His3dSceneXMLDocument doc = new His3dSceneXMLDocument(file);
				doc.saveSessionContentsIntoDocument(this.localhyve.currentSession());
				doc.save();
				break;
			}
			case STL: {
				STLExportParameter parameter = new STLExportParameter();
				STLExportDocument stlDoc = new STLExportDocument(parameter);
				stlDoc.exportStrokesIntoDocument(this.localhyve.currentSession());

				stlDoc.save(file);
				break;
			}
			default:
				showWarmingMessageInUI("Unsupported file type!");
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			showWarmingMessageInUI(e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			showWarmingMessageInUI(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			showWarmingMessageInUI(e.getMessage());
		} catch (TransformerException e) {
			e.printStackTrace();
			showWarmingMessageInUI(e.getMessage());
		} catch (Exception e) {
			// Each branch prints the stack trace and then rethrows through showWarmingMessageInUI,
			// so a failed save reaches the caller as a RuntimeException.
			e.printStackTrace();
			showWarmingMessageInUI(e.getMessage());
		}
	}

	/**
	 * Oeffnet eine lokale Szenendatei und ersetzt die aktuelle Szene mit ihrem
	 * Inhalt.
	 * 
	 * @param storage
	 *            Speicherort der Zieldatei
	 */
	public void openFile(LocalFileScene storage, FileTypes type) {
		// Erasing first makes the loaded file replace the scene rather than add to it; the default
		// import options are used.
		this.localhyve.eraseAllInSession();
		importFile(storage, type, ImportOptions.createDefaultOptions().toImportOptionsString());
	}

	/**
	 * Importiert den Inhalt einer anderen Szene in die aktuelle Szene hinein.
	 * 
	 * @param storage
	 *            Speicherort der Zieldatei
	 */
	public void importFile(HisSceneStorage storage, FileTypes type, String importOptions) {
		// Storage types other than LocalFileScene are ignored silently, as are unlisted file
		// types.
		if (storage instanceof LocalFileScene) {
			LocalFileScene sceneToLoad = (LocalFileScene) storage;
			String pathEndingWithDelimiter = sceneToLoad.directory;
			String delimiter = "/";
			// For example "/data/scenes" becomes "/data/scenes/"; every type but HYVE gets this
			// path, while HYVE gets the raw directory because it builds the path with File.
			if (!pathEndingWithDelimiter.endsWith(delimiter)) {
				pathEndingWithDelimiter += delimiter;
			}

			switch (type) {
			case HYVE: {
				importHyveFile(sceneToLoad.directory, sceneToLoad.filename);
				break;
			}
			case FBX: {
				importFBXFromLocalFile(pathEndingWithDelimiter, sceneToLoad.filename, type, importOptions);
				break;
			}
			case OBJ: // falls through
			case OBJ_ZIPPED:
				importObjFromLocalFile(pathEndingWithDelimiter, sceneToLoad.filename, type, importOptions);
				break;

			case PLY_POINTCLOUD:
				importPointCloudFromLocalFile(pathEndingWithDelimiter, sceneToLoad.filename, type, importOptions);
				break;

			case OGRE_ZIPPED:
				importOgreZip(pathEndingWithDelimiter, sceneToLoad.filename, importOptions);
				break;

			case DDS_SKY:
				importDDSSky(pathEndingWithDelimiter, sceneToLoad.filename, type, importOptions);
				break;

			default:
				break;
			}
		}
	}

	private void importDDSSky(String path, String filename, FileTypes type, String importOptions) {
		Session session = this.localhyve.currentSession();

		// Without a current session the import does nothing.
		if (session != null) {
			// remove other skys
			for (Sky sky : session.getAllSkys()) {
				session.remove(sky);
			}

			UUID testskyid = UUID.randomUUID();
			// The sky's owner is the local space id, whereas the other imports use the Hyve id.
			UUID localID = getLocalHyve().getLocalSpace().getId();
			Sky testSky = new Sky(testskyid, Sky.SourceType.DDS, localID, Asset.Type.Sky, path, filename, importOptions);

			try {
				session.add(testSky);
			} catch (ConcurrentAddException e) {
				e.printStackTrace();
			}
		}
	}

	private void importPointCloudFromLocalFile(String path, String filename, FileTypes type, String importOptions) {
		Session session = this.localhyve.currentSession();

		if (session != null) {

			Asset.Type assetType = null;
			switch (type) {
			case PLY_POINTCLOUD: {
				assetType = Asset.Type.PointCloud;
				break;
			}
			default: {
				break;
			}
			}
			if (assetType != null) {
				Asset asset = new Asset(UUID.randomUUID(), localhyve.getHyveId(), assetType, path, filename, importOptions);

				// VIEW_FRONT places the asset in front of the local Hyve's current view; other
				// placements keep the transformation the Asset starts with.
				switch (asset.getImportOptionsInstance().getPlacement()) {
				case VIEW_FRONT: {
					Transformation viewFrontTransformation = getLocalHyve().calculateViewFrontAssetPlacement();
					asset.setTransformation(viewFrontTransformation);
					break;
				}
				default: {
					break;
				}
				}

				try {
					session.add(asset);
				} catch (ConcurrentAddException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void importObjFromLocalFile(String path, String filename, FileTypes type, String importOptions) {
		Session session = this.localhyve.currentSession();
		if (session != null) {
			Asset.Type assetType = null;
			List<String> dependentFiles = null;
			switch (type) {
			case OBJ: {
				assetType = Asset.Type.OBJ;
				try {
					// Reads the OBJ file to collect the files it depends on; if reading fails the
					// asset is still added, only without that list.
					dependentFiles = ObjInformation.getDependentFiles(new File(path, filename));
				} catch (WFException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			case OBJ_ZIPPED: {
				// Zipped OBJ assets get no dependent-file list.
				assetType = Asset.Type.OBJ_ZIPPED;
				break;
			}
			default: {
				break;
			}
			}
			if (assetType != null) {
				Asset asset = new Asset(UUID.randomUUID(), localhyve.getHyveId(), assetType, path, filename, importOptions);
				if (dependentFiles != null) {
					asset.setDependentFiles(dependentFiles);
				}

				switch (asset.getImportOptionsInstance().getPlacement()) {
				case VIEW_FRONT: {
					Transformation viewFrontTransformation = getLocalHyve().calculateViewFrontAssetPlacement();
					asset.setTransformation(viewFrontTransformation);
					break;
				}
				default: {
					break;
				}
				}

				try {
					session.add(asset);
				} catch (ConcurrentAddException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void importFBXFromLocalFile(String path, String filename, FileTypes type, String importOptions) {
		Session session = this.localhyve.currentSession();

		if (session != null) {

			Asset.Type assetType = null;
			List<String> dependentFiles = null;
			switch (type) {
			case FBX: {
				assetType = Asset.Type.FBX;
				break;
			}
			default: {
				break;
			}
			}
			if (assetType != null) {
				Asset asset = new Asset(UUID.randomUUID(), localhyve.getHyveId(), assetType, path, filename, importOptions);

				switch (asset.getImportOptionsInstance().getPlacement()) {
				case VIEW_FRONT: {
					Transformation viewFrontTransformation = getLocalHyve().calculateViewFrontAssetPlacement();
					asset.setTransformation(viewFrontTransformation);
					break;
				}
				default: {
					break;
				}
				}

				try {
					session.add(asset);
				} catch (ConcurrentAddException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void importOgreZip(String path, String file, String importOptions) {
		Session session = this.localhyve.currentSession();

		if (session != null) {
			Asset asset = new Asset(UUID.randomUUID(), localhyve.getHyveId(), Asset.Type.OgreZip, path, file, importOptions);

			switch (asset.getImportOptionsInstance().getPlacement()) {
			case VIEW_FRONT: {
				Transformation viewFrontTransformation = getLocalHyve().calculateViewFrontAssetPlacement();
				asset.setTransformation(viewFrontTransformation);
				break;
			}
			default: {
				break;
			}
			}

			try {
				session.add(asset);
			} catch (ConcurrentAddException e) {
				e.printStackTrace();
			}

		}
	}

	private void importHyveFile(String directory, String fileName) {
		// Logs the request to standard output before loading.
		System.out.println("importHyveFile(directory='" + directory + "', filename='" + fileName + "')");

		try {
			Session session = this.localhyve.currentSession();
			if (session == null) {
				return;
			}

			String dirname = directory;
			File theDir = new File(dirname);

			String documentName = fileName;
			File file = new File(theDir, documentName);
			// A chosen directory is treated as a bundle: for directory "/x" and name "Scene.hyve"
			// the file read is "/x/Scene.hyve/Contents/Scene.hyve".
			if (file.isDirectory()) {
				System.out.println("... a directory has been chosen: " + file.getAbsolutePath());
				File actualHyveFile = new File(file, new File("Contents", documentName).getPath());
				System.out.println("... ... using the actual file now: " + actualHyveFile.getAbsolutePath());
				His3dSceneXMLDocument doc = new His3dSceneXMLDocument(actualHyveFile);
				doc.loadDocumentIntoSession(session);
			} else if (!isHyveFileInBundleFolder(file)) {
				His3dSceneXMLDocument doc = new His3dSceneXMLDocument(file);
				doc.loadDocumentIntoSession(session);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean isHyveFileInBundleFolder(File file) {
		return false;
	}

	public void setSynchronizeHyvePositions(boolean synchronize) {
		this.localhyve.setSynchronizeHyvePositions(synchronize);
	}

	public void setOrthogonalRenderingEnabled(boolean enabled) {
		this.localhyve.setOrthogonalRenderingEnabled(enabled);
	}

	/**
	 * Löscht alles in der aktuellen Session.
	 */
	public void eraseAll() {
		localhyve.eraseAllInSession();
		// Asks the JVM to reclaim the memory held by the erased content; the request may be
		// ignored.
		System.gc();
	}

	/**
	 * Konvenienzmethode für die UI zum Ermitteln des Anwendungsdatenverzeichnisses
	 * 
	 * @return Verzeichnis für Anwendungsdaten
	 */
	public File getApplicationFolder() {
		// The relative path "." resolves against the process's working directory.
		File f = new File(".");

		return f;
	}

	public File getHyveAssetFolder() {
		return hyveAssetFolder;
	}

	public void setHyveAssetFolder(File hyveAssetFolder) {
		this.hyveAssetFolder = hyveAssetFolder;
	}

}
