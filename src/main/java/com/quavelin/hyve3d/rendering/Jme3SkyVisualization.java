package com.quavelin.hyve3d.rendering;

import com.quavelin.hyve3d.data.domainobjects.Sky;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.files.ImportOptions;
import com.jme3.asset.AssetManager;
import com.jme3.math.Quaternion;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class Jme3SkyVisualization extends Jme3HyveDataVisualization{
	private Sky skyAsset;
	private ImportOptions importOptions;
	private Jme3HyveSceneManager sceneManager;
	private Node importTrfNode;
	/**
	 * Set to true here and never reassigned in this class. It decides whether the loaded sky hangs
	 * directly under the scene manager's scene node or under this visualization's root through the
	 * import-transform node.
	 */
	private boolean bugfixOfBlackSkyFacesIssueWhenNavigating = true;
	private Node parentNode;
	/**
	 * Kept so detachHideQuickTestBugFix can remove the spatial later; it is only set when the sky
	 * is attached to the scene node.
	 */
	private Spatial sky;

	public Jme3SkyVisualization(
			AssetManager assetManager,
			Jme3HyveSceneManager sceneManager,
			Jme3SessionVisualizer.Updater updater,
			Sky skyAsset,
			ProgressVisualizer progVis) {
		super(assetManager, skyAsset, updater, progVis);
		importTrfNode = new Node("importTransform");
		this.sceneManager = sceneManager;
		this.skyAsset = skyAsset;
		if(bugfixOfBlackSkyFacesIssueWhenNavigating){
			parentNode = sceneManager.getSceneNode();
		}
		importOptions = skyAsset.getImportOptionsInstance();
		// The build is deferred to the first update pass instead of running in the constructor.
		addTodo(new Runnable(){
			@Override
			public void run() {
				build();
			}
		});
	}

	public void detachHideQuickTestBugFix(){
		// Only queues a detach if the sky has already been attached. If the load is still pending,
		// nothing is queued.
		if(bugfixOfBlackSkyFacesIssueWhenNavigating){
			if (parentNode!=null && sky!=null){
				addTodo(new Runnable(){
					@Override
					public void run() {
						parentNode.detachChild(sky);

					}

				});
			}
		}
	}

	/**
	 * Each re-queue creates a new Check with checkNum one higher and the same start time, so
	 * reported durations count from the first poll.
	 */
	private class Check implements Runnable {
		private int checkNum;
		private long startmillisCheckZero;
		private Future<Spatial> future;
		public Check(Future<Spatial> future, int check, long starttime){
			this.startmillisCheckZero=starttime;
			this.future=future;
			this.checkNum=check;
		}

		public Check(Future <Spatial>future){
			this (future,0,System.currentTimeMillis());
		}
		@Override
		public void run() {
			// re-queues itself until the loading future has completed
			if (future.isDone()) {
				// A cancelled load attaches nothing; a null result (a failed load) is reported as failed.
				if (!future.isCancelled()) {
					Spatial s;
					try {
						s = future.get();
						if (s != null) {
							if(bugfixOfBlackSkyFacesIssueWhenNavigating){
								sky = s;
								// In this mode the spatial bypasses the import scale and rotation
								// and the asset transformation, because none of them are applied
								// to the scene node.
								parentNode.attachChild(s);
							} else {
								Node root = getRootNode();
								float scale = importOptions.getScaleFactor();
								System.out.println("importTrfNode.setLocalScale("+scale+");");
								// The import scale and rotation sit on an inner node, and the
								// asset transformation sits on the root. The import adjustment
								// therefore applies inside the asset's placement.
								importTrfNode.setLocalScale(scale);
								Quaternion rotation = importOptions.getRotation();
								importTrfNode.setLocalRotation(rotation);
								importTrfNode.attachChild(s);
								root.attachChild(importTrfNode);
								applyAssetTransformationToRootNode();
							}
							getProgressVisualizer().setProgressText(skyAsset.getId().toString()+"-loading", (
									"loading "+skyAsset.getFile()+" finished ("+getDuration()+") !"));
							getProgressVisualizer().setProgressComplete(skyAsset.getId().toString()+"-loading");
						} else {
							getProgressVisualizer().setProgressText(skyAsset.getId().toString()+"-loading", (
									"loading "+skyAsset.getFile()+" failed ("+getDuration()+") !"));
							getProgressVisualizer().setProgressComplete(skyAsset.getId().toString()+"-loading");
						}
					} catch (InterruptedException | ExecutionException e) {
						e.printStackTrace();
						getProgressVisualizer().setProgressText(skyAsset.getId().toString()+"-loading", (
								"loading "+skyAsset.getFile()+" failed ("+getDuration()+") !"));
						getProgressVisualizer().setProgressComplete(skyAsset.getId().toString()+"-loading");
					}
				}
			} else {
				getProgressVisualizer().setProgressText(skyAsset.getId().toString()+"-loading", (
						"loading "+skyAsset.getFile()+" still checking ("+getDuration()+") ..."));
				addTodo(new Check(future, checkNum+1, startmillisCheckZero));
			}
		}

		private String getDuration() {
			long duration=System.currentTimeMillis()-startmillisCheckZero;
			// For example, 1534 ms becomes "1.53 seconds"; Locale.ENGLISH keeps the decimal point
			// independent of the system locale.
			double dur = duration*0.001;
			return String.format(Locale.ENGLISH, "%.2f seconds", dur);
		}

	}
	private boolean debug = false;
	protected void build() {
		File f = new File(skyAsset.getPath(), skyAsset.getFile());
		// Taken when the file is missing or debug is set. Debug is reset first, so the recursive
		// build call below does not write the files again.
		if (!f.exists() || debug){
			// set debug to true to force rewriting the asset file(s) into the temp folder
			debug =false;
			// write asset-file(s) into temp folder
			String targetFolder = sceneManager.getTempFolder()+skyAsset.getId().toString()+"/";
			f = new File(targetFolder, skyAsset.getFile());
			try {
				FileUtils.forceMkdir(new File(targetFolder));
				// Each file name is checked to resolve inside the target folder before anything is
				// written.
				requireInsideFolder(targetFolder, f);
				try (FileOutputStream out = new FileOutputStream(f)) {
					IOUtils.write(skyAsset.getFileContent(), out);
				}
				if (skyAsset.isMultipleFileAsset()){
					String[] assetMultipleFileList = skyAsset.getMultipleFileList();
					// Extra file names and contents are matched by index i.
					for (int i = 0; i < assetMultipleFileList.length; i++) {
						String mf = assetMultipleFileList[i];
						File ff = new File(targetFolder,mf);
						requireInsideFolder(targetFolder, ff);
						try (FileOutputStream out = new FileOutputStream(ff)) {
							IOUtils.write(skyAsset.getMultipleFileContent(i), out);
						}
					}
				}
				// update file reference
				String path = targetFolder;
				skyAsset.setPath(path);
				String fileName = FilenameUtils.getName(f.getName());
				skyAsset.setFile(fileName);
				// After the path and file name point at the written copy, build runs again, finds
				// the file and goes on to load it.
				build();
				return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After an I/O error, the file is rebuilt from the asset's unchanged path and name,
			// and the existence check below decides what happens.
			f = new File(skyAsset.getPath(), skyAsset.getFile());
		}
		if(f.exists()){
			// Only DDS is loaded; any other source type is logged as severe and nothing is
			// attached.
			switch(skyAsset.getSourceType()){
			case DDS:
				Future<Spatial> future = sceneManager.loadSkyReturnFuture(skyAsset.getPath(), skyAsset.getFile(), skyAsset.getSourceType());
				addTodo(new Check(future));
				break;
			default:
				Logger.getAnonymousLogger().severe("Unable to visualize Sky with type='"+skyAsset.getSourceType()+"' !");
				break;

			}

		}else{
			System.out.println("File does not exist: "+f.toString());
		}
	}
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. For example, with folder
	 * "/tmp/x/" a name of "../y.dds" resolves to "/tmp/y.dds", which is outside and throws. A name
	 * that resolves to the folder itself is rejected too.
	 */
	private static void requireInsideFolder(String folder, File file) throws IOException {
		File base = new File(folder).getCanonicalFile();
		File target = file.getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
			throw new IOException("File name outside of target folder: " + file);
		}
	}
	/**
	 * Copies position, rotation and scale onto the root node. When the sky is attached to the
	 * scene node, it is not under this root, so this does not move it.
	 */
	private void applyAssetTransformationToRootNode() {
		Transformation t = skyAsset.getTransformation();
		Node root = getRootNode();
		root.setLocalTranslation(t.getPosition());
		root.setLocalRotation(t.getRotation());
		root.setLocalScale(t.getScale());
	}
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events from this sky are handled. Every property ending in "transformation" shares
		// one slot, so several such events before the next update run the re-application only
		// once.
		if (evt.getSource() == skyAsset){
			String prop = evt.getPropertyName();
			if (prop.endsWith("transformation")){
				Runnable r = new Runnable(){
					@Override
					public void run() {
						applyAssetTransformationToRootNode();
					}};
				addChange("transformation", r);
			}
		}
	}
}
