/*
 * Converts an Asset to and from the JSON record that a saved hyve file keeps for it, and collects
 * the files the asset needs on disk. For saving, AssetToData wraps an asset. The first call to
 * toAssetJsonString, getDependentFiles or hasDependentFiles runs a one-time analysis that fills
 * the shared json object and the dependencies set. copyDependendFilesAndReLink then copies those
 * files into a folder named after the asset id and writes path and file into json, so it must run
 * before toAssetJsonString for the record to carry them. For loading, fromAssetJsonString parses a
 * record, checks that every referenced file stays inside the hyve file's directory, and builds an
 * Asset or a Sky.
 */
package com.quavelin.hyve3d.files;

import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.Sky;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetData {
	private static final String KEY_TYPE = "assettype";
	private static final String KEY_PATH = "path";
	private static final String KEY_FILE = "file";
	private static final String KEY_ORIGINAL_PATH = "originalpath";
	private static final String KEY_ORIGINAL_FILE = "originalfile";
	private static final String KEY_DEPENDENT_FILES = "dependentfiles";
	private static final String KEY_IMPORTOPTIONS = "importoptions";
	private static final String KEY_TRANSFORMATION = "transformation";
	private static final String KEY_ASSET_ORIGIN_HYVE_UUID = "originehyveuuid";
	private static final String KEY_ASSET_UUID = "assetuuid";

	/**
	 * Filled only by the analysis with files resolved against the asset's path: the main file,
	 * plus for OBJ each file that ObjInformation lists. Being a set, it collapses repeated
	 * entries.
	 */
	private Set<File> dependencies = new HashSet<File>();

	private Asset asset;

	/**
	 * Guards the lazy analysis. Once true, json and dependencies are not rebuilt, so later changes
	 * to the asset's type, path or options are not picked up.
	 */
	private boolean analyzed = false;
	/**
	 * Replaced by the analysis, then amended by copyDependendFilesAndReLink (path and file) and by
	 * toAssetJsonString (the selectable flag).
	 */
	private JSONObject json = new JSONObject();

	private AssetData() {
		// Default constructor used by factory method
	}

	public static AssetData AssetToData(Asset asset) {
		AssetData ad = new AssetData();
		ad.asset = asset;
		return ad;
	}

	/**
	 * Wraps the checked JSONException so the lazy callers need no throws clause.
	 */
	private void analyze() {
		try {
			doTheActualAnalyze();
		} catch (JSONException e) {
			throw new IllegalStateException("analyze failed", e);
		}
	}

	public static AssetData fromAssetJsonString(String json, File directoryOfHyveFile) {
		try {
			return parseJson(json, directoryOfHyveFile);
		} catch (JSONException e) {
			throw new IllegalStateException("parseJson failed", e);
		}
	}

	/**
	 * The type, path, file, importoptions, both uuid keys and transformation are required, and a
	 * missing one throws JSONException. dependentfiles is optional. An unknown type name or a
	 * malformed uuid throws IllegalArgumentException, which fromAssetJsonString does not wrap.
	 */
	private static AssetData parseJson(String jsonString, File directoryOfHyveFile) throws JSONException {
		AssetData ad = new AssetData();

		JSONObject json = new JSONObject(jsonString);

		Asset.Type type = Asset.Type.valueOf(json.getString(KEY_TYPE));
		String path = json.getString(KEY_PATH);
		String file = json.getString(KEY_FILE);
		String dir = directoryOfHyveFile.getAbsolutePath();
		if (!dir.endsWith("/")) {
			dir = dir + "/";
		}
		// The path ends with a slash like the paths HyveApplication.importFile hands on, since the
		// scene manager joins path + file for archives ("<uuid>/" + "house.zip").
		String completepath = dir + path + "/";

		// Example: with path "../other" the canonical target climbs above the hyve directory,
		// fails the prefix check, and the whole record is rejected.
		if (!isInsideDirectory(directoryOfHyveFile, new File(completepath, file))) {
			throw new JSONException("asset file lies outside of the hyve file directory: " + path + ", " + file);
		}

		String importOptions = json.getString(KEY_IMPORTOPTIONS);

		UUID originhyveId = UUID.fromString(json.getString(KEY_ASSET_ORIGIN_HYVE_UUID));
		UUID assetId = UUID.fromString(json.getString(KEY_ASSET_UUID));

		// dependent files:
		JSONArray df = json.optJSONArray(KEY_DEPENDENT_FILES);
		List<String> dfl = new ArrayList<String>();
		if (df != null)
			for (int index = 0; index < df.length(); index++) {
				String dependentName = df.getString(index);
				if (!isInsideDirectory(directoryOfHyveFile, new File(completepath, dependentName))) {
					throw new JSONException("dependent file lies outside of the hyve file directory: " + dependentName);
				}
				dfl.add(dependentName);
			}

		Asset loadedAsset = null;

		// Only Sky gets its own class, with a DDS source; every other type becomes a plain Asset.
		switch (type) {
		case Sky:
			loadedAsset = new Sky(assetId, Sky.SourceType.DDS, originhyveId, type, completepath, file, importOptions);
			break;
		default:
			loadedAsset = new Asset(assetId, originhyveId, type, completepath, file, importOptions);
			break;
		}

		// Names are kept exactly as stored, relative to completepath.
		loadedAsset.setDependentFiles(dfl);
		loadedAsset.setTransformation(fromJsonObject(json.getJSONObject(KEY_TRANSFORMATION)));

		ad.asset = loadedAsset;
		return ad;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. An IOException during resolution
	 * counts as outside.
	 */
	private static boolean isInsideDirectory(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// The trailing separator stops sibling folders from matching. With base /d/hyve, the
			// target /d/hyve2/x starts with "/d/hyve" but not with "/d/hyve/".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void doTheActualAnalyze() throws JSONException {
		if (asset == null)
			throw new IllegalStateException("no asset is set");

		json = new JSONObject();

		json.put(KEY_TYPE, asset.getType().toString());
		json.put(KEY_ASSET_UUID, asset.getId().toString());
		json.put(KEY_ASSET_ORIGIN_HYVE_UUID, asset.getOriginHyveID().toString());

		String importOptions = asset.getImportOptions();
		json.put(KEY_IMPORTOPTIONS, importOptions);

		json.put(KEY_TRANSFORMATION, toJsonObject(asset.getTransformation()));

		// OBJ also collects the material and texture files it references. The other listed types
		// carry a single file.
		switch (asset.getType()) {
		case OBJ:
			String p = asset.getPath();
			String f = asset.getFile();

			json.put(KEY_ORIGINAL_PATH, p);
			json.put(KEY_ORIGINAL_FILE, f);

			File objFile = new File(asset.getPath(), asset.getFile());
			dependencies.add(objFile);
			// If the lookup fails, the error is only printed: dependencies keep just the OBJ file
			// and json gets no dependentfiles key.
			try {
				List<String> files = ObjInformation.getDependentFiles(objFile);
				String s = "----------------------------------------------------\n";
				s += ">> dependent files for " + objFile.getAbsolutePath() + "\n";
				s += "----- " + files.size() + " --------------------\n";
				for (String df : files) {
					File dependentFile = new File(asset.getPath(), df);
					dependencies.add(dependentFile);
					s += "   " + dependentFile.getAbsolutePath() + "\n";
				}
				// Stores the names as returned, relative to the asset path, while dependencies
				// holds the resolved files.
				json.put(KEY_DEPENDENT_FILES, files);
				System.out.println(s);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case Sky:
		case OBJ_ZIPPED:
		case PointCloud:
		case OgreZip:
		case FBX:
			String p2 = asset.getPath();
			String f2 = asset.getFile();
			json.put(KEY_ORIGINAL_PATH, p2);
			json.put(KEY_ORIGINAL_FILE, f2);

			dependencies.add(new File(asset.getPath(), asset.getFile()));

			break;

		// Every type is listed above; a type added later aborts the analysis here, and analyzed
		// stays false.
		default:
			throw new IllegalStateException("asset type unhandled");
		}

		analyzed = true;
	}

	/**
	 * Layout: pos and scale as [x, y, z], rot as [x, y, z, w]; fromJsonObject reads the same order
	 * back.
	 */
	private static JSONObject toJsonObject(Transformation transformation) throws JSONException {
		JSONObject jt = new JSONObject();
		Vector3f pos = transformation.getPosition();
		jt.put("pos", new JSONArray(new float[] { pos.x, pos.y, pos.z }));
		Vector3f scale = transformation.getScale();
		jt.put("scale", new JSONArray(new float[] { scale.x, scale.y, scale.z }));
		Quaternion q = transformation.getRotation();
		jt.put("rot", new JSONArray(new float[] { q.getX(), q.getY(), q.getZ(), q.getW() }));
		return jt;
	}

	/**
	 * Each value goes through String.valueOf before parsing, so a JSON integer 2, a double 2.0 or
	 * a string "2" all give 2.0f. Non-numeric text throws NumberFormatException.
	 */
	private static Transformation fromJsonObject(JSONObject jt) throws JSONException {
		Vector3f pos = new Vector3f();
		Vector3f scale = new Vector3f();
		Quaternion rot = new Quaternion();

		JSONArray posArray = jt.getJSONArray("pos");
		pos.x = Float.parseFloat(String.valueOf(posArray.get(0)));
		pos.y = Float.parseFloat(String.valueOf(posArray.get(1)));
		pos.z = Float.parseFloat(String.valueOf(posArray.get(2)));

		JSONArray scaleArray = jt.getJSONArray("scale");
		scale.x = Float.parseFloat(String.valueOf(scaleArray.get(0)));
		scale.y = Float.parseFloat(String.valueOf(scaleArray.get(1)));
		scale.z = Float.parseFloat(String.valueOf(scaleArray.get(2)));

		JSONArray rotArray = jt.getJSONArray("rot");
		rot.set(Float.parseFloat(String.valueOf(rotArray.get(0))), // x
				Float.parseFloat(String.valueOf(rotArray.get(1))), // y
				Float.parseFloat(String.valueOf(rotArray.get(2))), // z
				Float.parseFloat(String.valueOf(rotArray.get(3)))); // w

		Transformation t = new Transformation(pos, rot, scale);

		return t;
	}

	/**
	 * Runs the analysis and mutates the wrapped asset.
	 */
	public static Asset DataToAsset(AssetData assetData) {

		// After a successful analysis the set holds at least the main file, so for every handled
		// type the asset's list is replaced. For example, /d/house.obj with house.mtl gives
		// ["house.obj", "house.mtl"] in set order.
		if (assetData.hasDependentFiles()) {
			ArrayList<String> dfl = new ArrayList<String>();
			for (File df : assetData.getDependentFiles()) {
				dfl.add(df.getName());
			}
			assetData.asset.setDependentFiles(dfl);
		}
		return assetData.asset;
	}

	public String toAssetJsonString() {
		if (!analyzed)
			analyze();
		try {
			// importoptions:
			String importOptions = json.getString(KEY_IMPORTOPTIONS);
			JSONObject iO = new JSONObject(importOptions);

			iO.put("selectable", this.asset.getIsSelectable());
			json.put(KEY_IMPORTOPTIONS, iO.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public Set<File> getDependentFiles() {
		if (!analyzed)
			analyze();

		return Collections.unmodifiableSet(dependencies);
	}

	public boolean hasDependentFiles() {
		if (!analyzed)
			analyze();
		return !dependencies.isEmpty();
	}

	/**
	 * Returns the asset folder name, which parseJson later joins with the hyve file's directory.
	 */
	public String copyDependendFilesAndReLink(File hyveFileSaveFolder) throws IOException, JSONException {
		String assetFolderName = asset.getId().toString();

		File assetFolder = new File(hyveFileSaveFolder.getAbsolutePath(), assetFolderName);

		List<String> errors = new ArrayList<String>();

		for (File source : getDependentFiles()) {
			// Each file lands directly in the asset folder under its bare name. A missing source
			// is recorded and skipped, while other IOExceptions abort the copy.
			File destination = new File(assetFolder.getAbsolutePath(), source.getName());
			try {
				HyveFileUtilities.copyFile(source, destination);
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
				errors.add(fnfe.getLocalizedMessage());
			}
		}

		// Relinks the record to the copied files: path becomes the id folder, relative to the save
		// folder.
		json.put(KEY_PATH, asset.getId().toString());
		json.put(KEY_FILE, asset.getFile());

		return assetFolderName;
	}

}
