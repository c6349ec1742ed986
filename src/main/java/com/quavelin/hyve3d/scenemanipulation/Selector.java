/*
 * Computes, on its own thread, which selectables fall inside a growing brailed volume. The volume
 * reports each new sub-part through onVolumeExtended, which queues the part number and raises
 * needsUpdate. run polls every 100 ms and tests every still-unselected selectable against each
 * queued part. Hits move from notSelectedObjects to selectedObjects and are reported to observers.
 * The thread runs from construction until finish clears calculating or no unselected selectables
 * remain.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.hyve3d.data.domainobjects.Selectable;
import com.quavelin.hyve3d.hyve.SelectableProvider;
import com.quavelin.utils.Shuffle;
import com.quavelin.utils.math.MathUtils;
import com.jme3.math.Vector3f;
import com.jogamp.math.geom.AABBox;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Logger;

public class Selector implements BrailedVolume.VolumeObserver, Runnable, SelectableProvider.SelectableCollectionListener {

    private BrailedVolume volume;
    private Thread selectionCalculatorThread;
    private volatile boolean calculating = false;
    /**
     * selectedObjects and notSelectedObjects change only on the calculator thread, and observers
     * receive these live sets rather than copies.
     */
    private Set<Selectable> selectedObjects = new HashSet();
    private Set<Selectable> notSelectedObjects;
    private volatile boolean needsUpdate = false;
    private Set<SelectorObserver> observer = new CopyOnWriteArraySet<>();
    private VolumeSelectionProcess process;
    /**
     * Sub-part numbers reported since the last pass; its monitor also orders needsUpdate with the
     * queue.
     */
    private Set<Integer> volumePartNumbersToCheck = new HashSet();
    private SelectableProvider selectableProvider;

    public Selector(BrailedVolume volume, SelectableProvider provider, VolumeSelectionProcess process) {
        this.process = process;

        this.selectableProvider = provider;
        selectableProvider.addSelectableCollectionListener(this);

        // Candidates are the selectables available when the Selector is built.
        this.notSelectedObjects = new HashSet(selectableProvider.getAllCurrentlySelectable()); 
        this.volume = volume;

        this.volume.addVolumeObserver(this);

        // Set before the thread starts, so run does not exit at once.
        calculating = true;
        selectionCalculatorThread = new Thread(this, this.toString());
        selectionCalculatorThread.start();
    }

    /**
     * Notifications stop first, then the provider and volume listeners are removed; run sees
     * calculating false after its current pass or within about one 100 ms sleep.
     */
    public void finish() {
        observer.clear();
        selectableProvider.removeSelectableCollectionListener(this);
        volume.removeVolumeObserver(this);
        calculating = false;
    }

    @Override
    public void onVolumeExtended(BrailedVolume brailedVolume, int newNumberOfVolumeParts) {
        if (brailedVolume.equals(volume)) {
            synchronized (volumePartNumbersToCheck) {
                // The reported part count is queued as the index passed to getVolumeSubPart; the
                // set collapses repeated reports of the same number.
                volumePartNumbersToCheck.add(newNumberOfVolumeParts);
                needsUpdate = true;
            }
        }
    }

    @Override
    public void onVolumeReduced(BrailedVolume brailedVolume) {
        if (brailedVolume.equals(volume)) {
            Logger.getAnonymousLogger().severe("not implemented!");
        }
    }

    @Override
    public void run() {

        while (calculating) {
            if (!needsUpdate) {
                // wait for update
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
            } else {

                Set<Selectable> willBeSelected = new HashSet();
                synchronized (volumePartNumbersToCheck) {
                    // Clearing the flag inside the lock lets a part reported during this pass,
                    // which must wait for the lock, raise the flag again afterwards. It is then
                    // handled on the next loop iteration.
                    needsUpdate = false;
                    for (Integer volumePartNumber : volumePartNumbersToCheck) {

                        Volume volumePartToTestAgainst = volume.getVolumeSubPart(volumePartNumber);


                        for (Selectable s : notSelectedObjects) {
                            
                            // Each selectable picks its own test: point containment, which first
                            // requires box overlap, or plain bounding-box overlap with the
                            // sub-part.
                            switch(s.getButterFlyNetSelectionCriteria()){
                                case AnyPointOfSelectableContainedInButterFlyVolume:
                                    if (volumeContainsAnyPointOfSelectable(volumePartToTestAgainst, s)) {
                                        willBeSelected.add(s);
                                    }
                                    break;
                                case ButterFlyVolumeIntersectsBoundingBoxOfSelectable:
                                    if(volumeIntersectsBoundingBoxOfSelectable(volumePartToTestAgainst, s)){
                                        willBeSelected.add(s);
                                    }
                                    break;
                            
                            }
                            
                        }
                    }
                    volumePartNumbersToCheck.clear();
                }
                if (!willBeSelected.isEmpty()) {
                    notSelectedObjects.removeAll(willBeSelected);
                    selectedObjects.addAll(willBeSelected);
                    objectSelectionHasChanged(willBeSelected, notSelectedObjects, selectedObjects);
                }

                // With nothing left to test, the thread ends on its own, even before finish is
                // called.
                if (notSelectedObjects.isEmpty()) {
                    System.out.println("no more Strokes to select ");
                    calculating = false;
                }

                System.out.println("selected: " + selectedObjects.size());
                
            }
        }
        System.out.println("finishing " + selectionCalculatorThread);

    }

    private void objectSelectionHasChanged(Set<Selectable> newlySelected, Set<Selectable> notSelected, Set<Selectable> selected) {
        for (SelectorObserver o : observer) {
            o.onElementSelectionHasChanged(this, newlySelected, notSelected, selected);
        }
    }

    private boolean volumeIntersectsBoundingBoxOfSelectable(Volume volumeToTestAgainst, Selectable s) {

        AABBox vbox = volumeToTestAgainst.getAABBox();
        AABBox sbox = s.getAABBox();

        return MathUtils.AABBoxesIntersect(vbox, sbox);

    }
    Map<Selectable, int[]> strokeIndiciesMap = new HashMap();

    /**
     * Returns false at once when the bounding boxes do not overlap. Otherwise points are visited
     * in a cached shuffled order kept per selectable, and the first point inside the volume ends
     * the search. Example: a selectable cached with 5 indices that now has 8 points gets a new
     * array, since 5 differs from 8.
     */
    private boolean volumeContainsAnyPointOfSelectable(Volume volumeToTestAgainst, Selectable s) {

        boolean b = volumeIntersectsBoundingBoxOfSelectable(volumeToTestAgainst, s);
        if (!b) {
            return b;
        }

        List<Vector3f> points = s.getPointsInSceneCoordinates();

        int numpoints = points.size();
        int[] inidicesToTest = strokeIndiciesMap.get(s);

        // points are tested in a cached random order, rebuilt when the point count changes
        if (inidicesToTest == null) {
            inidicesToTest = Shuffle.getShuffledArrayOfAllIntegersBetween(0, numpoints - 1);
            strokeIndiciesMap.put(s, inidicesToTest);
        } else {
            if (inidicesToTest.length != numpoints) {
                inidicesToTest = Shuffle.getShuffledArrayOfAllIntegersBetween(0, numpoints - 1);
                strokeIndiciesMap.put(s, inidicesToTest);
            }
        }

        for (int pointIndex : inidicesToTest) {
            Vector3f p = points.get(pointIndex);
            if (volumeToTestAgainst.contains(p)) {
                return true;
            }
        }

        return false;
    }

    public void addSelectionObserver(SelectorObserver o) {
        this.observer.add(o);
    }

    public interface SelectorObserver {

        public void onElementSelectionHasChanged(Selector selector, Set<Selectable> newlySelected, Set<Selectable> notSelected, Set<Selectable> selected);
    }

    public VolumeSelectionProcess getProcess() {
        return process;
    }
}
