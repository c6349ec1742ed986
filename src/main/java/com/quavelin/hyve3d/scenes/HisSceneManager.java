/*
 * Builds and owns a jME scene graph root holding lights, a coordinate grid, a camera rig node and
 * a node for imported models. Optional demo models and a sky are loaded through the AssetManager
 * on their first show call, kept in fields and afterwards only attached to or detached from the
 * root. loadOgreZip loads an Ogre scene packed in a zip, running the load directly when called on
 * the render thread and otherwise queuing it through HisClientRenderer. update advances the root's
 * logical state by the frame time and then refreshes its geometric state.
 */
package com.quavelin.hyve3d.scenes;

import com.quavelin.hyve3d.core.HisClientRenderer;
import com.quavelin.hyve3d.geometry.SceneCoordinateSystem;
import com.jme3.asset.AssetManager;
import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.ZipLocator;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.debug.Grid;
import com.jme3.texture.Texture;
import com.jme3.util.SkyFactory;

import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

public class HisSceneManager {

	/**
	 * Read once by buildSceneComponents inside the constructor; changing them later has no effect.
	 */
	private boolean grid = true;
	private boolean city = false;
	private boolean sky = false;

	/**
	 * Each model stays null until its first successful load and is then reused by every later show
	 * call.
	 */
	private Spatial citySceneModel;
	private Spatial gokceTestSceneModel;
	private Spatial skySpatial;
	private Spatial cubes1000Model;
	private Spatial carModel;

	private AssetManager assetManager;

	private HisClientRenderer hisClientRenderer;


	/**
	 * subScene scene root
	 */
	private Node subSceneNode;

	/**
	 * the camera rig and its geometry node
	 */
	private Node cameraRigRootNode;

	private Node gridnode;

	private Node importedGeometriesNode;


	public HisSceneManager(AssetManager assetManager, HisClientRenderer hisClientRenderer) {
		this.assetManager = assetManager;
		this.hisClientRenderer = hisClientRenderer;
		// Building in the constructor means getSceneNode and getCamerRigGroupNode return non-null
		// nodes right after construction.
		buildSceneComponents();
	}

	private void setUpLight(Node node) {

		// We add light so we see the scene
		AmbientLight al = new AmbientLight();
		// Ambient light is white scaled by 1.3, so channels exceed 1.
		al.setColor(ColorRGBA.White.mult(1.3f));
		node.addLight(al);

		DirectionalLight dl = new DirectionalLight();
		dl.setColor(ColorRGBA.White);
		// Equal parts +x, -y and -z, normalized to unit length, so light falls down and forward at
		// a slant.
		dl.setDirection(new Vector3f(2.8f, -2.8f, -2.8f).normalizeLocal());
		node.addLight(dl);
	}

	public Node getCamerRigGroupNode() {
		return cameraRigRootNode;
	}

	/**
	 * @return the subScene scene root
	 */
	public Node getSceneNode() {
		return subSceneNode;
	}

	private void buildSceneComponents() {

		subSceneNode = new Node("subSceneNode");

		importedGeometriesNode = new Node("importedGeometriesNode");
		subSceneNode.attachChild(importedGeometriesNode);

		cameraRigRootNode = new Node("cameraRigRootNode");
		subSceneNode.attachChild(cameraRigRootNode);

		// Lights on the root reach every child, including models imported later.
		setUpLight(subSceneNode);

		if (grid)
			buildGrid();


		if (city) {
			// showCityScene calls loadCityScene again; that second call finds the cached model and
			// returns true.
			loadCityScene();
			showCityScene();
		}

		if (sky) {
			// showSky calls loadSky itself; the cache check makes this first call the only one
			// that loads.
			loadSky();
			showSky();
		}
	}


	/**
	 * shows coordinate system grids
	 */
	private void buildGrid() {
		gridnode = new SceneCoordinateSystem(assetManager);
		subSceneNode.attachChild(gridnode);
	}


	public void hideCar() {
		if (carModel != null)
			subSceneNode.detachChild(carModel);
	}

	public void showCar() {
		// Attaches only when the model is cached or loads now; a failed load leaves the scene
		// unchanged.
		if (loadCar())
			subSceneNode.attachChild(carModel);
	}

	public void showCubes1000() {
		if (loadCubes1000())
			subSceneNode.attachChild(cubes1000Model);

	}
	public void hideCubes1000() {
		if (cubes1000Model != null) {
			subSceneNode.detachChild(cubes1000Model);
		}
	}

	public void showCityScene() {
		if (loadCityScene())
			subSceneNode.attachChild(citySceneModel);
	}


	public void hideCityScene() {
		if (citySceneModel != null)
			subSceneNode.detachChild(citySceneModel);
	}


	public void showGokceTestScene() {
		if (loadGokceTestScene())
			subSceneNode.attachChild(gokceTestSceneModel);
	}

	public void hideGokceTestScene() {
		if (gokceTestSceneModel != null)
			subSceneNode.detachChild(gokceTestSceneModel);
	}

	public void showSky() {
		loadSky();
		// Unlike the other show methods there is no success check; an exception from loading the
		// texture reaches the caller.
		subSceneNode.attachChild(skySpatial);
	}

	public void hideSky() {
		if (skySpatial != null)
			subSceneNode.detachChild(skySpatial);
	}

