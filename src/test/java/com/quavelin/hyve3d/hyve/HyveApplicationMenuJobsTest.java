package com.quavelin.hyve3d.hyve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme3.asset.AssetLocator;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;
import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.Sky;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.rendering.ErrorVisualizer;
import com.quavelin.hyve3d.rendering.Jme3HyveSceneManager;
import com.quavelin.ihyve3d.nina.HyveApplicationImportProcess;
import com.quavelin.ihyve3d.nina.Jme3ApplicationWindow;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Nina's File, Edit and Sky menu jobs through the HyveApplication calls its menu items make,
 * below the window, and the window's error message. (Saving and opening strokes and OBJ/PLY
 * imports are tested elsewhere.)
 */
@Timeout(60)
class HyveApplicationMenuJobsTest {

	@TempDir
	File dir;

	@Test
	void sketchesExportToStlAndDxfWithOnePartPerStroke() throws Exception {
		HyveApplication app = TestApplications.newApplication();
		Stroke a = addStroke(app, new Vector3f(0, 1, 2));
		Stroke b = addStroke(app, new Vector3f(3, 2, -1));

		app.saveFile(scene("sketch.stl"));
		app.saveFile(scene("sketch.dxf"));

		String stl = Files.readString(new File(dir, "sketch.stl").toPath());
		assertTrue(stl.contains("solid " + a.getId()) && stl.contains("solid " + b.getId()), stl);
		assertTrue(stl.contains("endsolid " + a.getId()) && stl.contains("endsolid " + b.getId()), stl);
		assertEquals(2, count(stl, "solid"));
		assertEquals(2, count(stl, "endsolid"));
		assertTrue(count(stl, "facet normal") > 0);
		String dxf = Files.readString(new File(dir, "sketch.dxf").toPath());
		assertEquals(2, count(dxf, "POLYLINE"));
		assertEquals(2 * 3, count(dxf, "VERTEX"));

		// a single tap is left out of the STL instead of ending the export
		Stroke tap = new Stroke(UUID.randomUUID(), new Ink(ColorRGBA.Cyan, Ink.Style.FACE, 10f),
				new Transformation(new Vector3f(5, 0, 0), new Quaternion(), new Vector3f(1, 1, 1)));
		tap.addStrokePoint(new StrokePoint(new Vector2f(0, 0)));
		app.getLocalHyve().currentSession().add(tap);
		app.saveFile(scene("tapped.stl"));
		assertEquals(2, count(Files.readString(new File(dir, "tapped.stl").toPath()), "endsolid"));
	}

	@Test
	void eraseAllEmptiesTheSession() throws Exception {
		HyveApplication app = TestApplications.newApplication();
		addStroke(app, new Vector3f(0, 1, 2));
		app.importFile(existing("model.zip"), FileTypes.OBJ_ZIPPED, ImportOptions.createDefaultOptions().toImportOptionsString());

		app.eraseAll();

		Session session = app.getLocalHyve().currentSession();
		assertTrue(session.getAllStrokes().isEmpty());
		assertTrue(session.getAllAssets().isEmpty());
	}

	/** What ImportOptionsWindow writes into the options reaches the asset in the session. */
	@Test
	void importProcessHandsTheChosenOptionsToTheAsset() throws Exception {
		HyveApplication app = TestApplications.newApplication();
		ImportOptions options = ImportOptions.createDefaultOptions();
		options.setScaleFactor(2.5f);
		Quaternion rotation = new Quaternion(new float[] { -90 * (float) Math.PI / 180f, 0, 0 });
		options.setRotation(rotation);
		options.setIsSelectable(true);
		options.setBackfaceCulling(true);
		options.setPlacement(ImportOptions.Placement.ZERO_POSITION);

		new HyveApplicationImportProcess(app, existing("house.zip"), FileTypes.OBJ_ZIPPED, options).run();

		Asset asset = app.getLocalHyve().currentSession().getAllAssets().iterator().next();
		ImportOptions used = asset.getImportOptionsInstance();
		assertEquals(2.5f, used.getScaleFactor(), 1e-6f);
		assertTrue(rotation.isSimilar(used.getRotation(), 1e-5f), String.valueOf(used.getRotation()));
		assertTrue(asset.getIsSelectable());
		assertTrue(used.getBackfaceCulling());
		assertEquals(new Transformation(), asset.getTransformation());
	}

