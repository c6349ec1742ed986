/*
 * Wraps an Asset as a selectable whose scene-space axis-aligned box comes from the asset's stored
 * original bounds and its current transformation. The constructor, and property events for the
 * transformation or the original bounds, recompute that box under a lock and tell bounds observers
 * when it differs. Selection, selectability and transformation calls are forwarded to the asset,
 * and the only reported point is the asset's position.
 */
package com.quavelin.hyve3d.data.decorators;

import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.Selectable;
import com.quavelin.hyve3d.data.valueobjects.BoundingBoxInformation;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.bounding.BoundingBox;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import com.jogamp.math.geom.AABBox;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

public class AssetSelectable extends SelectableDecorator {
    private Asset asset;

    /**
     * All-NaN box meaning "no bounds"; the code checks it by reference, so this one shared
     * instance is what marks the empty state.
     */
    private static final AABBox nullaabbox = new AABBox(Float.NaN,Float.NaN,Float.NaN,Float.NaN,Float.NaN,Float.NaN);
    private  AABBox aabbox = nullaabbox;
    private BoundingBox originalAABBox = null ;
    private final Object aabboxLock = new Object();



    public AssetSelectable(Asset asset) {
        super(asset);
        this.asset = asset;

        // The original bounds must be set before calculateAABBox runs, because a null value there
        // resets the box to the NaN box.
        this.originalAABBox =BoundingBoxInformation.toBoundingBoxInstance(asset.getOriginalBoundingBoxInformation());

        calculateAABBox();
    }

    /**
     * Derives the scene box from the original bounds and the transformation. With no original
     * bounds it falls back to the NaN box and fires only if the box was not already the NaN box.
     */
    private void calculateAABBox(){
        synchronized(aabboxLock) {
            if (originalAABBox == null) {
                if (this.aabbox != nullaabbox) {
                    this.aabbox = nullaabbox;
                    fireBoundsChange();
                }
                return;
            }
            if (originalAABBox != null) {
                Vector3f min = new Vector3f(), max = new Vector3f();
                originalAABBox.getMin(min);
                originalAABBox.getMax(max);
                // now transform min/max to its own coordinate system, use the scales/postion values
                Transformation t = asset.getTransformation();
                // All eight corners are transformed, so the result encloses the asset under
                // rotation too.
                Vector3f lo = new Vector3f(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
                Vector3f hi = new Vector3f(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
                // Bit 0 of i picks the x value, bit 1 the y value and bit 2 the z value, so i=5
                // (binary 101) yields the corner (max.x, min.y, max.z).
                for (int i = 0; i < 8; i++) {
                    Vector3f c = t.mult(new Vector3f((i & 1) == 0 ? min.x : max.x,
                            (i & 2) == 0 ? min.y : max.y, (i & 4) == 0 ? min.z : max.z));
                    lo.minLocal(c);
                    hi.maxLocal(c);
                }
                min = lo;
                max = hi;

                BoundingBox bb = new BoundingBox(min, max);
                AABBox old = aabbox;
                min = bb.getMin(min);
                max = bb.getMax(max);
                // now calculate the AABBox
                AABBox newbox = new AABBox(min.x, min.y, min.z, max.x, max.y, max.z);
                // Only a box that differs from the stored one replaces it and notifies observers;
                // an equal result just logs a warning.
                if (!old.equals(newbox)) {
                    this.aabbox = newbox;
                    fireBoundsChange();
                } else
                    Logger.getAnonymousLogger().warning("the aabbox did not change, but was recalculated for: " + asset.toString());

            } else
                Logger.getAnonymousLogger().severe("cant calculate AABBOX for asset: " + asset.toString());
        }
    }

    @Override
    public UUID getId() {
        return asset.getId();
    }

    @Override
    public AABBox getAABBox() {
        synchronized(aabboxLock) {
            return aabbox;
        }
    }

    @Override
    public List<Vector3f> getPointsInSceneCoordinates() {
        List<Vector3f> points = new ArrayList<>();
        points.add(asset.getTransformation().getPosition());
        return points;
    }

    @Override
    public void setSelected(boolean b) {
        asset.setSelected(b);
    }

    @Override
    public Boolean isCurrentlySelectable() {
        return asset.getIsSelectable();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events from the wrapped asset count, and indexed events are ignored; property names
        // are matched by suffix.
        if(evt.getSource()==asset) {
            String prop = evt.getPropertyName();
            if (!(evt instanceof IndexedPropertyChangeEvent)) {
                if (prop.endsWith("transformation"))
                    calculateAABBox();
                else if (prop.endsWith("selected"))
                    ;
                else if (prop.endsWith("originalAABBInformation")){
                    // The cached original bounds are re-read from the asset first, otherwise the
                    // recalculation would still use the old bounds.
                    this.originalAABBox =BoundingBoxInformation.toBoundingBoxInstance(asset.getOriginalBoundingBoxInformation());
                    calculateAABBox();
                    String s = String.format("calculateAABBox: aabbox=%s \n", getAABBox().toString());
                    System.out.println(s);
                }

            }
        }
    }

    @Override
    public Transform getTransformation() {
         return asset.getTransformation().toTransform();
    }

    @Override
    public void setTransformation(Transform trf) {
        // If the asset then reports a transformation property event, propertyChange recomputes the
        // box.
        Transformation transformation = new Transformation(trf);
        asset.setTransformation(transformation);
    }

    @Override
    public ButterFlyNetCriteria getButterFlyNetSelectionCriteria() {
        // Assets are picked when the selection volume intersects their box, not by contained
        // points.
        return ButterFlyNetCriteria.ButterFlyVolumeIntersectsBoundingBoxOfSelectable;
    }
}
