package com.quavelin.hyve3d.hyve;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.files.ImportOptions;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving, opening and importing files the way the File menu does it (HyveApplication.saveFile,
 * openFile, importFile), on an application wired like Nina wires it, below the window.
 */
@Timeout(60)
class HyveApplicationFilesTest {

	@TempDir
	File dir;

	@Test
	void savedSketchOpensWithItsStrokes() throws Exception {
		HyveApplication app = TestApplications.newApplication();
		Hyve hyve = app.getLocalHyve();
		DrawingArea area = hyve.createNewDrawingAreaAndAddToSession();
		area.setTransformation(new Transformation(new Vector3f(1, 2, -3), new Quaternion().fromAngles(0.3f, 0.5f, 0)));
		Hyve.DrawingAreaStrokeCreationAdapter sketcher = hyve.new DrawingAreaStrokeCreationAdapter(area, hyve.currentSession());
		for (int s = 0; s < 2; s++) {
			UUID id = UUID.randomUUID();
			sketcher.create(id);
			for (int p = 0; p < 5; p++) {
				sketcher.feed(id, 0.1f * p - s, 0.05f * p * p);
			}
			sketcher.finish(id);
		}
		Map<UUID, Stroke> drawn = strokesOf(hyve.currentSession());
		assertEquals(2, drawn.size());

		app.saveFile(scene("sketch.hyve"));
		HyveApplication reopened = TestApplications.newApplication();
		reopened.openFile(scene("sketch.hyve"), FileTypes.HYVE);

		Map<UUID, Stroke> loaded = strokesOf(reopened.getLocalHyve().currentSession());
		assertEquals(drawn.keySet(), loaded.keySet());
		for (UUID id : drawn.keySet()) {
			List<Stroke3DPoint> before = drawn.get(id).getPointsInSceneCoordinates();
			List<Stroke3DPoint> after = loaded.get(id).getPointsInSceneCoordinates();
			assertEquals(5, after.size());
			for (int i = 0; i < before.size(); i++) {
				assertTrue(before.get(i).position.distance(after.get(i).position) < 1e-3f,
						before.get(i).position + " came back as " + after.get(i).position);
			}
			assertEquals(drawn.get(id).getColor(), loaded.get(id).getColor());
			assertEquals(drawn.get(id).getStyle(), loaded.get(id).getStyle());
		}
	}

	@Test
	void strokeWithBrokenCoordinatesIsLeftOutWhenOpening() throws Exception {
		HyveApplication app = TestApplications.newApplication();
		Hyve hyve = app.getLocalHyve();
		DrawingArea area = hyve.createNewDrawingAreaAndAddToSession();
		Hyve.DrawingAreaStrokeCreationAdapter sketcher = hyve.new DrawingAreaStrokeCreationAdapter(area, hyve.currentSession());
		UUID good = UUID.randomUUID();
		sketcher.create(good);
		sketcher.feed(good, 0.1f, 0.1f);
		sketcher.feed(good, 0.2f, 0.3f);
		sketcher.finish(good);
		UUID broken = UUID.randomUUID();
		sketcher.create(broken);
		sketcher.feed(broken, 0.1f, 0.1f);
		sketcher.feed(broken, 2e9f, 0.3f);
		sketcher.finish(broken);

		app.saveFile(scene("broken.hyve"));
		HyveApplication reopened = TestApplications.newApplication();
		reopened.openFile(scene("broken.hyve"), FileTypes.HYVE);

		assertEquals(Arrays.asList(good), List.copyOf(strokesOf(reopened.getLocalHyve().currentSession()).keySet()));
	}

