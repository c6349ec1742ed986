/*
 * Builds a scene-graph model of a tablet under one root node: a flat gray housing box, a thinner
 * tinted screen box above it, and a round button in the border strip beyond one short edge of the
 * screen, all lit by an ambient and a downward directional light. The constructor stores the
 * dimensions and calls build once, so the model reflects only the values passed at construction.
 * Callers attach the node returned by getRootNode to their own scene.
 */
package com.quavelin.hyve3d.geometry;

import com.jme3.asset.AssetManager;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Cylinder;

public class Jme3TabletVisualization {

    /**
     * These defaults are overwritten by the constructor, which sets every dimension and the scale
     * before build reads them.
     */
    float tabletHeightInPortraitMode = 11f;
    float tabletWidthInPortraitMode = 6f;
    float tabletThickness = 0.5f;
    float tabletScreenPortraitWidth = 5.1f;
    float tabletScreenPortraitHeight = 7.6f;

    float tabletScale = 1f;
    AssetManager assetManager;
    Node rootNode = new Node("device rootnode");
    ColorRGBA housingColor = new ColorRGBA(0.5f, 0.5f, 0.5f, 0.8f);
    ColorRGBA screenColor = new ColorRGBA(0.6f, 0.6f, 0.8f, 0.4f);

    public Jme3TabletVisualization(final AssetManager assetManager, final float tabletHeightInPortraitMode, final float tabletWidthInPortraitMode, final float tabletScreenPortraitWidth,
            final float tabletScreenPortraitHeight, final float tabletThickness, final float tabletScale) {
        super();
        this.assetManager = assetManager;
        this.tabletHeightInPortraitMode = tabletHeightInPortraitMode;
        this.tabletWidthInPortraitMode = tabletWidthInPortraitMode;
        this.tabletScreenPortraitWidth = tabletScreenPortraitWidth;
        this.tabletScreenPortraitHeight = tabletScreenPortraitHeight;
        this.tabletThickness = tabletThickness;
        this.tabletScale = tabletScale;

        build();
    }

    public Node getRootNode() {
        return this.rootNode;
    }

    private void build() {
        // Scaling the root scales housing, screen, button and their offsets together, so all
        // dimensions can be given in model units.
        rootNode.setLocalScale(tabletScale);
        // Box takes half extents, hence the 0.5 factors; width runs along x, thickness along y and
        // height along z, so the tablet lies flat in the xz plane. The screen is a tenth as thick
        // as the housing.
        final Vector3f housingExtend = new Vector3f(tabletWidthInPortraitMode * 0.5f, tabletThickness * 0.5f, tabletHeightInPortraitMode * 0.5f);
        final Vector3f screenExtend = new Vector3f(tabletScreenPortraitWidth * 0.5f, 0.1f * tabletThickness * 0.5f, tabletScreenPortraitHeight * 0.5f);
        
        
        Geometry housing = new Geometry("device housing", new Box(housingExtend.x, housingExtend.y, housingExtend.z));
        Geometry screen = new Geometry("device screen", new Box(screenExtend.x, screenExtend.y, screenExtend.z));

        screen.setLocalTranslation(0, 0, 0);

        // With thickness 0.5 the housing spans y from -0.75 to -0.25 while the screen spans
        // ±0.025, so the screen sits above the housing's top face.
        housing.setLocalTranslation(0, -tabletThickness, 0);

        Geometry button = new Geometry("button", new Cylinder(2, 12, 0.5f, 0.1f, true));
        // A quarter turn about x turns the cylinder's axis from z to y, so its round face lies
        // flat like the screen.
        button.setLocalRotation(new Quaternion(new float[] { FastMath.HALF_PI, 0, 0 }));
        // Centers the button in the border between screen edge and housing edge: with height 11
        // and screen height 7.6 this is 3.8 + 0.25 * 3.4 = 4.65, halfway between 3.8 and 5.5.
        button.setLocalTranslation(0, 0, 0.5f * tabletScreenPortraitHeight + 0.25f * (tabletHeightInPortraitMode - tabletScreenPortraitHeight));

        rootNode.attachChild(button);

        rootNode.attachChild(screen);
        rootNode.attachChild(housing);
        rootNode.setLocalTranslation(0, 0, -0.6f * tabletThickness);

        // screen
        final Material matScreen = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        // Unshaded ignores lights, so the screen and the button, which reuses this material, keep
        // their flat color.
        matScreen.setColor("Color", screenColor);

        screen.setMaterial(matScreen);

        // housing
        final Material matHousing = new Material(assetManager, "Common/MatDefs/Light/Lighting.j3md");
        matHousing.setColor("Diffuse", housingColor);
        // Alpha blending uses the housing color's 0.8 alpha, so the housing is partly see-through.
        matHousing.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

        // to render transparent objects, sorting geometries is needed
        housing.setMaterial(matHousing);
        housing.setQueueBucket(RenderQueue.Bucket.Transparent);

        button.setMaterial(matScreen);

        final AmbientLight al = new AmbientLight();
        al.setColor(ColorRGBA.White.mult(0.3f));
        // Lights added to rootNode affect only this subtree; the ambient light at 30 percent keeps
        // faces that the directional light misses visible.
        rootNode.addLight(al);

        final DirectionalLight dl = new DirectionalLight();
        dl.setColor(ColorRGBA.White);
        // Points straight down -y, onto the top faces of housing and button.
        dl.setDirection(new Vector3f(0, -1f, 0).normalizeLocal());
        rootNode.addLight(dl);
    }
}
