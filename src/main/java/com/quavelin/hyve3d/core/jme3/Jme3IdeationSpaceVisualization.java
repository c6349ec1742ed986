/*
 * Shows an ideation space as a flat magenta cylinder with a direction arrow plus a text nameplate
 * under this object's root node. Position and rotation setters only record the new transform and
 * raise a flag on the render thread, and update(tpf) applies it on the next call and re-aims the
 * label. Camera-rig moves change the label's look-at target, and IdeationSpace property events
 * feed the setters. build must have run before update or a queued setName reaches the label, since
 * build creates it.
 */
package com.quavelin.hyve3d.core.jme3;

import com.quavelin.hyve3d.core.CamRigPositionAndRotationListener;
import com.quavelin.hyve3d.core.IdeationSpaceVisualization;
import com.quavelin.hyve3d.network.interconnection.IdeationSpace;
import com.quavelin.hyve3d.rendering.projection.SixCameraRig;
import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Cylinder;

import java.util.concurrent.Callable;

public class Jme3IdeationSpaceVisualization extends Jme3SceneObject implements
        IdeationSpaceVisualization, CamRigPositionAndRotationListener, IdeationSpace.IdeationSpacePropertyListener {


    private BitmapText label;

    private Vector3f absolutePosition = new Vector3f();
    private Quaternion absoluteRotation = new Quaternion();

    private Node visualizationRoot = new Node();

    public Jme3IdeationSpaceVisualization(AssetManager assetManager,
            Jme3HisClientRenderer jmeRenderer, Thread renderThread) {
        super(
                assetManager, jmeRenderer, renderThread);
    }

    /**
     * The shape sits under visualizationRoot and the label directly under the root node, so
     * rotations turn the shape and arrow but not the label.
     */
    public void build() {
        // create the 3D ideation space shape and the nameplate above.

        // a flat cylinder serves as the visualisation placeholder
        Material matMagenta = new Material(assetManager,
                "Common/MatDefs/Misc/Unshaded.j3md");
        matMagenta.setColor("Color", ColorRGBA.Magenta);

		float r1 = 0.25f, r2 = 0.25f, h = .10f;
        // jME's Cylinder runs along Z; rotating a half pi about X below stands that axis up so the
        // 0.1-high disc lies flat.
        Mesh shape = new Cylinder(4, 16, r1, r2, h, true, false);
        Geometry g = new Geometry("center", shape);
        g.setMaterial(matMagenta);
        g.rotate(FastMath.HALF_PI, 0, 0);
        visualizationRoot.attachChild(g);

        float l = 1;
        // A 1-unit arrow along +Z with line width 10 marks the space's facing direction and turns
        // with visualizationRoot.
        visualizationRoot.attachChild(createArrow(new Vector3f(0,0,0), new Vector3f(0, 0, l), ColorRGBA.Magenta, 10));

        getRootNode().attachChild(visualizationRoot);

        // create a nameplate

        BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");
        float textSize = 0.35f;
        label = new BitmapText(font, false);
        label.setSize( textSize);
        label.setText("Ideationspace");
        label.getLineWidth();
        label.setColor(new ColorRGBA(1, 1, 1, 0.8f));
        // Places the label 0.65 units above the centre, above the 0.25-radius disc.
        Vector3f pos = new Vector3f(0, 0.65f, 0);

        label.setLocalTranslation(pos);

        Vector3f lookat = new Vector3f(0, 0, 0);
        Vector3f up = Vector3f.UNIT_Y;
        label.lookAt(lookat, up);
        label.updateLogicalState(1.0f);
        getRootNode().attachChild(label);

        // Records the origin as the first look-at target so later re-aiming has a value.
        orientLabelToWorldPosition(lookat);
    }


    /**
     * Target the label faces; update re-aims at it whenever position, rotation or the camera rig
     * changed.
     */
    private Vector3f lastLookAtForLabel = new Vector3f(0,0,0);
    private boolean rotationUpdate = false;
    private boolean positionUpdate = false;

    boolean labelNeedsUpdating = false;

    private void orientLabelToWorldPosition(Vector3f w)
    {
        lastLookAtForLabel = w;
        label.lookAt(w, Vector3f.UNIT_Y);

    }

    private void reOrientLabelToLastKnownWorldPosition()
    {
        orientLabelToWorldPosition(lastLookAtForLabel);
    }

    /**
     * Position moves the whole root node, label included, while rotation goes only to
     * visualizationRoot; any change, or a flag set by camRigPositionHasChanged, re-aims the label
     * once and clears the flag.
     */
    public void update(float tpf) {

        if (positionUpdate) {
            getRootNode().setLocalTranslation(absolutePosition);
            this.labelNeedsUpdating = true;
            positionUpdate = false;
        }
        if (rotationUpdate) {
            visualizationRoot.setLocalRotation(absoluteRotation);

            this.labelNeedsUpdating = true;
            rotationUpdate = false;
        }

        if(labelNeedsUpdating) {
            reOrientLabelToLastKnownWorldPosition();
            labelNeedsUpdating = false;
        }

    }

    @Override
    public void setPosition(final Vector3f position) {

        // The null check runs before any thread hop so the exception reaches the original caller.
        if (position == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        if (!Thread.currentThread().equals(renderThread)) {
            jmeRenderer.enqueue(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    setPosition(position);
                    return null;

                }
            }
                    );

            return;
        }

        positionUpdate = true;

        // The vector is stored as given, not copied, and applied on the next update.
        absolutePosition = position;
    }

    @Override
    public void setRotation(final Quaternion rotation) {

        if (rotation == null) {
            throw new IllegalArgumentException("rotation must not be null");
        }
        if (!Thread.currentThread().equals(renderThread)) {
            jmeRenderer.enqueue(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    setRotation(rotation);
                    return null;

                }
            }
                    );

            return;
        }
        rotationUpdate = true;
        absoluteRotation = rotation;
    }

    @Override
    public void setName(final String name) {
        // Always queued, even on the render thread, so the text changes only when the renderer
        // runs the task.
        jmeRenderer.enqueue(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                label.setText(name);
                return this;
            }
        });
    }

    @Override
    public void camRigPositionHasChanged(SixCameraRig camRig) {

        // re-orient the name plate towards the camera rig
         this.lastLookAtForLabel = camRig.getPosition();
         labelNeedsUpdating = true;
    }

    @Override
    public void camRigRotationHasChanged(SixCameraRig camRig) {
    }

    @Override
    public void onTransformationHasChanged(IdeationSpace space) {
        // Each setter enqueues itself when called off the render thread, so both flags are set
        // before a later update applies them.
        this.setRotation(space.getRotation());
        this.setPosition(space.getPosition());
    }

    @Override
    public void onNameHasChanged(IdeationSpace space) {
        this.setName(space.getName());
    }
}
