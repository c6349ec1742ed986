/*
 * Runs the same background volume-selection loop as Selector, but over Stroke3D objects taken from
 * a His3DScene, notifying observers through onStrokeSelectionHasChanged. onVolumeExtended queues
 * sub-part numbers and raises needsUpdate. run polls every 100 ms and moves strokes hit by a
 * queued part from notSelectedStrokes to selectedStrokes. A stroke counts as hit when some point,
 * offset by the stroke's position, lies in the part.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.hyve3d.core.His3DScene;
import com.quavelin.hyve3d.core.Stroke3D;
import com.quavelin.hyve3d.core.Stroke3DPoint;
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

@Deprecated
public class StrokeSelector_OLD implements BrailedVolume.VolumeObserver, Runnable {

    private BrailedVolume volume;
    private Thread selectionCalculatorThread;
    /**
     * Starts true, so the thread launched in the constructor enters its loop right away.
     */
    private volatile boolean calculating = true;
    private Set<Stroke3D> selectedStrokes = new HashSet();
    private Set<Stroke3D> notSelectedStrokes;
    private boolean needsUpdate = false;
    private Set<SelectorObserver> observer = new CopyOnWriteArraySet<>();
    private VolumeSelectionProcessOld process;
    private Set<Integer> volumePartNumbersToCheck = new HashSet();

    public StrokeSelector_OLD(BrailedVolume v, His3DScene scene, VolumeSelectionProcessOld process) {
        this.process = process;
        // Candidates are the scene's strokes at construction; this set is never refilled, so later
        // strokes are not tested.
        this.notSelectedStrokes = new HashSet(scene.getAllStrokes());
        this.volume = v;

        this.volume.addVolumeObserver(this);

        selectionCalculatorThread = new Thread(this, this.toString());
        selectionCalculatorThread.start();
    }

    /**
     * Only the observers and the volume listener are dropped; there is no provider listener here.
     */
    public void finish() {
        observer.clear();
        volume.removeVolumeObserver(this);
        calculating = false;
    }

    @Override
    public void onVolumeExtended(BrailedVolume brailedVolume, int newNumberOfVolumeParts) {
        if (brailedVolume.equals(volume)) {
            synchronized (volumePartNumbersToCheck) {
                // Part numbers reported more than once collapse in the set.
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

                Set<Stroke3D> willBeSelected = new HashSet();
                synchronized (volumePartNumbersToCheck) {
                    // Reset under the lock, so a part queued after this pass releases the lock
                    // raises the flag again and is checked on the next iteration.
                    needsUpdate = false;
                    for (Integer volumePartNumber : volumePartNumbersToCheck) {

                        Volume volumePartToTestAgainst = volume.getVolumeSubPart(volumePartNumber);
                        for (Stroke3D s : notSelectedStrokes) {

                            if (volumeContainsStroke(volumePartToTestAgainst, s)) {
                                willBeSelected.add(s);
                            }
                        }
                    }
                    volumePartNumbersToCheck.clear();
                }
                if (!willBeSelected.isEmpty()) {
                    notSelectedStrokes.removeAll(willBeSelected);
                    selectedStrokes.addAll(willBeSelected);
                    strokeSelectionHasChanged(willBeSelected, notSelectedStrokes, selectedStrokes);
                }

                // Ends the thread once every candidate stroke is selected.
                if (notSelectedStrokes.isEmpty()) {
                    System.out.println("no more Strokes to select ");
                    calculating = false;
                }

                System.out.println("selected: " + selectedStrokes.size());
            }
        }
        System.out.println("finishing " + selectionCalculatorThread);

    }

    private void strokeSelectionHasChanged(Set<Stroke3D> newlySelected, Set<Stroke3D> notSelected, Set<Stroke3D> selected) {
        for (SelectorObserver o : observer) {
            o.onStrokeSelectionHasChanged(this, newlySelected, notSelected, selected);
        }
    }

    /**
     * Cheap pre-check used by volumeContainsStroke.
     */
    private boolean strokeAABoxIntersectsVolumeAABBox(Volume volumeToTestAgainst, Stroke3D s) {

        AABBox vbox = volumeToTestAgainst.getAABBox();
        AABBox sbox = s.getAABBox();

        return MathUtils.AABBoxesIntersect(vbox, sbox);

    }
    Map<Stroke3D, int[]> strokeIndiciesMap = new HashMap();

    /**
     * Returns false early when the bounding boxes do not overlap, then walks a cached shuffled
     * order of point indices and returns on the first contained point. The index count comes from
     * getPointsInSceneCoordinates, while each point is read with getStrokePoint and shifted by
     * getPosition. For example, local (1,0,0) on a stroke at (2,3,0) is tested at (3,3,0).
     */
    private boolean volumeContainsStroke(Volume volumeToTestAgainst, Stroke3D s) {

        boolean b = strokeAABoxIntersectsVolumeAABBox(volumeToTestAgainst, s);
        if (!b) {
            return b;
        }

        List<Stroke3DPoint> points = s.getPointsInSceneCoordinates();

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
            Stroke3DPoint p = s.getStrokePoint(pointIndex);
            Vector3f pWithAnchor = p.position.add(s.getPosition());
            if (volumeToTestAgainst.contains(pWithAnchor)) {
                return true;
            }
        }

        return false;
    }

    public void addSelectionObserver(SelectorObserver o) {
        this.observer.add(o);
    }

    public interface SelectorObserver {

        public void onStrokeSelectionHasChanged(StrokeSelector_OLD strokeSelector, Set<Stroke3D> newlySelected, Set<Stroke3D> notSelected, Set<Stroke3D> selected);
    }

    public VolumeSelectionProcessOld getProcess() {
        return process;
    }
}