	/** The scene manager opens an archive at path + file, as it does right after the import. */
	@Test
	void archiveOfAnOpenedBundleIsFoundAtPathPlusFile() throws Exception {
		File models = new File(dir, "models");
		models.mkdirs();
		Files.write(new File(models, "house.zip").toPath(), new byte[] { 'P', 'K', 5, 6 });
		HyveApplication app = TestApplications.newApplication();
		LocalFileScene zip = new LocalFileScene();
		zip.directory = models.getPath();
		zip.filename = "house.zip";
		app.importFile(zip, FileTypes.OBJ_ZIPPED, ImportOptions.createDefaultOptions().toImportOptionsString());
		Asset imported = app.getLocalHyve().currentSession().getAllAssets().iterator().next();
		assertTrue(new File(imported.getPath() + imported.getFile()).isFile());

		app.saveFile(scene("street.hyve"));
		HyveApplication reopened = TestApplications.newApplication();
		reopened.openFile(scene("street.hyve"), FileTypes.HYVE);

		Asset loaded = reopened.getLocalHyve().currentSession().getAllAssets().iterator().next();
		assertTrue(new File(loaded.getPath() + loaded.getFile()).isFile(), loaded.getPath() + loaded.getFile());
	}

	/** An Ogre scene zip imported as the menu does it loads as the scene manager loads the asset. */
	@Test
	void ogreZipImportGivesAnAssetTheSceneManagerLoads() throws Exception {
		File zip = new File(dir, "quad.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("quad.scene"));
			out.write(("<scene formatVersion=\"1.0.0\"><nodes><node name=\"n\"><position x=\"0\" y=\"0\" z=\"0\"/>"
					+ "<entity name=\"q\" meshFile=\"q.mesh\"/></node></nodes></scene>").getBytes());
			out.putNextEntry(new ZipEntry("q.mesh.xml"));
			out.write(("<mesh><submeshes><submesh material=\"m\" usesharedvertices=\"false\"><faces count=\"1\">"
					+ "<face v1=\"0\" v2=\"1\" v3=\"2\"/></faces><geometry vertexcount=\"3\"><vertexbuffer positions=\"true\">"
					+ "<vertex><position x=\"0\" y=\"0\" z=\"0\"/></vertex><vertex><position x=\"1\" y=\"0\" z=\"0\"/></vertex>"
					+ "<vertex><position x=\"0\" y=\"1\" z=\"0\"/></vertex></vertexbuffer></geometry></submesh></submeshes></mesh>").getBytes());
		}
		HyveApplication app = TestApplications.newApplication();
		app.importFile(scene("quad.zip"), FileTypes.OGRE_ZIPPED, ImportOptions.createDefaultOptions().toImportOptionsString());

		Asset asset = app.getLocalHyve().currentSession().getAllAssets().iterator().next();
		assertEquals(Asset.Type.OgreZip, asset.getType());
		List<Exception> errors = new ArrayList<>();
		Jme3HyveSceneManager sceneManager = new Jme3HyveSceneManager(new DesktopAssetManager(true), null, reporter(errors), dir.getPath());
		Spatial loaded = sceneManager.loadOgreZipReturnFuture(asset.getPath(), asset.getFile()).get();
		assertTrue(errors.isEmpty(), errors.toString());
		assertEquals(1, loaded.getTriangleCount());
	}

	@Test
	void skyFileReplacesTheSkyAndRemoveTakesItAway() throws Exception {
		HyveApplication app = TestApplications.newApplication();
		app.importFile(existing("dawn.dds"), FileTypes.DDS_SKY, ImportOptions.createDefaultOptions().toImportOptionsString());
		app.importFile(existing("night.dds"), FileTypes.DDS_SKY, ImportOptions.createDefaultOptions().toImportOptionsString());

		Session session = app.getLocalHyve().currentSession();
		assertEquals(1, session.getAllSkys().size());
		Sky sky = session.getAllSkys().iterator().next();
		assertEquals("night.dds", sky.getFile());

		app.getLocalHyve().clearSkyInCurrentSession();
		assertTrue(session.getAllSkys().isEmpty());
	}

	@Test
	void sketchLogRecordsNewStrokesWhileEnabled() throws Exception {
		HyveApplication app = TestApplications.newApplication();
		File logs = new File(dir, "Hyve3DSketchLog");
		app.enableSessionLogging(logs);
		assertTrue(app.isSessionLogEnabled());
		Stroke drawn = addStroke(app, new Vector3f(0, 1, 2));
		app.disableSessionLogging();
		assertFalse(app.isSessionLogEnabled());
		drawn.addStrokePoint(new StrokePoint(new Vector2f(2, 2)));
		addStroke(app, new Vector3f(1, 1, 2));

		File log = new File(logs, "Hyve3DSession-" + app.getLocalSessionId() + ".log");
		String text = Files.readString(log.toPath());
		assertEquals(1, count(text, "ADD Stroke"), text);
		assertTrue(text.contains("ADD Stroke " + drawn.getId()), text);
	}

