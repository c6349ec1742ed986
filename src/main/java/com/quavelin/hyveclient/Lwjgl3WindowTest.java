/*
 * Starts a jMonkeyEngine application in a borderless window at a fixed desktop position and size,
 * builds a scene of three opaque cubes and one larger translucent red slab, and moves the slab
 * away from the default camera every frame. main fills the static settings object and hands it to
 * the static app before start, and toggleToFullscreen reuses both, so it relies on main having
 * assigned them first. simpleInitApp keeps the slab in geom4 so simpleUpdate can move it.
 */
package com.quavelin.hyveclient;

import com.quavelin.test.SomeClassInSharedLib;
import com.jme3.app.SimpleApplication;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.system.AppSettings;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class Lwjgl3WindowTest extends SimpleApplication
{
    static Lwjgl3WindowTest app;
    static AppSettings settings;

    public static void main(String[] args)
    {
        System.out.println(SomeClassInSharedLib.Foo);
        app = new Lwjgl3WindowTest();
        settings = new AppSettings(true);
        settings.setTitle("My Awesome Game");
        settings.setVSync(true);
        settings.setSamples(2);
        settings.setResizable(true);
        settings.setRenderer("LWJGL-OpenGL41");
        settings.setDepthBits(32);
        settings.setUseInput(true);
        settings.setFullscreen(false);
        settings.setUseRetinaFrameBuffer(true);
        settings.setCenterWindow(false);
        // Centring is turned off above so these explicit coordinates are used; x 2560 with y 0
        // places the window's corner 2560 pixels right of the desktop origin.
        settings.setWindowXPosition(2560);
        settings.setWindowYPosition(0);
        settings.setWindowSize(1728,1117);
        // Stored as a raw boolean key on the settings map rather than through a typed setter.
        settings.putBoolean("Undecorated", true);

        // Skipping the settings dialog means the values set above are used as they stand.
        app.setShowSettings(false);
        app.setSettings(settings);
        app.start();
    }

    public static void toggleToFullscreen() {
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        DisplayMode[] modes = device.getDisplayModes();
        // Only the first mode the device reports (index 0) is applied; its width, height, refresh
        // rate and bit depth are copied into the shared settings.
        int i = 0;

        settings.setResolution(modes[i].getWidth(), modes[i].getHeight());
        settings.setFrequency(modes[i].getRefreshRate());
        settings.setBitsPerPixel(modes[i].getBitDepth());
        // Fullscreen is requested only when the device reports support; otherwise the new
        // resolution is applied in windowed mode.
        settings.setFullscreen(device.isFullScreenSupported());
        app.setSettings(settings);

        // The new settings take effect only once the context is restarted.
        app.restart();
    }


    /**
     * Assigned in simpleInitApp, which runs before the first simpleUpdate reads it.
     */
    private Geometry geom4;

    @Override
    public void simpleInitApp()
    {
        // With the fly camera off, the view stays at the default camera position and orientation.
        flyCam.setEnabled(false);
        Box b = new Box(1, 1, 1);
        Geometry geom = new Geometry("Box", b);
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", ColorRGBA.Red);
        geom.setMaterial(mat);
        geom.move(0,0,-4);
        rootNode.attachChild(geom);

        Box b2 = new Box(1, 1, 1);
        Geometry geom2 = new Geometry("Box", b2);
        Material mat2 = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat2.setColor("Color", ColorRGBA.Blue);
        geom2.setMaterial(mat2);
        geom2.move(3,0,0);
        rootNode.attachChild(geom2);

        Box b3 = new Box(1, 1, 1);
        Geometry geom3 = new Geometry("Box", b3);
        geom3.move(-3,3,0);
        Material mat3 = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat3.setColor("Color", ColorRGBA.Green);
        geom3.setMaterial(mat3);
        rootNode.attachChild(geom3);

        // Box takes half-extents, so this slab spans 6 by 6 units and is 2 units deep.
        float ext = 3;
        Box b4 = new Box(ext, ext, 1);
        geom4 = new Geometry("Box", b4);
        Material mat4 = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        // Alpha 0.5 plus alpha blending lets the cubes show through the slab; culling is off so
        // its inner faces stay visible as it passes the other boxes.
        mat4.setTransparent(true);
        mat4.setColor("Color", new ColorRGBA(1,0,0,0.5f));
        geom4.setMaterial(mat4);
        mat4.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        mat4.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
        rootNode.attachChild(geom4);

        float w = 1793;
        float h = 1084;

        float wscreen = 1920;
        float hscreen = 1200;
        // Worked values: vpr = 1920 / 896.5 ≈ 2.142 and vpt = 1200 / 542 ≈ 2.214.
        float vpr = wscreen/(w*0.5f);
        float vpt = hscreen/(h*0.5f);

        System.out.println("cam.getViewPortLeft() = "+cam.getViewPortLeft()
                +"\n "
                +"cam.getViewPortRight() = "+cam.getViewPortRight()
                +"\n "
                +"cam.getViewPortTop() = "+cam.getViewPortTop()
                +"\n "
                +"cam.getViewPortBottom() = "+cam.getViewPortBottom()
                +"\n "
        );

    }

    private void openSecondWindow() {
        JPanel p = new JPanel();

        JWindow w = new JWindow();
        w.add(p);

        // The window is made visible on the Swing event thread instead of the caller's thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                w.setVisible(true);
            }
        });

    }

    private boolean fs = false;

    @Override
    public void simpleUpdate(float tpf) {
        // Moves the slab 0.5 units per second along negative z; at 60 frames per second tpf is
        // about 0.0167, so each step is about 0.0083 units.
        geom4.move(0,0,-0.5f*tpf);
    }


}
