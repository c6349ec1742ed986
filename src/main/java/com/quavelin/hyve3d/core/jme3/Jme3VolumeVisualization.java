/*
 * Draws a growing volume as wireframe geometry in a jME3 scene, driven by observer callbacks that
 * report each new sub-part. When a sub-part is a ConvexBiRectangleVolume, its two end rectangles
 * are drawn as closed magenta outlines, and four light-gray lines join their matching corners.
 * Geometry is built on the calling thread, but it is attached, re-meshed or removed only by
 * callables queued on the renderer, so scene-graph changes run in queue order. The materials made
 * by build must exist before any callback, and the constructor calls build straight away to ensure
 * this.
 */
package com.quavelin.hyve3d.core.jme3;

import com.quavelin.hyve3d.geometry.Line;
import com.quavelin.hyve3d.scenemanipulation.BrailedVolume;
import com.quavelin.hyve3d.scenemanipulation.ConvexBiRectangleVolume;
import com.quavelin.hyve3d.scenemanipulation.Volume;
import com.quavelin.utils.math.Rectangle3D;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Jme3VolumeVisualization extends Jme3SceneObject implements BrailedVolume.VolumeObserver {

    /**
     * RECT_FOR_EACH_STEP keeps both rectangles of every sub-part. RECT_ON_BEGIN_AND_END keeps only
     * the first sub-part's start rectangle and a single end outline that is re-shaped to follow
     * the latest sub-part.
     */
    private enum VisualizationMode {
        RECT_FOR_EACH_STEP,
        RECT_ON_BEGIN_AND_END
    }

    private Material matrects;

    private List<Geometry> rectGeometries = new ArrayList<>();
    private List<Geometry> lines = new ArrayList<>();

    private Material matLines;
    /**
     * Set on the first ConvexBiRectangleVolume handled in begin-and-end mode. After that, later
     * sub-parts re-mesh endRect instead of adding new outlines.
     */
    private boolean beginRectDrawn = false;
    private Geometry endRect;
    /**
     * Nothing in this class reassigns the mode, so onVolumeExtended takes the begin-and-end
     * branch.
     */
    private VisualizationMode mode = VisualizationMode.RECT_ON_BEGIN_AND_END;

    public Jme3VolumeVisualization(AssetManager assetManager, Jme3HisClientRenderer jmeApp, Thread renderThread){
        super(assetManager,jmeApp, renderThread);
        // addRect and add4LinesBetweenRects read matrects and matLines, so build has to run before
        // the first volume callback.
        this.build();
    }

    @Override
    public void onVolumeExtended(BrailedVolume brailedVolume, int newNumberOfVolumeParts) {

        // Only the sub-part at index newNumberOfVolumeParts is fetched. Any volume that is not a
        // ConvexBiRectangleVolume is ignored and draws nothing.
        Volume v = brailedVolume.getVolumeSubPart(newNumberOfVolumeParts);
        if(v instanceof ConvexBiRectangleVolume){

            ConvexBiRectangleVolume rv = (ConvexBiRectangleVolume) v;

            switch (mode){
                case RECT_FOR_EACH_STEP:
                    add4LinesBetweenRects(rv.getFirstRect(), rv.getSecondRect());
                    addRect(rv.getFirstRect());
                    addRect(rv.getSecondRect());
                    break;

                // Any mode not listed above falls into the begin-and-end case below.
                default: //fall through ...

                case RECT_ON_BEGIN_AND_END:
                    // With three sub-parts, the first draws its first rect and its second rect
                    // (kept as endRect). The second and third only re-mesh endRect, so the scene
                    // ends with two outlines: the first sub-part's start and the third sub-part's
                    // end.
                    if(!beginRectDrawn){
                        beginRectDrawn = true;
                        addRect(rv.getFirstRect());
                        endRect = addRect(rv.getSecondRect());
                    }else{
                        renewRectLines(endRect, rv.getSecondRect());
                    }
                    // Corner lines are added in both branches, so every sub-part leaves four lines
                    // that accumulate as a trail.
                    add4LinesBetweenRects(rv.getFirstRect(), rv.getSecondRect());
            }
        }
    }

    @Override
    public void onVolumeReduced(BrailedVolume brailedVolume) {

    }

    private void add4LinesBetweenRects(Rectangle3D firstRect, Rectangle3D secondRect){

        // The geometries are collected here so that one queued callable can attach all four of
        // them together.
        final Geometry strokeLineGeometrys[] = new Geometry[4];

        Vector3f cornersA[] = firstRect.getCorners();
        Vector3f cornersB[] = secondRect.getCorners();

        // Corner i of the first rect is paired with corner i of the second. Both corner arrays
        // must hold at least four entries in matching order.
        for(int i = 0; i < 4; i++) {

            Vector3f linePoints[] = new Vector3f[]{cornersA[i], cornersB[i]};
            Line strokeLine = new Line(Mesh.Mode.LineStrip, linePoints);
            strokeLine.setLineWidth(1);
            Geometry strokeLineGeometry = new Geometry("Line", strokeLine);
            strokeLineGeometry.setMaterial(matLines);
            lines.add(strokeLineGeometry);
            strokeLineGeometrys[i] = strokeLineGeometry;
        }


        // The lines list is updated immediately, but attaching the geometries waits for the
        // renderer's queue.
        Callable c = new Callable() {
            public Object call() throws Exception {


                for(Geometry strokeLineGeometry : strokeLineGeometrys){
                    getRootNode().attachChild(strokeLineGeometry);
                }
                return this;
            }
        };
        jmeRenderer.enqueue(c);

    }

    private void renewRectLines(final Geometry geo, Rectangle3D r){

        Vector3f[] corners = r.getCorners();
        // Corner 0 is repeated at the end, so the line strip's five points give four segments that
        // close the outline.
        Vector3f linePoints[] = new Vector3f[]{corners[0], corners[1],corners[2], corners[3], corners[0]};
        final Line strokeLine = new Line(Mesh.Mode.LineStrip, linePoints);
        strokeLine.setLineWidth(3);

        // Only the mesh is swapped, so the material and scene-graph position are kept. Because
        // addRect queued the attach earlier, the attach runs before this re-mesh.
        Callable c = new Callable() {
            public Object call() throws Exception {

                geo.setMesh(strokeLine);
                return this;
            }
        };
        jmeRenderer.enqueue(c);

    }

    /**
     * Returns the geometry at once, before the queued attach has run. The caller keeps it as
     * endRect for later re-meshing.
     */
    private Geometry addRect(Rectangle3D r){

        Vector3f[] corners = r.getCorners();
        Vector3f linePoints[] = new Vector3f[]{corners[0], corners[1],corners[2], corners[3], corners[0]};
        Line strokeLine = new Line(Mesh.Mode.LineStrip, linePoints);
        strokeLine.setLineWidth(3);
        final Geometry strokeLineGeometry = new Geometry("RectVis", strokeLine);

        strokeLineGeometry.setMaterial(matrects);
        rectGeometries.add(strokeLineGeometry);

        Callable c = new Callable() {
            public Object call() throws Exception {

                getRootNode().attachChild(strokeLineGeometry);
                return this;
            }
        };
        jmeRenderer.enqueue(c);
        return strokeLineGeometry;
    }


    private void build(){


        this.matrects = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        this.matrects.setColor("Color", ColorRGBA.Magenta);
        // A clone is used so that setting the lines' colour leaves the rectangles' magenta
        // unchanged.
        this.matLines = this.matrects.clone();
        this.matLines.setColor("Color", ColorRGBA.LightGray);

    }

    /**
     * All removal runs in one queued callable. Once it has run, both lists are null, so no further
     * volume callback may add geometry.
     */
    public void destroy(){
        Callable c = new Callable() {
            public Object call() throws Exception {

                for(Geometry l : lines){
                    l.removeFromParent();
                }
                lines.clear();
                lines = null;

                for(Geometry r : rectGeometries){
                    r.removeFromParent();
                }
                rectGeometries.clear();
                rectGeometries = null;

                if(endRect != null){
                    endRect.removeFromParent();
                    endRect = null;
                }

                // Finally detaches this object's own root node from its parent.
                getRootNode().removeFromParent();
                return this;
            }
        };
        jmeRenderer.enqueue(c);

    }


}