	/**
	 * True when the model is cached or loads now; if loadModel throws, the trace is printed, false
	 * is returned and the field stays null, so the next show call tries again.
	 */
	private boolean loadGokceTestScene() {
		if (gokceTestSceneModel == null) {
			try {
				// Registers the zip as an asset root so the scene name inside it resolves; each
				// loader registers its own zip.
				assetManager.registerLocator("testfieldcolored.zip", ZipLocator.class);
				gokceTestSceneModel = assetManager.loadModel("testfieldcolored.scene");
				// Shifted down one unit and doubled in size relative to the file's coordinates.
				gokceTestSceneModel.setLocalTranslation(0, -1, 0);
				gokceTestSceneModel.setLocalScale(2f);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private boolean loadCar() {
		if (carModel == null) {
			try {
				assetManager.registerLocator("fiat500.zip", ZipLocator.class);
				carModel = assetManager.loadModel("fiat500.scene");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private boolean loadCubes1000() {
		if (cubes1000Model == null) {
			try {
				assetManager.registerLocator("cubes1000.zip", ZipLocator.class);
				cubes1000Model = assetManager.loadModel("cubes1000.scene");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private boolean loadCityScene() {

		if (citySceneModel == null) {
			try {
				assetManager.registerLocator("town.zip", ZipLocator.class);
				citySceneModel = assetManager.loadModel("main.scene");
				citySceneModel.setLocalTranslation(0, -1, 0);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public void loadSky() {
		if (skySpatial == null) {
			// load sky
			TextureKey key = new TextureKey("Textures/Sky/Bright/BrightSky.dds", true);
			key.setGenerateMips(true);
			Texture skyTex = assetManager.loadTexture(key);
			// The texture is read as a cube map for the sky.
			skySpatial = SkyFactory.createSky(assetManager, skyTex, SkyFactory.EnvMapType.CubeMap);
		}
	}

	private Node createCoordinateAxes(Vector3f pos) {
		Node node = new Node("axes");

		// Three 10-unit arrows start at pos and point along +x, +y and +z in red, green and blue.
		Arrow arrow = new Arrow(new Vector3f(10, 0, 0));
		arrow.setLineWidth(4); // make arrow thicker
		Geometry g = putShape(arrow, ColorRGBA.Red);
		g.setLocalTranslation(pos);
		node.attachChild(g);

		arrow = new Arrow(new Vector3f(0, 10, 0));
		arrow.setLineWidth(4); // make arrow thicker
		g = putShape(arrow, ColorRGBA.Green);
		g.setLocalTranslation(pos);
		node.attachChild(g);

		arrow = new Arrow(new Vector3f(0, 0, 10));
		arrow.setLineWidth(4); // make arrow thicker
		g = putShape(arrow, ColorRGBA.Blue);
		g.setLocalTranslation(pos);
		node.attachChild(g);

		return node;
	}

	private Geometry putShape(Mesh shape, ColorRGBA color) {
		Geometry g = new Geometry("coordinate axis", shape);
		Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		mat.getAdditionalRenderState().setWireframe(true);
		mat.setColor("Color", color);
		g.setMaterial(mat);
		return g;
	}

	private Geometry createGrid(Vector3f pos, int size, ColorRGBA color) {
		// Grid(size, size, 0.2f) draws size lines each way 0.2 apart, so size 51 spans 10 units;
		// center() puts it around the origin before it moves by pos.
		Geometry g = new Geometry("wireframe grid", new Grid(size, size, 0.2f));
		Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		mat.getAdditionalRenderState().setWireframe(true);
		mat.setColor("Color", color);
		g.setMaterial(mat);
		g.center().move(pos);
		return g;
	}

	public void update(float tpf) {
		// Logical state first, so controls can move spatials before world transforms and bounds
		// are recomputed.
		subSceneNode.updateLogicalState(tpf);
		subSceneNode.updateGeometricState();
	}


	private void msgbox(String s) {
		// A null parent centres the dialog on screen, and the modal dialog blocks the calling
		// thread, possibly the render thread, until it is closed.
		JOptionPane.showMessageDialog(null, s);
	}

	/**
	 * path and file are joined as given, so path needs its trailing separator; the scene inside
	 * the zip is named after the zip, e.g. car.zip gives car.scene.
	 */
	public void loadOgreZip(final String path, final String file) {

		Callable<Object> loader = new Callable<Object>() {
			@Override
			public Object call() throws Exception {

				// Errors are caught inside the task, so a failure is shown in a dialog whichever
				// thread runs it.
				try {
					String scene = file.replace(".zip", ".scene");
					assetManager.registerLocator(path + file, ZipLocator.class);
					Spatial loadedSpatial = assetManager.loadModel(scene);
					importedGeometriesNode.attachChild(loadedSpatial);
				} catch (Exception e) {
					e.printStackTrace();
					msgbox("loadOgreZip:\n" + e.getMessage());
				}

				return null;
			}
		};

		// the scene graph may only be modified on the render thread
		if (hisClientRenderer.isThreadEqualToRenderThread(Thread.currentThread())) {
			try {
				// loader.call catches its own exceptions; the outer catch only meets the Callable
				// signature.
				loader.call();
			} catch (Exception e) {
				e.printStackTrace();
				msgbox("loadOgreZip:\n" + e.getMessage());
			}
		} else {
			// Queued work runs later, so the model is not attached yet when this method returns.
			hisClientRenderer.enqueue(loader);
		}
	}

	public void clearAllImportedModels() {
		// Only imported models are removed; grid, lights, demo models, sky and camera rig hang
		// directly off the root and stay.
		importedGeometriesNode.detachAllChildren();
	}

}
