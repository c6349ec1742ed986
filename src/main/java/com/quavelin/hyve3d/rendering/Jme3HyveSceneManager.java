/*
 * Builds a jME3 scene subtree and keeps it in step with the application's session data: a
 * sub-scene node that holds a coordinate-system grid, a camera-rig node, a node for imported
 * geometry and optional background models. Three fixed engine lights are wrapped in adapters that
 * either drive the engine light directly or mirror a connected session light through
 * property-change events. Each change to an engine light runs on the render thread, either at once
 * or through the threading helper's queue. Background models are loaded lazily from zip archives
 * and cached. User imports are loaded on short-lived worker threads and returned as futures, with
 * the teardown methods removing the locators those loads registered. All loaders share one asset
 * manager, so the locators and cache they register or clear affect each other.
 */
package com.quavelin.hyve3d.rendering;

import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.DirectionalLight;
import com.quavelin.hyve3d.data.domainobjects.Light;
import com.quavelin.hyve3d.data.domainobjects.Sky;
import com.quavelin.hyve3d.geometry.SceneCoordinateSystem;
import com.quavelin.hyve3d.pointcloud.AbstractPointCloudGraphGenerator;
import com.quavelin.hyve3d.pointcloud.PointCloudData;
import com.quavelin.hyve3d.pointcloud.PointCloudHelper;
import com.quavelin.hyve3d.pointcloud.RawPointCloudGraphGenerator;
import com.jme3.asset.AssetManager;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.asset.plugins.ZipLocator;
import com.jme3.light.AmbientLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.debug.Grid;
import com.jme3.texture.Texture;
import com.jme3.util.SkyFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Owns every node it builds. Scene-graph changes made through the light adapters and loadOgreZip
 * are routed to the render thread. The show/hide methods and clearAllImportedModels touch the
 * graph on the calling thread.
 */
public class Jme3HyveSceneManager {

    /**
     * Read only by buildSceneComponents, which runs once from the constructor, so changing these
     * flags afterwards has no effect on the scene.
     */
    private boolean grid = true;
    private boolean city = false;
    private boolean sky = false;
    /**
     * Each model field stays null until its first successful load and is then reused by every
     * later show call; a failed load leaves it null so the next show retries.
     */
    private Spatial citySceneModel;
    private Spatial gokceTestSceneModel;
    private Spatial skySpatial;
    private Spatial cubes1000Model;
    private Spatial carModel;
    /**
     * Shared by all loaders; locators registered here stay registered until a teardown method or a
     * failed load removes them.
     */
    private AssetManager assetManager;
    private Jme3ThreadingHelper jme3ThreadingHelper;
    private ErrorVisualizer errorVisualizer;
    private String tempFolder;

    public void setAssetPath(String pathWithTrailingDash) {
        this.assetPath = pathWithTrailingDash;
    }
    private String assetPath;
    private Node gridnode;
    private Node cameraRigRootNode;
    private Node subSceneNode;
    private Node importedGeometriesNode;
    /**
     * Each of these three adapters is bound to a fixed session UUID at construction; addLight and
     * removeLight dispatch on those ids.
     */
    private AmbientLightAdapter ambientLightl;
    private DirectionalLightAdapter directionalLight_1;
    private DirectionalLightAdapter directionalLight_2;
    private AbstractPointCloudGraphGenerator generator;

    /**
     * Common view of one scene light for callers such as UI code, hiding whether the values come
     * from a connected session light or from the engine light itself.
     */
    public interface LightAdapter {

        public boolean getEnabled();

        public void setEnabled(boolean b);

        public Vector3f getDirection();

        public void setDirection(Vector3f convertDirectionToEngine);

        public ColorRGBA getColor();

        public void setColor(ColorRGBA t);

        /**
         * Listeners are kept in a set, so adding the same listener twice registers it once; the
         * interface offers no way to remove one.
         */
        public void add(HasChangedListener listener);

        /**
         * Fired after each applied change to the engine light, from inside the task that made the
         * change.
         */
        public interface HasChangedListener {

            public void hasChanged();
        }
    }

    /**
     * Works in two modes. While a session light is connected, getters read it and setters write
     * it, and only its change events reach the engine light via propertyChange. While unconnected,
     * setters change the engine light directly.
     */
    private abstract class AbstractLightAdapter implements LightAdapter, PropertyChangeListener {

        private com.jme3.light.Light light;
        private UUID lightId;
        private Set<HasChangedListener> listener = new HashSet<HasChangedListener>();
        /**
         * Tracks whether the engine light is attached to subSceneNode; it starts false, so no
         * light affects the scene until it is enabled or connected to an enabled session light.
         */
        private boolean isEnabled;
        /**
         * Null while unconnected; that null check selects the mode in every getter and setter.
         */
        private Light sessionLight;

