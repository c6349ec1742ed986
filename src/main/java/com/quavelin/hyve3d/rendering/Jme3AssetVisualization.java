/*
 * Shows an Asset in a jME3 scene. The constructor queues build(), which first writes the asset's
 * embedded content to a per-asset temp folder when the file is missing, then starts an
 * asynchronous load by asset type and queues a Check that polls the resulting Future. When the
 * load completes, Check puts the loaded spatial under an import-transform node carrying the import
 * scale and rotation, records its bounding box, applies face culling and the asset transformation
 * to the root node, and reports progress. propertyChange turns asset changes to transformation,
 * bounding box and selection into queued scene updates, and destroy releases the loaded content.
 */
package com.quavelin.hyve3d.rendering;

import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.valueobjects.BoundingBoxInformation;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.files.ImportOptions;
import com.jme3.asset.AssetManager;
import com.jme3.bounding.BoundingBox;
import com.jme3.bounding.BoundingVolume;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.SceneGraphVisitor;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.LodControl;
import com.jme3.scene.debug.WireBox;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import jme3tools.optimize.LodGenerator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class Jme3AssetVisualization extends Jme3HyveDataVisualization {

	private Asset asset;
	private ImportOptions importOptions;
	private Jme3HyveSceneManager sceneManager;
	private Geometry boundingGeo;
	/**
	 * Child of the root node that holds the import scale and rotation, the loaded spatial and the
	 * bounding wire box; the asset's own transformation goes on the root node above it.
	 */
	private Node importTrfNode;
	/**
	 * Static, so it is shared by every instance and created only by the first constructor that
	 * finds it null.
	 */
	private static Material bboxMaterial;
	
	public Jme3AssetVisualization(AssetManager assetManager, Jme3HyveSceneManager sceneManager, Jme3SessionVisualizer.Updater updater, Asset asset, ProgressVisualizer pv) {
		super(assetManager, asset, updater, pv);
		importTrfNode = new Node("importTransform");
		this.sceneManager = sceneManager;
		this.asset = asset;
		if (bboxMaterial == null) {
			bboxMaterial = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			bboxMaterial.setColor("Color", ColorRGBA.Magenta);
		}
		importOptions = asset.getImportOptionsInstance();
		// build() is queued here rather than called directly from the constructor.
		addTodo(new Runnable() {
			@Override
			public void run() {
				build();
			}
		});
	}
		
	/**
	 * execution helper
	 *
	 */
	private class Check implements Runnable {
		private int checkNum = 0;
		/**
		 * Start time of the first poll, passed unchanged to every follow-up Check so getDuration
		 * measures the whole load.
		 */
		private long startmillisCheckZero;
		private Future<Spatial> future;
		public Check(Future<Spatial> f, int check, long starttime) {
			super();
			this.startmillisCheckZero = starttime;
			this.future = f;
			this.checkNum = check;
		}
		public Check(Future<Spatial> f) {
			this(f, 0, System.currentTimeMillis());
		}
		@Override
		public void run() {
			// A Future that is not done gets re-polled; a cancelled one stops silently without
			// completing the progress entry.
			if (future.isDone()) {
				if (future.isCancelled()) {
					// stop executing
				} else {
					try {
						Spatial s = future.get();
						// A null result (a failed load) attaches nothing and is reported as failed.
						if (s != null) {
							Node root = getRootNode();
							
							float scale = importOptions.getScaleFactor();
							importTrfNode.setLocalScale(scale);

							// Read before s is attached under importTrfNode, so the recorded box
							// does not include the import scale and rotation.
							BoundingVolume wb = s.getWorldBound();
							// Only AABB bounds are recorded; Sphere falls through to default, so
							// it is logged and no bounding box information is stored.
							switch (wb.getType()) {
							case AABB:
								BoundingBox bbox = (BoundingBox)wb;
								asset.setOriginalBoundingBoxInformation(BoundingBoxInformation.fromBBox(bbox));
								break;
							case Sphere:
								// TODO treat sphere bounding volume
							default:
								Logger.getAnonymousLogger().severe("Asset has unsupported BoundingVolume Type: " + wb.getType());
								break;
							}

							Quaternion rotation = importOptions.getRotation();
							importTrfNode.setLocalRotation(rotation);
							
							importTrfNode.attachChild(s);
							
							s.setShadowMode(RenderQueue.ShadowMode.CastAndReceive);
							root.attachChild(importTrfNode);

							// Runs after s is attached so that every geometry in the loaded graph
							// gets the culling mode.
							applyBackFaceCullingOrNot(s);
							
							applyAssetTransformationToRootNode();

							// set message that says we loaded from file
							getProgressVisualizer().setProgressText(asset.getId().toString() + "-loading", "loading " + asset.getFile() + " finished (" + getDuration() + ") !");
							// Every Check for this asset uses the same key, asset id plus
							// "-loading", so they all update one progress entry.
							getProgressVisualizer().setProgressComplete( asset.getId().toString() + "-loading");
						} else {
							getProgressVisualizer().setProgressText(asset.getId().toString() + "-loading", "loading " + asset.getFile() + " failed (" + getDuration() + ") !");
							getProgressVisualizer().setProgressComplete(asset.getId().toString() + "-loading");
						}
					} catch (InterruptedException e) {
						// Only printed, so the progress entry is left incomplete.
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
						getProgressVisualizer().setProgressText(asset.getId().toString() + "-loading", "loading " + asset.getFile() + " failed (" + getDuration() + "): " + e.getCause());
						getProgressVisualizer().setProgressComplete(asset.getId().toString() + "-loading");
					}
				}
			} else {
				// not done yet... check again on a later update
				getProgressVisualizer().setProgressText(asset.getId().toString() + "-loading", "loading " + asset.getFile() + " (" + getDuration() + ") ...");
				// The follow-up Check keeps the original start time and counts one more poll.
				addTodo(new Check(future, checkNum + 1, startmillisCheckZero));
			}
		}
		
		/**
		 * Formats elapsed time in seconds with two decimals, e.g. 1234 ms gives 1.234 and then
		 * "1.23 seconds"; Locale.ENGLISH keeps the decimal point a dot.
		 */
		private String getDuration() {
			long duration = (System.currentTimeMillis() - startmillisCheckZero);
			double dur = (double)duration * 0.001d;
			String dure = String.format(Locale.ENGLISH, "%.2f seconds", dur);
			return dure;
		}
	}

	
	/**
	 * When true, forces the embedded content to be rewritten once, even if the file exists.
	 */
	private boolean debug = false;
	protected void build() { // loads content from file adds to scene
		
		File f = new File(asset.getPath(), asset.getFile());
		
		if (f.exists() == false || debug) {
			
			// Reset before the recursive build() so that the recursive call does not write the
			// files again.
			debug = false;
			
			String targetFolder = sceneManager.getTempFolder() + asset.getId().toString() + "/";
			try {
				// Checked before anything is written, so a name resolving outside targetFolder
				// aborts with an IOException.
				f = resolveInsideFolder(targetFolder, asset.getFile());
				FileUtils.forceMkdir(new File(targetFolder));
				try (FileOutputStream out = new FileOutputStream(f)) {
					IOUtils.write(asset.getFileContent(), out);
				}
				if (asset.isMultipleFileAsset()) {
					String[] assetMultipleFileList = asset.getMultipleFileList();
					// Entry i of the file list is written with the content at the same index i.
					for (int i = 0; i < assetMultipleFileList.length; i++) {
						String mf = assetMultipleFileList[i];
						File ff = resolveInsideFolder(targetFolder, mf);
						try (FileOutputStream out = new FileOutputStream(ff)) {
							IOUtils.write(asset.getMultipleFileContent(i), out);
						}
					}
				}
				String path = targetFolder;
				// Path and file are repointed to the temp copy, so the recursive build() finds the
				// file and goes straight to loading.
				asset.setPath(path);
				
				String fileName = FilenameUtils.getName(f.getName());
				asset.setFile(fileName);
				
				// retry building with new infos
				build();
				// Returns so that this call does not start a second load after the recursive one.
				return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only after a write error; it rebuilds f from whatever path and file the
			// asset holds at that point.
			f = new File(asset.getPath(), asset.getFile());
		}
		
		if (f.exists()) {
		
			// Each supported type starts its own load and queues its own Check; other types are
			// only logged.
			switch (asset.getType()) {
			case PointCloud:
				Future<Spatial> futurepc = sceneManager.loadPointCloudReturnFuture(asset.getPath(), asset.getFile());
				addTodo(new Check(futurepc));
				break;
			case OgreZip:
				Future<Spatial> future = sceneManager.loadOgreZipReturnFuture(asset.getPath(), asset.getFile());
				addTodo(new Check(future));
				break;
			case FBX:
				Future<Spatial> futurefbx = sceneManager.loadFBXReturnFuture(asset.getPath(), asset.getFile(), asset.getType());
				addTodo(new Check(futurefbx));
				break;
			case OBJ:
			case OBJ_ZIPPED:
				Future<Spatial> future2 = sceneManager.loadObjReturnFuture(asset.getPath(), asset.getFile(), asset.getType());
				addTodo(new Check(future2));
				break;
			default:
				Logger.getAnonymousLogger().severe("Unable to visualize Asset with type='" + asset.getType() + "' !");
				break;
			}
		} else {
			// TODO visualize that f does not exist - show models in question marks - but allow to change it's URL and reload with new Path
			System.out.println("File does not exist: " + f.toString());
		}
	}
	
	/**
	 * Compares canonical paths, e.g. "../x" resolves outside and throws; the appended separator
	 * also rejects a sibling such as "/tmp/ab" when the base is "/tmp/a".
	 */
	private static File resolveInsideFolder(String folder, String name) throws IOException {
		File base = new File(folder);
		File target = new File(base, name);
		String basePath = base.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("File name points outside of folder '" + folder + "': " + name);
		}
		return target;
	}
	
	/**
	 * Uses Back culling when the import option is true and Off otherwise; geometries without a
	 * material are skipped, and an exception on one geometry is printed without stopping the rest.
	 */
	public void applyBackFaceCullingOrNot(Spatial s) {
		GeometryFinder geoFinder = new GeometryFinder();
		s.breadthFirstTraversal(geoFinder);
		List<Geometry> geos = geoFinder.getFoundGeometries();
		RenderState.FaceCullMode fcm = importOptions.getBackfaceCulling() == true ? RenderState.FaceCullMode.Back : RenderState.FaceCullMode.Off;
		for (Geometry g : geos) {
			try {
				// FIXME does this material has to have additional props ?
				Material m = g.getMaterial();
				if (m != null) {
					m.getAdditionalRenderState().setFaceCullMode(fcm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void destroy() {
		// The superclass is destroyed first, then the loaded content is released through the scene
		// manager.
		super.destroy();
		teardown();
	}
	
	public void teardown() { // releases the loaded content of this asset
		
		switch (asset.getType()) {
		case PointCloud:
			sceneManager.teardownPointCloud(asset.getPath(), asset.getFile());
			break;
		case OgreZip:
			sceneManager.teardownOgreZip(asset.getPath(), asset.getFile());
			break;
		case OBJ:
		case OBJ_ZIPPED:
			sceneManager.teardownObj(asset.getPath(), asset.getFile(), asset.getType());
			break;
		default:
			Logger.getAnonymousLogger().severe("Unable to tear down Asset with type='" + asset.getType() + "' !");
			break;
		}
	}
	
	/**
	 * Replaces any earlier wire box; the new one is hidden with CullHint.Always unless the asset
	 * is selected.
	 */
	public void createBoundingBoxVisualization(BoundingBox bbox) {
		WireBox wbox = new WireBox();
		if (boundingGeo != null) {
			importTrfNode.detachChild(boundingGeo);
		}
		boundingGeo = WireBox.makeGeometry(bbox);
		boundingGeo.setMaterial(bboxMaterial);
		boundingGeo.setCullHint(asset.getSelected() ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
		importTrfNode.attachChild(boundingGeo);
	}
		
	/**
	 * Collects Geometry nodes in visit order; the list only grows, so a fresh instance is used for
	 * each traversal.
	 */
	private class GeometryFinder implements SceneGraphVisitor {
		private List<Geometry> geos = new ArrayList<Geometry>();
		@Override
		public void visit(Spatial spatial) {
			if (spatial instanceof Geometry) {
				geos.add((Geometry)spatial);
			}
		}
		public List<Geometry> getFoundGeometries() {
			return geos;
		}
	}

	
	/**
	 * Bakes proportional LOD levels at 0.5 for each geometry and adds a LodControl to it; a
	 * failure on one geometry is printed and the rest still run.
	 */
	public void createLod(Spatial s) {
		GeometryFinder geoFinder = new GeometryFinder();
		s.breadthFirstTraversal(geoFinder);
		List<Geometry> geos = geoFinder.getFoundGeometries();
		for (Geometry g : geos) {
			try {
				LodGenerator lod = new LodGenerator(g);
				LodGenerator.TriangleReductionMethod method = LodGenerator.TriangleReductionMethod.PROPORTIONAL;
				lod.bakeLods(method, 0.5f);
				LodControl lc = new LodControl();
				g.addControl(lc);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applied to the root node, so the import transform on importTrfNode works inside the asset's
	 * transformation.
	 */
	private void applyAssetTransformationToRootNode() {
		Transformation t = asset.getTransformation();
		Node root = getRootNode();
		root.setLocalTranslation( t.getPosition() );
		root.setLocalRotation( t.getRotation() );
		root.setLocalScale( t.getScale() );
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events from this asset are handled, and property names are matched by suffix.
		if (evt.getSource() == asset) {
			String prop = evt.getPropertyName();
			if (prop.endsWith("transformation")) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						applyAssetTransformationToRootNode();
					}
				};
				addChange("transformation", r);
				
			} else if (prop.endsWith("originalAABBInformation")) {
				// The bounding box is converted here, when the event is handled, and only the
				// scene change is deferred.
				final BoundingBoxInformation info = (BoundingBoxInformation)evt.getNewValue();
				final BoundingBox bbox = BoundingBoxInformation.toBoundingBoxInstance(info);
				Runnable r = new Runnable() {
					@Override
					public void run() {
						createBoundingBoxVisualization( bbox );
					}
				};
				addTodo(r);
				
			} else if (prop.endsWith("selected")) {
				final Boolean b = (Boolean)evt.getNewValue();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						// boundingGeo is null until a bounding box visualization has been created,
						// so until then a selection change does nothing.
						if (boundingGeo != null) {
							boundingGeo.setCullHint(b.booleanValue() ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
						}
					}
				};
				addChange("selectedVisualization", r);
			}
		}
	}
}