	@Test
	void importedObjNamesItsTexturesAndTravelsInTheSavedBundle() throws Exception {
		File models = new File(dir, "models");
		models.mkdirs();
		write(new File(models, "chair.obj"), "# chair\nmtllib chair.mtl\nv 0 0 0\nv 1 0 0\nv 0 1 0\nusemtl wood\nf 1 2 3\n");
		write(new File(models, "chair.mtl"), "newmtl wood\nKd 0.8 0.6 0.4\nmap_Kd wood.png\nmap_Ks -s 1 1 1 shine.png\n"
				+ "\nnewmtl metal\nmap_Ka metal.png\nmap_d metal_alpha.png\n");
		for (String texture : new String[] { "wood.png", "shine.png", "metal.png", "metal_alpha.png" }) {
			write(new File(models, texture), texture);
		}

		HyveApplication app = TestApplications.newApplication();
		LocalFileScene obj = new LocalFileScene();
		obj.directory = models.getPath();
		obj.filename = "chair.obj";
		app.importFile(obj, FileTypes.OBJ, ImportOptions.createDefaultOptions().toImportOptionsString());

		Asset imported = app.getLocalHyve().currentSession().getAllAssets().iterator().next();
		assertEquals(Asset.Type.OBJ, imported.getType());
		Map<String, String> dependencies = filesOf(imported);
		assertEquals(Map.of("chair.mtl", Files.readString(new File(models, "chair.mtl").toPath()), "wood.png", "wood.png",
				"shine.png", "shine.png", "metal.png", "metal.png", "metal_alpha.png", "metal_alpha.png"), dependencies);

		// A session with assets is saved as a bundle folder: name.hyve/Contents/name.hyve with
		// the asset's files next to it; opening the folder reads the file inside.
		app.saveFile(scene("room.hyve"));
		File contents = new File(dir, "room.hyve/Contents");
		assertTrue(new File(contents, "room.hyve").isFile());
		HyveApplication reopened = TestApplications.newApplication();
		reopened.openFile(scene("room.hyve"), FileTypes.HYVE);

		Asset loaded = reopened.getLocalHyve().currentSession().getAllAssets().iterator().next();
		assertEquals(imported.getId(), loaded.getId());
		assertTrue(new File(loaded.getPath(), "chair.obj").isFile());
		assertTrue(new File(loaded.getPath()).getCanonicalPath().startsWith(contents.getCanonicalPath()));
		assertArrayEquals(imported.getFileContent(), loaded.getFileContent());
		assertTrue(filesOf(loaded).entrySet().containsAll(dependencies.entrySet()), filesOf(loaded).toString());
	}

	@Test
	void bundleWithAnObjAndAnFbxOpensWithBoth() throws Exception {
		write(new File(dir, "chair.obj"), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
		write(new File(dir, "robot.fbx"), "Kaydara FBX Binary");
		HyveApplication app = TestApplications.newApplication();
		app.importFile(scene("chair.obj"), FileTypes.OBJ, ImportOptions.createDefaultOptions().toImportOptionsString());
		app.importFile(scene("robot.fbx"), FileTypes.FBX, ImportOptions.createDefaultOptions().toImportOptionsString());

		app.saveFile(scene("room.hyve"));
		HyveApplication reopened = TestApplications.newApplication();
		reopened.openFile(scene("room.hyve"), FileTypes.HYVE);

		Map<Asset.Type, String> loaded = new HashMap<>();
		for (Asset asset : reopened.getLocalHyve().currentSession().getAllAssets()) {
			loaded.put(asset.getType(), Files.readString(new File(asset.getPath(), asset.getFile()).toPath()));
		}
		assertEquals(Map.of(Asset.Type.OBJ, "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n", Asset.Type.FBX, "Kaydara FBX Binary"), loaded);
	}

	/** Saving again under the bundle's name, also from a session opened from that bundle. */
	@Test
	void bundleSavedAgainUnderItsNameKeepsTheAssetFiles() throws Exception {
		write(new File(dir, "house.zip"), "zipped house");
		HyveApplication app = TestApplications.newApplication();
		app.importFile(scene("house.zip"), FileTypes.OGRE_ZIPPED, ImportOptions.createDefaultOptions().toImportOptionsString());
		app.saveFile(scene("room.hyve"));
		app.saveFile(scene("room.hyve"));
		HyveApplication reopened = TestApplications.newApplication();
		reopened.openFile(scene("room.hyve"), FileTypes.HYVE);
		reopened.saveFile(scene("room.hyve"));

		HyveApplication third = TestApplications.newApplication();
		third.openFile(scene("room.hyve"), FileTypes.HYVE);
		Asset loaded = third.getLocalHyve().currentSession().getAllAssets().iterator().next();
		assertEquals("zipped house", Files.readString(new File(loaded.getPath(), loaded.getFile()).toPath()));
	}

	private LocalFileScene scene(String filename) {
		LocalFileScene scene = new LocalFileScene();
		scene.directory = dir.getPath();
		scene.filename = filename;
		return scene;
	}

	private static Map<UUID, Stroke> strokesOf(Session session) {
		Map<UUID, Stroke> strokes = new HashMap<>();
		for (Stroke s : session.getAllStrokes()) {
			strokes.put(s.getId(), s);
		}
		return strokes;
	}

	/** The dependent files an asset carries to other hyves, by name, with their contents. */
	private static Map<String, String> filesOf(Asset asset) {
		Map<String, String> files = new HashMap<>();
		String[] names = asset.getMultipleFileList();
		for (int i = 0; i < names.length; i++) {
			files.put(names[i], asset.getMultipleFileContent(i) == null ? null : new String(asset.getMultipleFileContent(i)));
		}
		return files;
	}

	private static void write(File f, String text) throws Exception {
		Files.writeString(f.toPath(), text);
	}
}