        @Override
        public void add(HasChangedListener l) {
            this.listener.add(l);
        }

        public AbstractLightAdapter(com.jme3.light.Light light, UUID lid) {
            this.light = light;
            lightId = lid;
        }

        /**
         * Unconnected, this reports the last enable state actually applied; if the change was
         * queued for the render thread, it still returns the old value until the queue runs.
         */
        @Override
        public boolean getEnabled() {
            if (sessionLight != null) {
                return sessionLight.getEnabled();
            } else {
                return isEnabled;
            }
        }

        /**
         * The connected branch does not touch the engine light; attaching or detaching happens
         * only when the session light's change event comes back through propertyChange.
         */
        @Override
        public void setEnabled(boolean enabled) {
            if (sessionLight != null) {
                sessionLight.setEnabled(enabled);
            } else {
                setRealLightEnabled(enabled);
            }
        }

        @Override
        public ColorRGBA getColor() {
            if (sessionLight != null) {
                return sessionLight.getColor();
            } else {
                return light.getColor();
            }
        }

        @Override
        public void setColor(ColorRGBA color) {
            if (sessionLight != null) {
                sessionLight.setColor(color);
            } else {
                setRealLightColor(color);
            }
        }

        /**
         * Scene-graph objects may only be changed on the render thread, so the change is wrapped
         * in a task that runs at once when already on that thread and is otherwise queued.
         */
        public void setRealLightColor(final ColorRGBA color) {
            Callable c = new Callable() {
                @Override
                public Object call() throws Exception {
                    light.setColor(color);
                    hasChanged();
                    return null;
                }
            };

            // Running inline on the render thread avoids a frame of delay; exceptions from the
            // inline run are printed, not rethrown.
            if (jme3ThreadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
                try {
                    c.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                jme3ThreadingHelper.enqueue(c);
            }
        }

        /**
         * Iterates the listener set in hash order, so listeners must not rely on notification
         * order.
         */
        protected void hasChanged() {
            for (HasChangedListener l : listener) {
                l.hasChanged();
            }
        }

        public UUID getLightId() {
            return lightId;
        }

        /**
         * Reconnecting first removes this adapter from the previous session light, so a light that
         * is replaced no longer drives the engine light.
         */
        public void connect(Light sesLight) {
            if (sessionLight != null) {
                sessionLight.removePropertyChangeListener(this);
            }
            sessionLight = sesLight;
            sessionLight.addPropertyChangeListener(this);
            // Pushes the session light's current color and enable state into the engine light, so
            // the scene matches the session even if no change event ever arrives.
            update();
        }

        private void update() {
            setRealLightColor(sessionLight.getColor());
            setRealLightEnabled(sessionLight.getEnabled());
        }

        /**
         * Precondition: a session light must be connected, since its listener is removed
         * unconditionally. The engine light is detached first, so a disconnected light stops
         * lighting the scene.
         */
        public void disconnect() {
            setRealLightEnabled(false);
            sessionLight.removePropertyChangeListener(this);
            sessionLight = null;
        }

        /**
         * The enable state is stored inside the task, so isEnabled always matches what was really
         * applied to subSceneNode.
         */
        private void setRealLightEnabled(final boolean enabled) {
            Callable c = new Callable() {
                @Override
                public Object call() throws Exception {
                    isEnabled = enabled;

                    // Lights are added to subSceneNode, not to the application root, so they light
                    // only this subtree and its children.
                    if (isEnabled) {
                        subSceneNode.addLight(light);
                    } else {
                        subSceneNode.removeLight(light);
                    }

                    hasChanged();
                    return null;
                }
            };

            if (jme3ThreadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
                try {
                    c.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                jme3ThreadingHelper.enqueue(c);
            }
        }

        /**
         * Events from any other source are ignored. Names are matched by suffix, so a property
         * named "lightcolor" is treated as a color change. The new value must be a ColorRGBA or a
         * non-null Boolean, or the cast or unboxing throws.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == sessionLight) {
                String prop = evt.getPropertyName();
                if (prop.endsWith("color")) {
                    ColorRGBA c = (ColorRGBA) evt.getNewValue();
                    setRealLightColor(c);
                } else if (prop.endsWith("enabled")) {
                    Boolean e = (Boolean) evt.getNewValue();
                    setRealLightEnabled(e);
                }
            }
        }
    }

    /**
     * Adds direction handling on top of color and enable state, keeping its own typed reference to
     * both the engine light and the session light.
     */
    private class DirectionalLightAdapter extends AbstractLightAdapter {

        private com.jme3.light.DirectionalLight dirlight;
        private DirectionalLight sessionDirectionalLight;

        public DirectionalLightAdapter(com.jme3.light.DirectionalLight dl, UUID luid) {
            super(dl, luid);
            this.dirlight = dl;
        }

        /**
         * This overloads the base connect rather than overriding it, so direction is synced only
         * when the argument's static type is DirectionalLight; addLight casts for that reason. The
         * base connect first syncs color and enable state, then the direction is pushed here.
         */
        public void connect(DirectionalLight sesLight) {
            super.connect(sesLight);
            this.sessionDirectionalLight = sesLight;
            update();
        }

        private void update() {
            setRealLightDirection(sessionDirectionalLight.getDirection());
        }

        /**
         * Clears the typed session reference too, so getDirection and setDirection fall back to
         * the engine light.
         */
        @Override
        public void disconnect() {
            super.disconnect();
            this.sessionDirectionalLight = null;
        }

        /**
         * Like color, the value comes from the session light while connected and from the engine
         * light otherwise.
         */
        @Override
        public Vector3f getDirection() {
            if (sessionDirectionalLight != null) {
                return sessionDirectionalLight.getDirection();
            } else {
                return dirlight.getDirection();
            }
        }

        @Override
        public void setDirection(final Vector3f v) {
            if (sessionDirectionalLight != null) {
                sessionDirectionalLight.setDirection(v);
            } else {
                setRealLightDirection(v);
            }
        }

        /**
         * Uses the same render-thread dispatch as color and enable changes; the vector is passed
         * to the engine light as given, without normalizing.
         */
        private void setRealLightDirection(final Vector3f v) {
            Callable c = new Callable() {
                @Override
                public Object call() throws Exception {

                    dirlight.setDirection(v);
                    hasChanged();
                    return null;
                }
            };

            if (jme3ThreadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
                try {
                    c.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                jme3ThreadingHelper.enqueue(c);
            }


        }

        /**
         * The base call handles color and enable events first; this override only adds direction
         * events, whose new value must be a Vector3f.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            super.propertyChange(evt);

            if (evt.getSource() == sessionDirectionalLight) {
                String prop = evt.getPropertyName();
                if (prop.endsWith("direction")) {
                    Vector3f d = (Vector3f) evt.getNewValue();
                    setRealLightDirection(d);
                }
            }
        }
    }

    /**
     * An ambient light has no direction, so only color and enable state are meaningful.
     */
    private class AmbientLightAdapter extends AbstractLightAdapter {

        public AmbientLightAdapter(AmbientLight al, UUID lid) {
            super(al, lid);
        }

        @Override
        public Vector3f getDirection() {
            // Returns the library's shared zero constant, so callers must not modify the returned
            // vector.
            return Vector3f.ZERO;
        }

        @Override
        public void setDirection(Vector3f v) {
            //do nothing
        }
    }

    /**
     * Session lights whose id matches none of the three fixed adapters are ignored, so a light
     * that was never connected needs no removal.
     */
    public void removeLight(Light l) {
        if (l.getId().equals(this.ambientLightl.getLightId())) {
            this.ambientLightl.disconnect();
        } else if (l.getId().equals(this.directionalLight_1.getLightId())) {
            this.directionalLight_1.disconnect();
        } else if (l.getId().equals(this.directionalLight_2.getLightId())) {
            this.directionalLight_2.disconnect();
        }
    }

    /**
     * For either directional id, the light must really be a DirectionalLight or the cast throws a
     * ClassCastException; the cast also selects the direction-aware connect overload.
     */
    public void addLight(Light l) {

        if (l.getId().equals(this.ambientLightl.getLightId())) {
            this.ambientLightl.connect(l);
        } else if (l.getId().equals(this.directionalLight_1.getLightId())) {
            DirectionalLight dl = (DirectionalLight) l;
            this.directionalLight_1.connect(dl);
        } else if (l.getId().equals(this.directionalLight_2.getLightId())) {
            DirectionalLight dl = (DirectionalLight) l;
            this.directionalLight_2.connect(dl);
        }
    }

    public Node getCamerRigGroupNode() {
        return this.cameraRigRootNode;
    }

    public Node getSceneNode() {
        return this.subSceneNode;
    }

    private void buildSceneComponents() {
        // Creates the three default engine lights before any node exists; none of them is attached
        // until enabled.
        AmbientLight al = new AmbientLight();
        // Ambient light at half intensity, for example (1, 1, 1, 1) scaled to (0.5, 0.5, 0.5,
        // 0.5).
        al.setColor(ColorRGBA.White.mult(.5f));
        this.ambientLightl = new AmbientLightAdapter(al, Session.defaultAmbientLightUUID);

        com.jme3.light.DirectionalLight dl = new com.jme3.light.DirectionalLight();
        dl.setColor(ColorRGBA.White);
        // Both directional lights start as full white shining straight down along negative Y.
        dl.setDirection(Vector3f.UNIT_Y.negate());
        this.directionalLight_1 = new DirectionalLightAdapter(dl, Session.defaultDirectionalLight_1_UUID);

        com.jme3.light.DirectionalLight dl2 = new com.jme3.light.DirectionalLight();
        dl2.setColor(ColorRGBA.White);
        dl2.setDirection(Vector3f.UNIT_Y.negate());
        this.directionalLight_2 = new DirectionalLightAdapter(dl2, Session.defaultDirectionalLight_2_UUID);

        // Hierarchy built here: subSceneNode holds importedGeometriesNode and cameraRigRootNode,
        // then the grid and any background model are added as further children.
        this.subSceneNode = new Node("subSceneNode");
        this.importedGeometriesNode = new Node("importedGeometriesNode");
        this.subSceneNode.attachChild(this.importedGeometriesNode);
        this.cameraRigRootNode = new Node("cameraRigRootNode");
        this.subSceneNode.attachChild(this.cameraRigRootNode);

        if (grid) {
            buildGrid();
        }
        // loadCityScene runs twice on this path, but the second call inside showCityScene returns
        // the cached model at once.
        if (city) {
            loadCityScene();

            showCityScene();
        }
        // Only loads the sky spatial; showSky is still needed to attach it.
        if (sky) {
            loadSky();
        }
    }

    /**
     * Needs assetManager, which is why the constructor assigns its fields before building the
     * scene.
     */
    private void buildGrid() {
        gridnode = new SceneCoordinateSystem(assetManager);
        subSceneNode.attachChild(gridnode);
    }

    /**
     * Detaching a spatial that is not attached has no effect, so repeated hide calls are harmless.
     */
    public void hideCar() {
        if (carModel != null) {
            subSceneNode.detachChild(carModel);
        }
    }

    /**
     * Loads on first use; when the load fails, the error is already reported and nothing is
     * attached.
     */
    public void showCar() {
        if (loadCar()) {
            subSceneNode.attachChild(carModel);
        }
    }

    public void showCubes1000() {
        if (loadCubes1000()) {
            subSceneNode.attachChild(cubes1000Model);
        }
    }

    public void hideCubes1000() {
        if (cubes1000Model != null) {
            subSceneNode.detachChild(cubes1000Model);
        }
    }

    public void showCityScene() {
        if (loadCityScene()) {
            subSceneNode.attachChild(citySceneModel);
        }
    }

    public void hideCityScene() {

        if (citySceneModel != null) {
            subSceneNode.detachChild(citySceneModel);
        }
    }

    public void showGokceTestScene() {
        if (loadGokceTestScene()) {
            subSceneNode.attachChild(gokceTestSceneModel);
        }
    }

    public void hideGokceTestScene() {
        if (gokceTestSceneModel != null) {
            subSceneNode.detachChild(gokceTestSceneModel);
        }
    }

    /**
     * Unlike the other show methods there is no load check; an exception from loadSky propagates
     * to the caller, and attaching a null spatial would fail.
     */
    public void showSky() {
        loadSky();
        subSceneNode.attachChild(skySpatial);
    }

    public void hideSky() {
        if (skySpatial != null) {
            subSceneNode.detachChild(skySpatial);
        }
    }

    /**
     * Result contract shared by the loaders below: true when the model is present, whether just
     * loaded or cached; false after a reported failure.
     */
    private boolean loadGokceTestScene() {
        if (gokceTestSceneModel == null) {
            String rootPath = "/Applications/Quavelin/Hyve-3D.app/Contents/app/hyveassets/testfieldcolored.zip";
            try {

                assetManager.registerLocator(rootPath, ZipLocator.class);
                gokceTestSceneModel = assetManager.loadModel("testfieldcolored.scene");
                // Moves the model one unit down and doubles its size; the city scene is shifted
                // down the same way.
                gokceTestSceneModel.setLocalTranslation(0, -1f, 0);
                gokceTestSceneModel.setLocalScale(2);
                return true;
            } catch (Exception e) {
                // A locator whose zip fails to open would fail every later load.
                assetManager.unregisterLocator(rootPath, ZipLocator.class);
                errorVisualizer.showReasonOfException(e);
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * The car and city archives are given by bare file names, so they are opened relative to the
     * process's working directory.
     */
    private boolean loadCar() {
        if (carModel == null) {
            try {

                assetManager.registerLocator("fiat500.zip", ZipLocator.class);
                carModel = assetManager.loadModel("fiat500.scene");
                return true;
            } catch (Exception e) {
                errorVisualizer.showReasonOfException(e);
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    private boolean loadCubes1000() {
        if (cubes1000Model == null) {
            String rootPath = "/Applications/Quavelin/Hyve-3D.app/Contents/app/hyveassets/cubes1000.zip";
            try {

                assetManager.registerLocator(rootPath, ZipLocator.class);
                cubes1000Model = assetManager.loadModel("cubes1000.scene");
                return true;
            } catch (Exception e) {
                // A locator whose zip fails to open would fail every later load.
                assetManager.unregisterLocator(rootPath, ZipLocator.class);
                errorVisualizer.showReasonOfException(e);
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    private boolean loadCityScene() {
        if (citySceneModel == null) {
            try {

                assetManager.registerLocator("town.zip", ZipLocator.class);
                citySceneModel = assetManager.loadModel("main.scene");

                citySceneModel.setLocalTranslation(0, -1f, 0);
                // Lets the city scene both cast and receive shadows, if a shadow renderer is
                // active.
                citySceneModel.setShadowMode(RenderQueue.ShadowMode.CastAndReceive);
                return true;
            } catch (Exception e) {
                errorVisualizer.showReasonOfException(e);
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads from the asset manager's registered locators. Once skySpatial is set, later calls to
     * either loadSky variant do nothing, so a different sky cannot replace it this way.
     */
    public void loadSky() {
        if (skySpatial == null) {
            TextureKey key = new TextureKey("Textures/Sky/Bright/FullskiesBlueClear03.dds", true);
            key.setGenerateMips(true);
            Texture skyTex = assetManager.loadTexture(key);
            skySpatial = SkyFactory.createSky(assetManager, skyTex, SkyFactory.EnvMapType.CubeMap);
        }
    }

    /**
     * Unlike the no-argument variant, failures are thrown to the caller instead of being reported.
     */
    public void loadSky(File f) throws Exception {
        if (skySpatial == null) {
            // the locator root is the folder containing the file, the key is the file name
            String dir = f.getAbsoluteFile().getParent();
            String file = f.getName();
            // For example, a file at /data/skies/a.dds registers /data/skies as a locator root and
            // loads key a.dds; the locator stays registered afterwards.
            assetManager.registerLocator(dir, FileLocator.class);


            TextureKey key = new TextureKey(file, true);
            key.setGenerateMips(true);
            Texture skyTex = assetManager.loadTexture(key);
            skySpatial = SkyFactory.createSky(assetManager, skyTex, SkyFactory.EnvMapType.CubeMap);

        }
    }

    /**
     * Builds three arrows, each 10 units long, red along X, green along Y and blue along Z, all
     * starting at pos.
     */
    private Node createCoordinateAxes(Vector3f pos) {

        Arrow arrow;
        Node node = new Node("axes");

        arrow = new Arrow(Vector3f.UNIT_X.mult(10));
        arrow.setLineWidth(4); // make arrow thicker
        Geometry g = putShape(arrow, ColorRGBA.Red);
        g.setLocalTranslation(pos);
        node.attachChild(g);

        arrow = new Arrow(Vector3f.UNIT_Y.mult(10));
        arrow.setLineWidth(4); // make arrow thicker
        g = putShape(arrow, ColorRGBA.Green);
        g.setLocalTranslation(pos);
        node.attachChild(g);

        arrow = new Arrow(Vector3f.UNIT_Z.mult(10));
        arrow.setLineWidth(4); // make arrow thicker
        g = putShape(arrow, ColorRGBA.Blue);
        g.setLocalTranslation(pos);
        node.attachChild(g);

        return node;
    }

    /**
     * Unshaded wireframe material, so the shape shows in its flat color regardless of scene
     * lights.
     */
    private Geometry putShape(Mesh shape, ColorRGBA color) {
        Geometry g = new Geometry("coordinate axis", shape);
        Material mat = new Material(assetManager,
                "Common/MatDefs/Misc/Unshaded.j3md");
        mat.getAdditionalRenderState().setWireframe(true);
        mat.setColor("Color", color);
        g.setMaterial(mat);
        return g;
    }

    /**
     * Builds a flat wireframe grid with size lines in each direction, spaced 0.2 units apart,
     * centered on pos.
     */
    private Geometry createGrid(Vector3f pos, int size, ColorRGBA color) {
        Geometry g = new Geometry("wireframe grid", new Grid(size, size, 0.2f));
        Material mat = new Material(assetManager,
                "Common/MatDefs/Misc/Unshaded.j3md");
        mat.getAdditionalRenderState().setWireframe(true);
        mat.setColor("Color", color);
        g.setMaterial(mat);
        // center() first moves the grid's bounding center to the origin, so the move then places
        // that center exactly at pos.
        g.center().move(pos);
        return g;
    }

    /**
     * Fields are assigned before buildSceneComponents because building the grid and the light
     * adapters relies on them.
     */
    public Jme3HyveSceneManager(AssetManager assetManager, Jme3ThreadingHelper jme3ThreadingHelper, ErrorVisualizer errorVisualizer,String tempFolder) {
        this.tempFolder = tempFolder;
        this.assetManager = assetManager;
        this.jme3ThreadingHelper = jme3ThreadingHelper;
        this.errorVisualizer = errorVisualizer;
        buildSceneComponents();
    }

    /**
     * The three getters return the same adapter instances for the whole life of the manager.
     */
    public LightAdapter getAmbient() {
        return this.ambientLightl;
    }

    public LightAdapter getDirectional1() {
        return this.directionalLight_1;
    }

    public LightAdapter getDirectional2() {
        return this.directionalLight_2;
    }

    /**
     * subSceneNode is refreshed here by hand, once per frame, while it is a root of its own (only
     * the cube-map views show it). Without both calls, changed children would be rendered with
     * stale transforms and light lists. Attached under the application's root node, the root's
     * update refreshes it; jME allows no update of a child subtree on its own.
     */
    public void update(float tpf) {
        //TODO : Here we can add all spatials that need to be updated i.e. animated models
        if (subSceneNode.getParent() == null) {
            subSceneNode.updateLogicalState(tpf);
            subSceneNode.updateGeometricState();
        }
    }

    /**
     * Runs the load on a new two-thread pool and returns the task as its future. Shutting the pool
     * down right after submitting lets its thread exit once the task ends. Failures are reported
     * and yield null, so get() returns null rather than throwing. The spatial is only built here;
     * attaching it is left to the caller.
     */
    public Future<Spatial> loadSkyReturnFuture(final String path, final String file, final Sky.SourceType sourceType) {
        Callable loader = new Callable() {
            @Override
            public Spatial call() throws Exception {

                try {
                    // Clearing the cache makes a file loaded again under the same name be read
                    // fresh; if the manager is not a DesktopAssetManager, the cast failure is
                    // reported and loading continues.
                    try {
                        DesktopAssetManager dam = (DesktopAssetManager) assetManager;
                        dam.clearCache();
                    } catch (Exception e) {
                        errorVisualizer.showReasonOfException(e);
                        e.printStackTrace();
                    }

                    Spatial loadedSkySpatial;
                    // Only DDS sources are handled; any other source type falls through and the
                    // future yields null.
                    switch (sourceType) {
                        case DDS:
                            assetManager.registerLocator(path, FileLocator.class);
                            TextureKey key = new TextureKey(file, true);
                            key.setGenerateMips(true);
                            Texture skyTex = assetManager.loadTexture(key);
                            loadedSkySpatial = SkyFactory.createSky(assetManager, skyTex, SkyFactory.EnvMapType.CubeMap);
                            return loadedSkySpatial;

                        default:
                            break;
                    }

                    return null;
                } catch (Exception e) {
                    errorVisualizer.showReasonOfException(e);
                    e.printStackTrace();
                    return null;
                }
            }
        };



        FutureTask<Spatial> ttt = new FutureTask<Spatial>(loader);
        // Each call creates its own pool; the same pattern is used by all of the future-returning
        // loaders.
        ExecutorService executor = Executors.newFixedThreadPool(2);
        executor.execute(ttt);
        executor.shutdown();
        return ttt;
    }

    /**
     * Parses a PLY file into point and color arrays and wraps the generated graph in a node named
     * after path plus file. It follows the same threading and null-on-failure contract as
     * loadSkyReturnFuture.
     */
    public Future<Spatial> loadPointCloudReturnFuture(final String path, final String file) {
        Callable loader = new Callable() {
            @Override
            public Spatial call() throws Exception {
                try {
                    try {
                        DesktopAssetManager dam = (DesktopAssetManager) assetManager;
                        dam.clearCache();
                    } catch (Exception e) {
                        errorVisualizer.showReasonOfException(e);
                        e.printStackTrace();
                    }
                    // Created on first use and then shared by every later point-cloud load.
                    if (generator == null) {
                        generator = new RawPointCloudGraphGenerator(assetManager);
                    }
                    float[] points = null;
                    float[] colors = null;

                    // Fixed to false, so the PLY branch is the one that runs.
                    boolean randomcloud = false;
                    if (randomcloud) {
                        points = PointCloudHelper.generatePoints(PointCloudHelper.NUMPOINTS);
                        colors = PointCloudHelper.generateColors(PointCloudHelper.NUMPOINTS);
                    } else {
                        PointCloudData pcd = PointCloudHelper.parsePlyFile(path, file);
                        points = pcd.points;
                        colors = pcd.colors;
                    }
                    try {
                        // For example, path "/scans/" and file "room.ply" give the name
                        // "PointCloud from File '/scans/room.ply'"; path must end with a separator
                        // for the two to join correctly.
                        Node pointcloudroot = new Node("PointCloud from File '" + path +file+"'");
                        pointcloudroot.attachChild(generator.generatePointCloudGraph(points, colors));
                        return pointcloudroot;
                    } catch (Exception e) {
                        throw e;
                    }
                } catch (Exception e) {
                    errorVisualizer.showReasonOfException(e);
                    e.printStackTrace();
                    return null;
                }
            }
        };

        FutureTask<Spatial> ttt = new FutureTask<Spatial>(loader);
        ExecutorService executor = Executors.newFixedThreadPool(2);
        executor.execute(ttt);
        executor.shutdown();
        return ttt;
    }

    /**
     * Registers path as a file locator root and loads file relative to it. The locator stays
     * registered after the load.
     */
    public Future<Spatial> loadFBXReturnFuture(final String path, final String file, final Asset.Type type) {
        Callable loader = new Callable() {
            @Override
            public Spatial call() throws Exception {
                try {

                    try {
                        DesktopAssetManager dam = (DesktopAssetManager) assetManager;
                        dam.clearCache();
                    } catch (Exception e) {
                        errorVisualizer.showReasonOfException(e);
                        e.printStackTrace();
                    }

                    assetManager.registerLocator(path, FileLocator.class);
                    Spatial loadedSpatial = assetManager.loadModel(file);
                    return loadedSpatial;

                } catch (Exception e) {
                    errorVisualizer.showReasonOfException(e);
                    e.printStackTrace();
                    return null;
                }
            }
        };

        FutureTask<Spatial> ttt = new FutureTask<Spatial>(loader);
        ExecutorService executor = Executors.newFixedThreadPool(2);
        executor.execute(ttt);
        executor.shutdown();
        return ttt;
    }

    /**
     * The zipped type opens path + file as an archive and loads the .obj inside it with the same
     * base name. Other types load file from the directory path. teardownObj undoes the
     * registration.
     */
    public Future<Spatial> loadObjReturnFuture(final String path, final String file, final Asset.Type type) {
        Callable loader = new Callable() {
            @Override
            public Spatial call() throws Exception {
                try {

                    try {
                        DesktopAssetManager dam = (DesktopAssetManager) assetManager;
                        dam.clearCache();
                    } catch (Exception e) {
                        errorVisualizer.showReasonOfException(e);
                        e.printStackTrace();
                    }

                    if (type.equals(Asset.Type.OBJ_ZIPPED)) {
                        // Replaces every ".zip" occurrence in the name; for example "house.zip"
                        // becomes "house.obj", which must exist at the archive's root.
                        String scene = file.replace(".zip", ".obj");
                        assetManager.registerLocator(path + file, ZipLocator.class);
                        Spatial loadedSpatial = assetManager.loadModel(scene);
                        return loadedSpatial;
                    } else {
                        assetManager.registerLocator(path, FileLocator.class);
                        Spatial loadedSpatial = assetManager.loadModel(file);
                        return loadedSpatial;
                    }
                } catch (Exception e) {
                    errorVisualizer.showReasonOfException(e);
                    e.printStackTrace();
                    return null;
                }
            }
        };

        FutureTask<Spatial> ttt = new FutureTask<Spatial>(loader);
        ExecutorService executor = Executors.newFixedThreadPool(2);
        executor.execute(ttt);
        executor.shutdown();
        return ttt;
    }

    /**
     * Same archive scheme as the zipped OBJ case, but it looks for a .scene file: for example path
     * "/models/" and "yard.zip" open "/models/yard.zip" and load "yard.scene". Load failures are
     * reported and the future yields null.
     */
    public Future<Spatial> loadOgreZipReturnFuture(final String path, final String file) {
        Callable loader = new Callable() {
            @Override
            public Spatial call() throws Exception {

                try {
                    DesktopAssetManager dam = (DesktopAssetManager) assetManager;
                    dam.clearCache();
                } catch (Exception e) {
                    errorVisualizer.showReasonOfException(e);
                    e.printStackTrace();
                }

                try {
                    String scene = file.replace(".zip", ".scene");

                    assetManager.registerLocator(path + file, ZipLocator.class);
                    Spatial loadedSpatial = assetManager.loadModel(scene);
                    return loadedSpatial;

                } catch (Exception e) {
                    errorVisualizer.showReasonOfException(e);
                    e.printStackTrace();
                }

                return null;
            }
        };



        FutureTask<Spatial> ttt = new FutureTask<Spatial>(loader);
        ExecutorService executor = Executors.newFixedThreadPool(2);
        executor.execute(ttt);
        executor.shutdown();
        return ttt;
    }

    /**
     * Loads and attaches in one task on the render thread, so the imported model is added under
     * importedGeometriesNode without a future. When called from another thread, the method returns
     * before loading starts.
     */
    public void loadOgreZip(final String path, final String file) {
        final Callable loader = new Callable() {
            @Override
            public Spatial call() throws Exception {

                try {
                    DesktopAssetManager dam = (DesktopAssetManager) assetManager;
                    dam.clearCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String scene = file.replace(".zip", ".scene");

                    assetManager.registerLocator(path + file, ZipLocator.class);
                    Spatial loadedSpatial = assetManager.loadModel(scene);
                    // Attaching here is what makes the model visible and what lets
                    // clearAllImportedModels remove it later.
                    importedGeometriesNode.attachChild(loadedSpatial);
                } catch (Exception e) {
                    errorVisualizer.showReasonOfException(e);
                    e.printStackTrace();
                }
                return null;
            }
        };

        // Load errors are caught inside the task and reported, so the outer catch only sees
        // failures of the task wrapper itself.
        if (jme3ThreadingHelper.isThreadEqualToRenderThread(Thread.currentThread())) {
            try {
                loader.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            jme3ThreadingHelper.enqueue(loader);
        }

    }

    /**
     * Detaches everything under importedGeometriesNode at once; background models and the grid
     * hang directly under subSceneNode and are not affected.
     */
    public void clearAllImportedModels() {
        //todo: get line segment of spatials from session, compare with imported nodes, detach
        importedGeometriesNode.detachAllChildren();
    }

    /**
     * Each of the four names present shows its model and each one absent hides it, so an empty set
     * hides all of them. For example {"Car"} shows only the car, and hides the city and the sky as
     * well.
     */
    public void setBackGrounds(Set<String> allItems) {
        if (allItems.contains("City")) {
            showCityScene();
        } else {
            // The sky is hidden together with the city, but no entry in the set shows it again;
            // showSky has to be called for that.
            hideCityScene();
            hideSky();
        }
        if (allItems.contains("Car")) {
            showCar();
        } else {
            hideCar();
        }
        if (allItems.contains("Cubes")) {
            showCubes1000();
        } else {
            hideCubes1000();
        }
        if (allItems.contains("Test")) {
            showGokceTestScene();
        } else {
            hideGokceTestScene();
        }
    }

    public String getTempFolder() {
        return tempFolder;
    }

    /**
     * Undoes the locator registration of loadObjReturnFuture, choosing the archive path or the
     * directory by the same type test, and clears the cache so stale assets are not served later.
     * Failures are reported, not thrown.
     */
    public void teardownObj(final String path, final String file, final Asset.Type type) {
        try {
            try {
                DesktopAssetManager dam = (DesktopAssetManager) assetManager;
                dam.clearCache();
            } catch (Exception e) {
                errorVisualizer.showReasonOfException(e);
                e.printStackTrace();
            }

            // The key must match the one used at load time, for example "/models/house.zip" for a
            // zipped import, or the locator stays registered.
            if (type.equals(Asset.Type.OBJ_ZIPPED)) {
                assetManager.unregisterLocator(path + file, ZipLocator.class);
            } else {
                assetManager.unregisterLocator(path, FileLocator.class);
            }
        } catch (Exception e) {
            errorVisualizer.showReasonOfException(e);
            e.printStackTrace();
        }
    }

    public void teardownPointCloud(final String path, final String file) {
    }

    /**
     * Counterpart to loadOgreZip and loadOgreZipReturnFuture: clears the cache and unregisters the
     * path + file archive locator.
     */
    public void teardownOgreZip(final String path, final String file) {
        try {
            DesktopAssetManager dam = (DesktopAssetManager) assetManager;
            dam.clearCache();
        } catch (Exception e) {
            errorVisualizer.showReasonOfException(e);
            e.printStackTrace();
        }

        try {
            // Runs even if clearing the cache failed, since each step has its own try block.
            assetManager.unregisterLocator(path + file, ZipLocator.class);
        } catch (Exception e) {
            errorVisualizer.showReasonOfException(e);
            e.printStackTrace();
        }
    }
}
