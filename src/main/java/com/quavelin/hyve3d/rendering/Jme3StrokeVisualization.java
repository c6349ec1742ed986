/*
 * Draws a stroke under one root node as a line strip, a face mesh, or both, and keeps them in step
 * with the stroke's change events. The constructor copies colour, thickness, style, point list and
 * transformation from the stroke, then calls build directly. build makes the line geometry and the
 * face mesh and attaches whichever the style picks. Later events become runnables. A new point is
 * queued through addTodo: it extends the point list and the face mesh, and then update refeeds the
 * line. Transformation, style and selection changes are queued through addChange, each under its
 * own key.
 */
package com.quavelin.hyve3d.rendering;

import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.geometry.Line;
import com.quavelin.hyve3d.geometry.StrokeFaceMesh;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/** This class visualizes a 'Stroke' data object
 * @see Jme3HyveDataVisualization
 * @see Stroke
 */
public class Jme3StrokeVisualization extends Jme3HyveDataVisualization
{
    private Stroke stroke;
    /**
     * Global line width multiplier taken from the session visualizer when this object is built;
     * the line width is baseThickness times this value.
     */
    private float thicknessVisualizationFactor = 1.0f;
    private Line strokeLine;
    private float baseThickness = 1.0f;
    private ColorRGBA color;
    /**
     * Point list in stroke order, appended to by point events; getPointsForLine turns it into the
     * array fed to the line mesh.
     */
    private ArrayList<StrokePoint> strokePoints;
    /**
     * Last array made by getPointsForLine; each call replaces it with a new one.
     */
    private Vector3f[] points;
    private Geometry strokeLineGeometry;
    private StrokeFaceMesh strokeFaceMesh;
    private Material mat;
    private Ink.Style style;
    /**
     * Colour used for both the line and the face mesh while the stroke is selected; deselecting
     * returns both to the stroke's own colour.
     */
    protected ColorRGBA selectedcolor = ColorRGBA.Magenta;

    /**
     * for constructing a StrokeVisualization with all parts needed for visual representation
     * @param assetManager the jme assetManager of the Application
     * @param stroke the domain object for which to create a visualization
     * @param visUpdater the updater through which scene graph changes are applied
     * @param progressVisualizer the object that visualizes the overall progress and status of the application
     */
    public Jme3StrokeVisualization(AssetManager assetManager, Stroke stroke, Jme3SessionVisualizer.Updater visUpdater, ProgressVisualizer progressVisualizer)
    {
        super(assetManager, stroke, visUpdater, progressVisualizer);

        this.stroke = stroke;
        thicknessVisualizationFactor = Jme3SessionVisualizer.getLineWidthMultiplyFactor();
        baseThickness = stroke.getBaseThickness();
        color = stroke.getColor();
        style = stroke.getStyle();
        strokePoints = stroke.getAllPoints();
        Node root = getRootNode();
        Transformation t = stroke.getTransformation();
        root.setLocalTranslation(t.getPosition());
        root.setLocalRotation(t.getRotation());
        // Scale is applied as well as position and rotation, and build runs directly here, so both
        // parts exist once the constructor returns.
        root.setLocalScale(t.getScale());
        build();
    }


    @Override public void destroy() {
        super.destroy();
    }

