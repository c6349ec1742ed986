/*
 * Launches a jMonkeyEngine application in a resizable, uncentred window whose renderer name comes
 * from HyveClientApplication.openglVersion, and builds a scene of a red, a blue and a green
 * unit-half-extent cube plus a larger translucent red slab. main configures the static settings
 * before start; the engine then calls simpleInitApp once, which keeps the slab in geom4, and calls
 * simpleUpdate each frame to push the slab along negative z.
 */
package com.quavelin.hyveclient;

import com.jme3.app.SimpleApplication;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.system.AppSettings;

public class Test1 extends SimpleApplication
{
    static Test1 app;
    static AppSettings settings;

    public static void main(String[] args)
    {

        app = new Test1();
        settings = new AppSettings(true);
        settings.setTitle("Hyve3D Test 1 Render Window");
        settings.setVSync(true);
        settings.setSamples(2);
        settings.setResizable(true);
        settings.setRenderer(HyveClientApplication.openglVersion);
        settings.setDepthBits(32);
        settings.setUseInput(true);
        settings.setFullscreen(false);
        settings.setUseRetinaFrameBuffer(true);
        settings.setCenterWindow(false);

        // Without the settings dialog these values are applied directly.
        app.setShowSettings(false);
        app.setSettings(settings);

        app.start();
    }



    private Geometry geom4;

    @Override
    public void simpleInitApp()
    {
        // Disabling the fly camera keeps the view fixed at the default camera.
        flyCam.setEnabled(false);
        Box b = new Box(1, 1, 1);
        Geometry geom = new Geometry("Box", b);
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", ColorRGBA.Red);
        geom.setMaterial(mat);
        // Placed 4 units along negative z, farther from the default camera than the blue and green
        // cubes.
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

        float ext = 3;
        // Half-extents of 3, 3 and 1 give a slab 6 by 6 by 2 units.
        Box b4 = new Box(ext, ext, 1);
        geom4 = new Geometry("Box", b4);
        Material mat4 = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        // Half alpha with alpha blending makes the slab see-through; disabling face culling keeps
        // its back faces drawn.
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
        // Worked values: 1920 / 896.5 ≈ 2.142 and 1200 / 542 ≈ 2.214.
        float vpr = wscreen/(w*0.5f);
        float vpt = hscreen/(h*0.5f);

        // Prints the camera's viewport fractions as set when initialisation runs.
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

    @Override
    public void simpleUpdate(float tpf) {
        // Speed scales with tpf, so the slab travels 0.5 units per second regardless of frame
        // rate.
        geom4.move(0,0,-0.5f*tpf);
    }

}
