/*
 * Wraps a Stroke as a selectable whose box encloses the stroke's points in scene coordinates. A
 * full rebuild runs at construction and on transformation events, while indexed "point" events
 * grow the box by just the new point. Both paths hold the box lock and notify bounds observers
 * when the box is created or grows. Selection, selectability and transformation are forwarded to
 * the stroke, and net selection tests whether any point lies inside the volume.
 */
package com.quavelin.hyve3d.data.decorators;

import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.data.domainobjects.Selectable;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import com.jogamp.math.geom.AABBox;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StrokeSelectable extends SelectableDecorator {
    private Stroke stroke;

    private static final AABBox nullaabbox = new AABBox(Float.NaN,Float.NaN,Float.NaN,Float.NaN,Float.NaN,Float.NaN);
    private AABBox aabbox = nullaabbox;
    private final Object aabboxLock = new Object();

    public StrokeSelectable(Stroke stroke) {
        super(stroke);
        this.stroke = stroke;
        calculateAABBox();
    }

    /**
     * Rebuilds the box from every scene point. Example: points (0,0,0), (2,1,0), (1,1,0) give a
     * box at the first point, grown to max (2,1,0) by the second; the third lies inside and
     * changes nothing. With no points the previous box is kept and nothing fires.
     */
    private void calculateAABBox(){
        synchronized(aabboxLock) {
            boolean first=true, changed=false;
            for (Vector3f p : getPointsInSceneCoordinates()) {
                if(first){
                    aabbox=new AABBox(p.x,p.y,p.z,p.x,p.y,p.z);
                    first=false;
                    changed = true; // first point will mean we have a change in aabbox of this stroke
                }
               else {
                    if (!aabbox.contains(p.x, p.y, p.z)) {
                        // resize enlarges the current box object in place, so a reference obtained
                        // earlier from getAABBox sees the new extent.
                        aabbox.resize(p.x, p.y, p.z);
                        changed = true;
                    }
                }
            }
            // something has changed, so lets inform the listener
            if(changed)
                fireBoundsChange();
        }
    }

    /**
     * Grows the box by one point: a NaN box is replaced by a single-point box, and a point outside
     * the box extends it. Either way observers are notified, but a point already inside fires
     * nothing.
     */
    private void resizeAABBox(Vector3f p){
        synchronized(aabboxLock) {
            if(aabbox==nullaabbox) {
                aabbox = new AABBox(p.x, p.y, p.z, p.x, p.y, p.z);
                fireBoundsChange();
            } else {
                if (!aabbox.contains(p.x, p.y, p.z)) {
                    aabbox.resize(p.x, p.y, p.z);
                    fireBoundsChange();
                }
            }
        }
    }


    @Override
    public UUID getId() {
        return stroke.getId();
    }

    @Override
    public AABBox getAABBox() {
        synchronized(aabboxLock) {
            return aabbox;
        }
    }

    @Override
    public List<Vector3f> getPointsInSceneCoordinates() {
        // Builds a fresh list of positions from the stroke's scene-coordinate points on each call.
        List<Stroke3DPoint> s3dlist   = stroke.getPointsInSceneCoordinates();
        List<Vector3f> points= new ArrayList<>();
        for(Stroke3DPoint s3d : s3dlist)
            points.add(s3d.position);
        return points;
    }

    @Override
    public void setSelected(boolean b) {
        stroke.setSelected(b);
    }

    @Override
    public Boolean isCurrentlySelectable() {
        return stroke.getIsSelectable();
    }


    @Override
    public void destroy() { super.destroy(); }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getSource()==stroke) {
            String prop = evt.getPropertyName();
            if (evt instanceof IndexedPropertyChangeEvent ipce) {
                if (prop.endsWith("point")) {
                    // Changes in point list from domain object/stroke.
                    StrokePoint sp = (StrokePoint) ipce.getNewValue();
                    if (sp != null)
                        resizeAABBox(stroke.calculateSceneCoordinates(sp));
                }
            } else {
                // A transformation moves every point, so only a full rebuild gives a correct box.
                if (prop.endsWith("transformation"))
                    calculateAABBox();
                else if (prop.endsWith("selected"))
                    ;
            }
        }
    }

    @Override
    public Transform getTransformation() {
        return stroke.getTransformation().toTransform();
    }

    @Override
    public void setTransformation(Transform trf) {
        Transformation transformation = new Transformation(trf);
        stroke.setTransformation(transformation);
    }

    @Override
    public ButterFlyNetCriteria getButterFlyNetSelectionCriteria() {
        return ButterFlyNetCriteria.AnyPointOfSelectableContainedInButterFlyVolume;
    }
}
