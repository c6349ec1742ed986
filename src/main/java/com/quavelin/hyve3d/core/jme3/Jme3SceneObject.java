/*
 * Base for visible scene objects: holds the asset manager, renderer, render thread and a root node
 * named after the concrete class. Helpers build unshaded wireframe arrow geometries for single
 * arrows and axis crosses. show and hide switch visibility by detaching the root node from its
 * parent and remembering that parent so show can reattach it; both move to the render thread
 * through the renderer first. A root node never hidden has no remembered parent, so show leaves it
 * alone.
 */
package com.quavelin.hyve3d.core.jme3;

import com.quavelin.hyve3d.core.VisibilityChanger;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.debug.Arrow;

import java.util.concurrent.Callable;

import org.joda.time.Duration;

/**
 * visible 3D object in the scene
 */
public abstract class Jme3SceneObject implements VisibilityChanger {


    protected AssetManager assetManager;
    protected Jme3HisClientRenderer jmeRenderer;
    protected Thread renderThread;
    protected Node rootNode;

    private Node parent;

    public Jme3SceneObject(AssetManager assetManager, Jme3HisClientRenderer jmeApp, Thread renderThread) {
        this.assetManager = assetManager;
        this.jmeRenderer = jmeApp;
        this.renderThread = renderThread;
        // The identity hash in the name tells apart several instances of the same class in the
        // scene graph.
        this.rootNode = new Node(this.getClass().getSimpleName() + " (" + hashCode() + ") Root");
    }

    public Node getRootNode() {
        return rootNode;
    }

    /**
     * Every geometry made here is named "coordinate axis" and drawn as wireframe in a flat
     * unshaded color.
     */
    protected Geometry putShape(Mesh shape, ColorRGBA color) {
        Geometry g = new Geometry("coordinate axis", shape);
        Material mat = new Material(assetManager,
                "Common/MatDefs/Misc/Unshaded.j3md");
        mat.getAdditionalRenderState().setWireframe(true);
        mat.setColor("Color", color);
        g.setMaterial(mat);
        return g;
    }

    protected Node createCoordinateAxes(Vector3f pos) {
       // Defaults to arrows 2 units long on each axis.
       return createCoordinateAxes(pos, new Vector3f(2,2,2));

    }

    protected Node createArrow(Vector3f pos, Vector3f dir, ColorRGBA color, float thickness) {

        Node node = new Node("axes");
        Arrow arrow = new Arrow(dir);
        arrow.setLineWidth(thickness);
        Geometry g = putShape(arrow, color);
        g.setLocalTranslation(pos);
        node.attachChild(g);
        return node;
    }

    /**
     * Builds X red, Y green and Z blue arrows, each starting at pos with the length taken from the
     * matching component of sizeEachDimension.
     */
    protected Node createCoordinateAxes(Vector3f pos, Vector3f sizeEachDimension) {
        Node node = new Node("axes");

        // create axis cross

        Arrow arrow = new Arrow(new Vector3f(sizeEachDimension.x, 0, 0));
        arrow.setLineWidth(2); // make arrow thicker
        Geometry g = putShape(arrow, ColorRGBA.Red);
        g.setLocalTranslation(pos);
        node.attachChild(g);

        arrow = new Arrow(new Vector3f(0, sizeEachDimension.y, 0));
        arrow.setLineWidth(2); // make arrow thicker
        g = putShape(arrow, ColorRGBA.Green);
        g.setLocalTranslation(pos);
        node.attachChild(g);

        arrow = new Arrow(new Vector3f(0, 0, sizeEachDimension.z));
        arrow.setLineWidth(2); // make arrow thicker
        g = putShape(arrow, ColorRGBA.Blue);
        g.setLocalTranslation(pos);
        node.attachChild(g);

        return node;
    }

    @Override
    public void show() {
        show(null);
    }

    @Override
    public void hide() {
        hide(null);
    }

    @Override
    public void show(final Duration transitionDuration) {

        // Thread check goes through the renderer rather than comparing with the renderThread field
        // as subclasses do.
        if(!jmeRenderer.isThreadEqualToRenderThread(Thread.currentThread())) {
            jmeRenderer.enqueue(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    show(transitionDuration);
                    return null;
                }
            });
            return;
        }
        // Already attached means nothing to do.
        if(!isHidden()) {
            return;
        }

        // The parent is known only after a hide, so a node that was never hidden stays where it
        // is.
        if(null != this.parent) {
            this.parent.attachChild(this.rootNode) ;
        }
    }

    protected boolean isHidden() {
        // Hidden is defined purely as having no parent node, whoever detached it.
        return rootNode.getParent() == null;
    }

    @Override
    public void hide(final Duration transitionDuration) {
        if(!jmeRenderer.isThreadEqualToRenderThread(Thread.currentThread())) {
            jmeRenderer.enqueue(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    hide(transitionDuration);
                    return null;
                }
            });
            return;
        }
        if(isHidden()) {
            return;
        }
        // The parent is remembered before detaching so a later show can put the node back in the
        // same place.
        this.parent = rootNode.getParent();
        this.parent.detachChild(rootNode);
    }

}
