/*
 * Shows a space as a flat disc with a direction arrow and its name on two back-to-back labels,
 * unless the space is marked local. The constructor places the root node from the space's
 * transformation and queues build through addChange under the key building. Property change events
 * from the space are turned into runnables queued the same way. A moved space also reports its new
 * transformation to the session visualizer, through a local or a remote callback chosen by
 * islocal.
 */
package com.quavelin.hyve3d.rendering;

import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Cylinder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** This class visualizes a Space data object
 * It shows a small disc with a direction arrow and its name attached, unless the space is the local one
 * @see Jme3HyveDataVisualization
 * @see Jme3SessionVisualizer
 * @see Space
 */
public class Jme3SpaceVisualization extends Jme3HyveDataVisualization implements PropertyChangeListener
{
    private com.quavelin.hyve3d.data.domainobjects.Space space;
    /**
     * Groups the disc and the arrow so they are attached to the root node as one child; the two
     * labels are attached to the root node on their own.
     */
    private Node visualizationRoot = new Node();
    private BitmapText label;
    private BitmapText label2;
    /**
     * Read when build and the transformation runnable run, not when they are queued, so setIsLocal
     * only changes colour, attachment and callback choice if called before those runnables run.
     */
    private boolean islocal = false;
    /**
     * Holds the newest name; it is set as soon as the event arrives, and the queued runnable reads
     * the field, so the labels show whatever name is current when it runs.
     */
    private String spaceLabelText;
    private Jme3SessionVisualizer sessionVisualizer;

    /**
     * Last value given to setVisible, used to skip calls that would not change the cull hint.
     */
    private boolean visible = true;

    public Jme3SpaceVisualization(AssetManager assetManager, com.quavelin.hyve3d.data.domainobjects.Space space, final Jme3SessionVisualizer.Updater visUpdater, Jme3SessionVisualizer sessionVisualizer, ProgressVisualizer progressVisualizer)
    {
        super(assetManager, space, visUpdater, progressVisualizer);
        this.space = space;
        this.sessionVisualizer = sessionVisualizer;
        // The root node is placed at once from the current transformation, while the disc, arrow
        // and labels are only made by the runnable queued under the key building.
        Transformation t = space.getTransformation();
            Node root = getRootNode();
            root.setLocalTranslation(t.getPosition());
            root.setLocalRotation(t.getRotation());
            spaceLabelText = space.getName();
        addChange("building", new Runnable(){
            @Override public void run() {
                build();
            }});
    }

    public Space getSpace()
    {
        return space;
    }

    @Override public void destroy() {
        super.destroy();
    }


    @Override public void propertyChange(PropertyChangeEvent evt) {
        // Events from any other source are ignored; property names are matched by suffix, so any
        // name ending in transformation or name is handled.
        if ( evt.getSource() == space )
        {
            String prop = evt.getPropertyName();
            if (prop.endsWith("transformation"))
            {
                final Transformation t = (Transformation)evt.getNewValue();
                Runnable r = new Runnable(){
                    @Override public void run() {
                        Node root = getRootNode();
                        root.setLocalTranslation(t.getPosition());
                        root.setLocalRotation(t.getRotation());
                        // islocal is checked when the runnable runs and decides which session
                        // visualizer callback receives the new transformation.
                        if ( islocal )
                        {
                            sessionVisualizer.onTransformationHasChangedInLocalVisualization(Jme3SpaceVisualization.this, t);
                        }
                        else
                        {
                            sessionVisualizer.onTransformationHasChangedInRemoteVisualization(Jme3SpaceVisualization.this, t);
                        }
                    }
                };
                addChange("transformation", r);
            }
            else if (prop.endsWith("name"))
            {
                spaceLabelText = (String)evt.getNewValue();
                    Runnable r = new Runnable(){
                        @Override public void run() {
                            label.setText(spaceLabelText);
                            label2.setText(spaceLabelText);
                        }
                    };
                    addChange("name", r);

            }
        }
    }

    private void build()
    {
        Material matMagenta = new Material( assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        // Green marks the local space and magenta a remote one; the same choice colours the arrow.
        matMagenta.setColor("Color", islocal ? ColorRGBA.Green : ColorRGBA.Magenta);
        float r1 = 0.25f;
        float r2 = 0.25f;
        float h = 0.1f;
        // A closed cylinder with 4 axis and 16 radial samples, radius 0.25 at both ends and height
        // 0.1, giving a thin disc 0.5 units across.
        Mesh shape  = new Cylinder(4, 16, r1, r2, h, true, false);
        Geometry g = new Geometry("center", shape);
        g.setMaterial(matMagenta);
        // The cylinder runs along the z axis; a quarter turn about x lays the disc flat in the
        // horizontal x-z plane.
        g.rotate(FastMath.HALF_PI, 0,0);
        visualizationRoot.attachChild(g);
        float l = 1.0f;
        // The arrow runs from the disc centre one unit along negative z, showing the space's
        // direction.
        visualizationRoot.attachChild(this.createArrow(new Vector3f(0,0,0), new Vector3f(0,0,-1 * l), islocal ? ColorRGBA.Green : ColorRGBA.Magenta, 10f));

        BitmapFont font = assetManager.loadFont( "Interface/Fonts/Default.fnt");
        // Both labels sit 0.65 units above the origin, above the disc, which is only 0.1 high.
        Vector3f pos = new Vector3f(0f, 0.65f, 0f);
        label = new BitmapText(font, false);
        float textSize = 0.35f;
        label.setSize(textSize);
        label.setText(spaceLabelText);
        label.setColor(new ColorRGBA(1f, 1f, 1f, 0.8f));
        label.setLocalTranslation(pos);

        // second label turned around so the name is readable from behind
        label2 = new BitmapText(font, false);
        label2.setSize(textSize);
        label2.setText(spaceLabelText);
        label2.setColor(new ColorRGBA(1f, 1f, 1f, 0.8f));
        label2.setLocalTranslation(pos);
        label2.rotate(0, FastMath.PI, 0);

        // A local space still builds every part but attaches none of them, so nothing of it is
        // drawn.
        if ( ! islocal )
        {
            getRootNode().attachChild(label);
            getRootNode().attachChild(label2);
            getRootNode().attachChild(visualizationRoot);
        }
        orientAndPositionLabel();
    }

    private void orientAndPositionLabel()
    {
    }


    public void setIsLocal()
    {
        islocal = true;
    }


    public void setVisible(boolean b)
    {
        // The cull hint changes only when the requested state differs; Always hides the root node
        // and everything under it, Inherit returns to the parent's culling.
        if ( visible != b )
        {
            visible = b;
            getRootNode().setCullHint(b ? Spatial.CullHint.Inherit : Spatial.CullHint.Always);
        }
    }

}