	@Test
	void backgroundGeometryTogglesAndNamesTheNextAction() throws Exception {
		HyveApplication app = TestApplications.newApplication();
		assertEquals("hide Cube forest", app.toggleBackGround("Cube forest"));
		assertTrue(app.getLocalHyve().currentSession().getBackGround().getElements().contains("Cubes"));
		assertEquals("show Cube forest", app.toggleBackGround("Cube forest"));
		assertTrue(app.getLocalHyve().currentSession().getBackGround().getElements().isEmpty());
	}

	/**
	 * The placeholders of hyveassets/, zipped into the installed program's folder as README says,
	 * show and hide; one not there yet is reported, and the other and later loads work all the same.
	 */
	@Test
	void backgroundPlaceholdersShowAndHideAndAMissingOneIsReported() throws Exception {
		List<Exception> errors = new ArrayList<>();
		String folder = "/Applications/Quavelin/Hyve-3D.app/Contents/app/hyveassets";
		DesktopAssetManager installed = new DesktopAssetManager(true) {
			@Override
			public void registerLocator(String rootPath, Class<? extends AssetLocator> locatorClass) {
				super.registerLocator(rootPath.replace(folder, dir.getPath()), locatorClass);
			}

			@Override
			public void unregisterLocator(String rootPath, Class<? extends AssetLocator> locatorClass) {
				super.unregisterLocator(rootPath.replace(folder, dir.getPath()), locatorClass);
			}
		};
		Jme3HyveSceneManager sceneManager = new Jme3HyveSceneManager(installed, null, reporter(errors), dir.getPath());
		int children = sceneManager.getSceneNode().getQuantity();
		zipPlaceholder("testfieldcolored");
		sceneManager.setBackGrounds(Set.of("Cubes", "Test"));
		assertEquals(1, errors.size(), errors.toString());
		assertEquals(children + 1, sceneManager.getSceneNode().getQuantity());

		zipPlaceholder("cubes1000");
		sceneManager.setBackGrounds(Set.of("Cubes", "Test"));
		assertEquals(children + 2, sceneManager.getSceneNode().getQuantity());
		sceneManager.setBackGrounds(Set.of());
		assertEquals(children, sceneManager.getSceneNode().getQuantity());
		assertEquals(1, errors.size(), errors.toString());
	}

	/** Nina's error message, e.g. of a background shown from the render thread, lets its caller go on. */
	@Test
	void errorMessageOfTheWindowShowsWithoutHoldingTheCaller() throws Exception {
		Jme3ApplicationWindow window = new Jme3ApplicationWindow("Hyve3D", false, 400, null, null, null, null, null,
				TestApplications.newApplication(), 256, new HashMap<>(), Set.of(), () -> { });
		try {
			assertTimeoutPreemptively(Duration.ofSeconds(5),
					() -> window.getErrorVisualizer().showReasonOfException(new Exception("cubes1000.zip is missing")));
			JOptionPane message = null;
			while (message == null) {
				Thread.sleep(20);
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						message = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					}
				}
			}
			assertEquals("java.lang.Exception: cubes1000.zip is missing", message.getMessage());
		} finally {
			SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		}
	}


	/** A three-point stroke added to the session, as Nina's debug stroke is. */
	private static Stroke addStroke(HyveApplication app, Vector3f position) throws Exception {
		Stroke s = new Stroke(UUID.randomUUID(), new Ink(ColorRGBA.Cyan, Ink.Style.FACE, 10f),
				new Transformation(position, new Quaternion(), new Vector3f(1, 1, 1)));
		for (int i = 0; i < 3; i++) {
			s.addStrokePoint(new StrokePoint(new Vector2f(0.5f * i, 0.1f * i * i)));
		}
		app.getLocalHyve().currentSession().add(s);
		return s;
	}

	private static ErrorVisualizer reporter(List<Exception> errors) {
		return new ErrorVisualizer() {
			public void showReasonOfException(Exception e) { errors.add(e); }
			public void showReasonOfExceptionWithoutExceptionName(Exception e) { errors.add(e); }
		};
	}

	/** The placeholder's scene from hyveassets/, zipped into the test's folder. */
	private void zipPlaceholder(String name) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, name + ".zip")))) {
			out.putNextEntry(new ZipEntry(name + ".scene"));
			out.write(Files.readAllBytes(new File("hyveassets", name + ".scene").toPath()));
		}
	}

	private LocalFileScene scene(String filename) {
		LocalFileScene scene = new LocalFileScene();
		scene.directory = dir.getPath();
		scene.filename = filename;
		return scene;
	}

	/** A scene naming a small file that exists, as a file chosen in the dialog does. */
	private LocalFileScene existing(String filename) throws Exception {
		Files.write(new File(dir, filename).toPath(), new byte[] { 1, 2, 3 });
		return scene(filename);
	}

	private static int count(String text, String word) {
		int n = 0;
		Matcher m = Pattern.compile("(?m)^\\s*" + Pattern.quote(word)).matcher(text);
		while (m.find()) {
			n++;
		}
		return n;
	}
}