    /**
     * handles PropertyChangedEvents and decides what part of the Stroke has changed and dispatches to building methods that manipulate the proper parts of this visualization
     *
     * an IndexedPropertyChangeEvent is handled as addition of a new StrokePoint to this stroke.
     *
     * @param evt the propertyChangeEvent dispatched from the stroke domain object
     */
    @Override public void propertyChange(PropertyChangeEvent evt)
    {
        if ( evt.getSource() == stroke )
        {
            String prop = evt.getPropertyName();
            // Indexed events are only used for point additions; one whose name does not end in
            // point, or whose new value is null, is ignored, and its index is not used since the
            // point is appended at the end.
            if (evt instanceof IndexedPropertyChangeEvent)
            {
                IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent)evt;
                if ( prop.endsWith("point") )
                {
                    final StrokePoint sp = (StrokePoint)ipce.getNewValue();
                    if ( sp != null )
                    {
                        // The point goes into the list and the face mesh in the same runnable, and
                        // update then rebuilds the line from the whole list, so both parts keep
                        // the same points.
                        addTodo(new Runnable(){
                                @Override public void run() {
                                    strokePoints.add(sp);
                                    strokeFaceMesh.addStrokePoint(sp);
                                    update();
                            }
                        });
                    }
                }
            }
            else
            {
                if (prop.endsWith("transformation"))
                {
                    final Transformation t = (Transformation)evt.getNewValue();
                    Runnable r = new Runnable()
                    {
                        @Override public void run() {
                            Node root = getRootNode();
                            root.setLocalTranslation(t.getPosition());
                            root.setLocalRotation(t.getRotation());
                            root.setLocalScale(t.getScale());
                        }
                    };
                    addChange("transformation", r);
                }
                else if (prop.endsWith("style"))
                {
                    final Ink.Style newstyle = (Ink.Style)evt.getNewValue();
                    addChange("style", new Runnable()
                    {
                        @Override public void run() {
                            // style is only replaced when the runnable runs, so the attach and
                            // detach calls that follow see the new value.
                            style = newstyle;
                            showOrHideStrokeVisualizationsDependingOnCurrentStyle();
                        }
                    });
                }
                else if (prop.endsWith("selected"))
                {
                    // The new value is unboxed to a boolean; true paints the line material and the
                    // face mesh with selectedcolor, false with the stroke's colour.
                    final boolean selected = (Boolean)evt.getNewValue();
                    addChange("selected", new Runnable()
                    {
                        @Override public void run() {
                            mat.setColor("Color", selected ? selectedcolor : color);
                            if ( strokeFaceMesh != null )
                            {
                                strokeFaceMesh.setColor( selected ? selectedcolor : color);
                            }
                        }
                    });
                }
            }
        }
    }

    private Vector3f[] getPointsForLine()
    {
        // A new array sized to the current list is made on each call; three points give an array
        // of length three, and an empty list gives an empty array.
        points = new Vector3f[strokePoints.size()];
        int i = 0;
        for ( StrokePoint sp : strokePoints )
        {
            points[i++] = sp.getPoint3d();
        }
        return points;
    }

    private void update()
    {
        // The line is refed from the full point list rather than just the new point; the root
        // node's geometric state and model bound are then updated so its bounds cover the added
        // points.
        strokeLine.feed(getPointsForLine());
        getRootNode().updateGeometricState();
        getRootNode().updateModelBound();
    }

    private void build()
    {
        // LineStrip mode joins consecutive points in list order into one connected line.
        strokeLine = new Line(Mesh.Mode.LineStrip, getPointsForLine());
        strokeLine.feed(getPointsForLine());
        mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
            // For example, a base thickness of 2 with a multiplier of 1.5 gives a line width of 3.
            mat.getAdditionalRenderState().setLineWidth(baseThickness * thicknessVisualizationFactor);
            mat.setColor("Color", color);
        strokeLineGeometry = new Geometry("Stroke", strokeLine);
            strokeLineGeometry.setShadowMode(RenderQueue.ShadowMode.CastAndReceive);
            strokeLineGeometry.setMaterial(mat);

        // The face mesh takes its thickness straight from the stroke and is initialised with the
        // whole current point list before the style decides what is shown.
        strokeFaceMesh = new StrokeFaceMesh(assetManager, color, stroke.getBaseThickness());
        strokeFaceMesh.initialize(strokePoints);

        showOrHideStrokeVisualizationsDependingOnCurrentStyle();
    }

    private void showOrHideStrokeVisualizationsDependingOnCurrentStyle()
    {
        // Both parts are attached first, then the switch detaches the one the style does not use:
        // FACE keeps only the face mesh, LINE keeps only the line, and any style the switch does
        // not match leaves both attached.
        if ( strokeFaceMesh != null ) getRootNode().attachChild(strokeFaceMesh);
        if ( strokeLineGeometry != null ) getRootNode().attachChild(strokeLineGeometry);
        switch ( style )
        {
            case FACE: if ( strokeFaceMesh != null ) getRootNode().attachChild(strokeFaceMesh); if ( strokeLineGeometry != null ) getRootNode().detachChild(strokeLineGeometry); break;
            case LINE: if ( strokeFaceMesh != null ) getRootNode().detachChild(strokeFaceMesh); if ( strokeLineGeometry != null ) getRootNode().attachChild(strokeLineGeometry); break;

        }

    }

}
