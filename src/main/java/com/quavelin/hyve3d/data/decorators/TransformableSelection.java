/*
 * Holds a set of selected items and moves them together with a Transformer. connectTransformer
 * records the transformer's current transform and each selected item's transform. Every later
 * hasChanged applies the transformer's rotation and scale change since that record to each item's
 * offset, rotation and scale, and places the item relative to the transformer's new translation.
 * Only items present at connect time are moved. disconnectTransformer clears the reference so
 * later callbacks do nothing. The center is the middle of the union of the items' boxes.
 */
package com.quavelin.hyve3d.data.decorators;

import com.quavelin.hyve3d.data.domainobjects.Selectable;
import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import com.jogamp.math.Vec3f;
import com.jogamp.math.geom.AABBox;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TransformableSelection implements Transformer.TransformerListener {

    private Set<Selectable> selection = new HashSet<>();
    private Map<Selectable,Transform> selectableReferenceTransformations = new HashMap<>();
    /**
     * Caches the center; getCenter and recalculateCenter clear it, so they always recompute.
     */
    private boolean centerWasCalculatedBefore = false;
    private Vector3f center;

    private Transformer transformer;
    private Transform referenceTransformerValue;

    public TransformableSelection(Transformer t){
        transformer=t;
    }

    public Vector3f getCenter()
    {
        recalculateCenter();
        return center;
    }

    public void recalculateCenter() {
        centerWasCalculatedBefore=false;
        calculateCenter();
    }

    /**
     * Returns true when it recomputed the center, false when a cached value was kept.
     */
    public boolean calculateCenter(){
        if(!centerWasCalculatedBefore)
        {
            centerWasCalculatedBefore=true;
            AABBox all = new AABBox();
            boolean first =true;
            for (Selectable selected : selection) {
                if (first) {
                    // copy, so resizing does not alter the selectable's own box
                    all = new AABBox(selected.getAABBox());
                    first=false;
                } else {
                    // Union of the boxes; for example x ranges [0,1] and [2,4] merge to [0,4],
                    // giving a center x of 2.
                    all.resize(selected.getAABBox());
                }
            }
            Vec3f center = all.getCenter();
            Vector3f vCenter = new Vector3f(center.x(), center.y(), center.z());

            System.out.printf("the center of selection is %s, while aabbox min=%s,max=%s%n", vCenter,
                    new Vector3f(all.getMinX(), all.getMinY(), all.getMinZ()),
                    new Vector3f(all.getMaxX(), all.getMaxY(), all.getMaxZ()));
            this.center = vCenter;
            return true;
        }
        else
            return false;
    }

    /**
     * These methods lock the same monitor as the loop in hasChanged, so adding, removing or
     * clearing does not overlap with transforms being applied.
     */
    public synchronized boolean isEmpty(){return selection.isEmpty();}

    public synchronized boolean add(Selectable s){ return selection.add(s); }

    public synchronized boolean remove(Selectable s) {
        // Dropping the reference transform keeps a removed item from being moved by later
        // callbacks.
        selectableReferenceTransformations.remove(s);
        return selection.remove(s);
    }

    public Set<Selectable> getAll() {
        return selection;
    }

    public synchronized void clear(){
        selection.clear();
        selectableReferenceTransformations.clear();
    }


    public void disconnectTransformer(){
        transformer.disconnectChangeListener(this);
        referenceTransformerValue=null;
    }

    public void connectTransformer() {
        // The cloned reference and the item snapshots are taken before listening, so the first
        // callback already finds them.
        referenceTransformerValue = transformer.getCurrentValue().clone();
        storeSelectableReferenceTransformations();
        transformer.connectChangeListener(this);
    }

    private synchronized void storeSelectableReferenceTransformations() {
        for (Selectable s : selection)
            selectableReferenceTransformations.put(s, s.getTransformation().clone());
    }

    @Override
    public void hasChanged(Transform oldValue, Transform newValue) {
        /** moves/rotates/scales the selected items relative to the transformer movement */
        if (referenceTransformerValue != null) {

            // calculate the movement of the transformer
            Quaternion rotDiff = newValue.getRotation().mult(referenceTransformerValue.getRotation().inverse()); // difference rotation of start to current state
            // Component-wise ratio of new to reference scale, e.g. reference (2,2,2) and new
            // (4,2,1) give (2,1,0.5). A zero component in the reference scale produces infinity or
            // NaN.
            Vector3f scaleDiff = (newValue.getScale().divide(referenceTransformerValue.getScale()));

            synchronized (this) {
                for (Map.Entry<Selectable, Transform> entry : selectableReferenceTransformations.entrySet()) {
                    Selectable selectable = entry.getKey();
                    Transform refTrf = entry.getValue();

                    // translate the selectable according to the movement of the transformer
                    Vector3f refTransflation_transformerToSelectable = refTrf.getTranslation().subtract(referenceTransformerValue.getTranslation());
                    // Example: transformer at (1,0,0) and item at (3,0,0) give offset (2,0,0). A
                    // 90 degree turn about y maps it to (0,0,-2), so with unit scale the item
                    // lands at (1,0,-2) if the transformer stays put.
                    Vector3f rotated_transformerToSelectable = rotDiff.mult(refTransflation_transformerToSelectable);
                    Vector3f rotatedAndScaled_transformerToSelectable = rotated_transformerToSelectable.mult(scaleDiff);
                    Vector3f newPosition = newValue.getTranslation().add(rotatedAndScaled_transformerToSelectable);
                    Transform trf = refTrf.clone();
                    trf.setTranslation(newPosition);

                    // transfer amount of transformer scaling to the selectable
                    trf.setScale(scaleDiff.mult(refTrf.getScale()));

                    // transfer amount of transformer rotation to the selectable
                    trf.setRotation(rotDiff.mult(refTrf.getRotation()));

                    // Each item gets a fresh transform built from its own reference, so errors do
                    // not accumulate over repeated callbacks.
                    selectable.setTransformation(trf);
                }
            }
        }
    }
}
