/*
 * Starts a jMonkeyEngine window with fixed settings and fills the root node with four unshaded
 * boxes and one half-transparent slab. It also records the render thread, so Jme3ThreadingHelper
 * callers can ask whether they run on it.
 */
package com.quavelin.hyveclient;

import com.quavelin.hyve3d.rendering.Jme3ThreadingHelper;
import com.jme3.app.SimpleApplication;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.system.AppSettings;

public class Test2 extends SimpleApplication implements Jme3ThreadingHelper {

    private Thread renderThread;
    private Geometry geom4;
    private AppSettings settings;

    /**
     * Compares against the thread recorded in simpleInitApp, so it may only be called after that
     * method has run. Before that, renderThread is null and the call throws.
     */
    @Override
    public boolean isThreadEqualToRenderThread(Thread currentThread) {
        return renderThread.equals(currentThread);
    }

    @Override
    public void simpleInitApp() {
        // simpleInitApp runs on the engine's render thread, so capturing currentThread here
        // records that thread.
        renderThread = Thread.currentThread();

        // Box takes half-extents, so each Box(1, 1, 1) is a 2x2x2 cube centred on its geometry's
        // position. This one stays at the origin.
        Box bx = new Box(1, 1, 1);
        Geometry geomx = new Geometry("Box", bx);
        Material matx = new Material(assetManager,
                "Common/MatDefs/Misc/Unshaded.j3md");
        matx.setColor("Color", ColorRGBA.Blue);
        geomx.setMaterial(matx);
        rootNode.attachChild(geomx);

        Box b = new Box(1, 1, 1);
        Geometry geom = new Geometry("Box", b);
        Material mat = new Material(assetManager,
                "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", ColorRGBA.Red);
        geom.setMaterial(mat);
        geom.move(0, 0, -4f);
        rootNode.attachChild(geom);

        Box b2 = new Box(1, 1, 1);
        Geometry geom2 = new Geometry("Box", b2);
        Material mat2 = new Material(assetManager,
                "Common/MatDefs/Misc/Unshaded.j3md");
        mat2.setColor("Color", ColorRGBA.Blue);
        geom2.setMaterial(mat2);
        geom2.move(3, 0, 0);
        rootNode.attachChild(geom2);

        Box b3 = new Box(1, 1, 1);
        Geometry geom3 = new Geometry("Box", b3);
        geom3.move(-3, 3, 0);
        Material mat3 = new Material(assetManager,
                "Common/MatDefs/Misc/Unshaded.j3md");
        mat3.setColor("Color", ColorRGBA.Green);
        geom3.setMaterial(mat3);
        rootNode.attachChild(geom3);

        float ext = 3;
        // Half-extents of 3, 3 and 1 make a 6x6x2 slab centred at the origin, enclosing the origin
        // cube.
        Box b4 = new Box(ext, ext, 1);
        geom4 = new Geometry("Box", b4);
        Material mat4 = new Material(assetManager,
                "Common/MatDefs/Misc/Unshaded.j3md");
        mat4.setTransparent(true);
        // Alpha 0.5 only shows through because the blend mode below is Alpha. With face culling
        // off, back faces are drawn too, so the slab's far side stays visible through its front.
        mat4.setColor("Color", new ColorRGBA(1f, 0, 0, .5f));
        geom4.setMaterial(mat4);
        mat4.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        mat4.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
        rootNode.attachChild(geom4);


    }

    public static void main(String[] args) {
        AppSettings settings = new AppSettings(true);
        
        settings.setTitle("Hyve3D Test 2 Render Window");
        settings.setVSync(true);
        settings.setSamples(1);
        settings.setResizable(true);
        settings.setRenderer(AppSettings.LWJGL_OPENGL2);
        settings.setDepthBits(32);
        settings.setUseInput(true);
        settings.setFullscreen(false);
        settings.isGammaCorrection();
        settings.setGammaCorrection(false);

        Test2 test2 = new Test2();
        // With the settings dialog enabled, start shows it first, preloaded with these settings.
        test2.setShowSettings(true);
        test2.setSettings(settings);
        test2.start();
    }

}
