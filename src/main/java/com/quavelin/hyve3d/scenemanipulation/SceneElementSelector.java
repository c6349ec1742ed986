/*
 * Tracks which scene elements on one drawing area are selected and drives volume-based selection
 * gestures. beginSelection stops the previous process and starts a VolumeSelectionProcess over the
 * area's brailer. onStarted then attaches a Selector to that process's volume, and the Selector's
 * background callbacks add or remove hit elements according to the process's mode. Each change is
 * mirrored into the element's selected flag, the provider-side session selection and the current
 * SelectionCommand. setSelectableProvider must run before a gesture starts or ids are added,
 * because those paths call the provider directly.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.hyve3d.core.commands.SetSatelliteSelectionModeCommand;
import com.quavelin.hyve3d.data.decorators.TransformableSelection;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Selectable;
import com.quavelin.hyve3d.data.domainobjects.Selection;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.hyve.SatelliteDrawingAreaAdapter;
import com.quavelin.hyve3d.hyve.SelectableProvider;
import com.quavelin.hyve3d.hyve.undoredo.DrawingAreaTransformerState;
import com.quavelin.hyve3d.hyve.undoredo.SelectionCommand;
import com.quavelin.hyve3d.hyve.undoredo.SelectionTransformationCommand;
import com.quavelin.hyve3d.hyve.undoredo.TransformerState;
import com.quavelin.utils.math.MathUtils;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

public class SceneElementSelector implements VolumeSelectionProcess.ProcessObserver, Selector.SelectorObserver {

    /**
     * Every process started by beginSelection is appended here, and endRunningSelectionProcesses
     * only ever stops the last entry.
     */
    private List<VolumeSelectionProcess> processes = new ArrayList();
    /**
     * Holds each process's Selector between its onStarted and onFinished callbacks, so onFinished
     * can finish the matching Selector.
     */
    private Map<VolumeSelectionProcess, Selector> currentRunningSelectionProcesses = new HashMap();
    private TransformableSelection selection; //the current actual selection
    /**
     * Created lazily through the provider on the first add, and handed back to the provider once
     * the local selection becomes empty.
     */
    private Selection sessionSelection; //helper object for netagent
    private DrawingArea drawingArea;
    private DrawingAreaRectangleBrailer brailer;
    private SelectableProvider provider;
    private DrawingAreaListeningTransformer transformer;

    /**
     * Read only when the next process is created, so changing it does not alter a gesture already
     * running.
     */
    private SelectionModificationMode modificationMode = SelectionModificationMode.ADDSTROKE;
    private Logger logger = Logger.getLogger(SceneElementSelector.class.getSimpleName());
    private SelectionTransformationCommand selectionTrfCommand;
    /**
     * Command for the current gesture; beginSelection creates it, and it collects every element id
     * the gesture adds or removes.
     */
    private SelectionCommand selCmd;

    public SceneElementSelector(DrawingArea da) {
        setDrawingArea(da);
    }

    /**
     * Passing the same area again does nothing. Otherwise the old brailer is destroyed, the old
     * selection is detached and cleared, and the session selection goes back to the provider. A
     * fresh brailer, transformer and selection are then built for the new area.
     */
    public void setDrawingArea(DrawingArea drawingArea) {
        if (this.drawingArea != drawingArea) {
            if (this.drawingArea != null) {
                if (brailer != null) {
                    brailer.destroy();
                    brailer = null;
                }
                if (selection != null) {
                    selection.disconnectTransformer();
                    selection.clear();
                    selection = null;
                }
                if (sessionSelection != null) {
                    // Leaving a session unsets the provider before the next area is connected.
                    if (provider != null) {
                        provider.removeSelection(sessionSelection);
                    }
                    sessionSelection = null;
                }
                this.drawingArea = null;
            }
            this.drawingArea = drawingArea;

            brailer = new DrawingAreaRectangleBrailer(this.drawingArea);
            transformer = new DrawingAreaListeningTransformer(this.drawingArea);
            selection = new TransformableSelection(transformer);
        }
    }

    public synchronized boolean hasSomethingSelected() {
        return !selection.isEmpty();
    }

    /**
     * Stops the last process before starting the next one, so only one gesture feeds the selection
     * at a time. The before-state is captured first, so the command holds the area's placement as
     * it was when the gesture began.
     */
    private void beginSelection() {
        endRunningSelectionProcesses();
        selCmd = new SelectionCommand(this.modificationMode);
        selCmd.setTransformerStateBefore(getTransformerState());
        VolumeSelectionProcess p = new VolumeSelectionProcess(brailer);

        processes.add(p);
        p.setSelectionMode(this.modificationMode);
        p.registerProcessObserver(this);
        p.startBrailing();
    }

    private void endSelection() {
        // selCmd stays null until the first beginSelection, so an end without a begin only stops
        // processes.
        if (selCmd != null) {
            selCmd.setTransformerStateAfter(getTransformerState());
        }
        endRunningSelectionProcesses();
    }

    public void setSelectionModificationMode(SelectionModificationMode m) {
        this.modificationMode = m;
    }

    private void endRunningSelectionProcesses() {
        // Before any process exists there is nothing to stop, so the call only logs.
        if (processes.isEmpty()) {
            logger.severe("no volumeSelectionProcesses in: " + this + "to stop");
        } else {
            VolumeSelectionProcess lastProcess = processes.get(processes.size() - 1);
            if (lastProcess.isActive()) {
                lastProcess.unRegisterProcessObserver(this);
                lastProcess.stopBrailing();
            }
        }
    }

    public void processCommand(SetSatelliteSelectionModeCommand selectionCmd) {
        setSelectionModificationMode(selectionCmd.getModificationMode());
        if (selectionCmd.getIsSelectionModeEnabled()) {
            beginSelection();
        } else {
            endSelection();
        }

    }

    @Override
    public void onStarted(VolumeSelectionProcess process) {
        // Builds the Selector for this process's volume; its constructor starts the thread that
        // later calls onElementSelectionHasChanged.
        BrailedVolume v = process.getVolume();
        Selector selector = new Selector(v, provider, process);
        selector.addSelectionObserver(this);
        currentRunningSelectionProcesses.put(process, selector);
    }

    @Override
    public void onFinished(VolumeSelectionProcess process) {
        // Assumes onStarted ran for the same process; finishing the Selector stops its observers
        // and thread before the entry is dropped.
        Selector sel = currentRunningSelectionProcesses.get(process);
        sel.finish();
        currentRunningSelectionProcesses.remove(process);
    }

    @Override
    public void onElementSelectionHasChanged(Selector selector, Set<Selectable> newlySelected, Set<Selectable> notSelected, Set<Selectable> selected) {
        // Runs on the Selector's thread, so it locks selection, the same monitor that
        // dismissSelection uses.
        synchronized (selection) {
            VolumeSelectionProcess p = selector.getProcess();

            // The Selector reports hits the same way in both modes, and only this switch decides
            // whether they are added or removed. Example: in REMOVESTROKE a hit on selected
            // element A drops A from selection, clears its flag and records its id in selCmd.
            switch (p.getSelectionMode()) {

                case ADDSTROKE:
                    if (sessionSelection == null) {
                        sessionSelection = provider.createNewSelection(drawingArea.getId());
                    }
                    for (Selectable s : newlySelected) {

                        // Flags, the session selection and selCmd change only when add reports a
                        // change, so repeated hits record nothing twice.
                        if (selection.add(s)) {
                            s.setSelected(true);
                            sessionSelection.addItemId(s.getId());

                            selCmd.add(s.getId());
                        }
                    }
                    break;
                case REMOVESTROKE:
                    for (Selectable s : newlySelected) {

                        if (selection.remove(s)) {
                            s.setSelected(false);
                            sessionSelection.removeItemId(s.getId());
                            selCmd.add(s.getId());

                        }
                    }
                    // An empty selection releases the session selection, so the next add creates a
                    // fresh one.
                    if (selection.isEmpty() && sessionSelection != null) {
                        provider.removeSelection(sessionSelection);
                        sessionSelection = null;
                    }
                    break;
            }
        }
    }

    public Set<Selectable> getSelected() {
        return Collections.unmodifiableSet(selection.getAll());
    }

    /**
     * Clears the flags and contents but keeps the session selection object registered with the
     * provider.
     */
    public void dismissSelection() {
        synchronized (selection) {
            for (Selectable s : selection.getAll()) {
                s.setSelected(false);
            }
            selection.clear();
            if (sessionSelection != null) {
                sessionSelection.clear();
            }
        }
    }

    /**
     * The area keeps its current placement unless the snap option applies. In that case the
     * rotation is snapped with a step of PI/4 (45 degrees) and the position moves to the
     * selection's freshly computed center. Either way a new Transformation is set on the area.
     */
    public void prepareSelectionTransformation(SatelliteDrawingAreaAdapter.DrawingAreaPlaceMentOption option) {
        System.out.println("prepareSelectionTransformation(" + option + ") ");
        Quaternion rot = drawingArea.getTransformation().getRotation();
        Vector3f pos = drawingArea.getTransformation().getPosition();
        switch (option) {
            case SnapToVerticalOrHorizontalPlane:
                selection.calculateCenter();
                float snapAngle = (float) (Math.PI / 4);
                rot = MathUtils.snapSimple(rot, snapAngle);
                pos = selection.getCenter();
                break;
        }

        Transformation newTransformation = new Transformation(pos, rot);
        drawingArea.setTransformation(newTransformation);

    }

    /**
     * Must be paired with endSelectionTransformation, which reuses the command stored here; the
     * transformer stays connected to the selection between the two calls.
     */
    public void beginSelectionTransformation(SelectionTransformationCommand selectionTrfCommand) {
        this.selectionTrfCommand = selectionTrfCommand;
        this.selectionTrfCommand.setBefore(getSelected());
        this.selectionTrfCommand.setTransformerStateBefore(getTransformerState());
        selection.connectTransformer();
    }

    public SelectionTransformationCommand endSelectionTransformation() {
        selection.disconnectTransformer();
        selectionTrfCommand.setAfter(getSelected());
        selectionTrfCommand.setTransformerStateAfter(getTransformerState());
        return this.selectionTrfCommand;
    }

    /**
     * Snapshot of the area id, transformation and frame, taken through copy() and getCopy().
     */
    private TransformerState getTransformerState() {
        DrawingAreaTransformerState state = new DrawingAreaTransformerState(drawingArea.getId(), drawingArea.getTransformation().copy(), drawingArea.getFrame().getCopy());
        return state;
    }

    public void setSelectableProvider(SelectableProvider p) {
        this.provider = p;
    }

    /**
     * Returns null when starting. When ending, it returns the command of the last started gesture,
     * which is null if none was started.
     */
    public SelectionCommand beginOrEndSelection(boolean isSelectionModeEnabled) {
        if (isSelectionModeEnabled) {
            beginSelection();
            return null;
        } else {
            endSelection();
            return selCmd;
        }
    }

    /**
     * Ids the provider cannot resolve are printed and skipped; resolved elements are flagged and
     * registered only when newly added.
     */
    public void add(Set<UUID> ids) {
        if (sessionSelection == null) {
            sessionSelection = provider.createNewSelection(drawingArea.getId());
        }
        for (UUID id : ids) {
            Selectable s = provider.get(id);
            if (s == null) {
                System.out.println("Could not retrieve Selectable <" + id + "> in " + SceneElementSelector.class.getSimpleName() + " add(Set<UUID> ids)!\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
                continue;
            }
            if (selection.add(s)) {
                s.setSelected(true);
                sessionSelection.addItemId(s.getId());
            }
        }
    }

    /**
     * Counterpart of add; when the selection ends up empty, the session selection is handed back
     * to the provider.
     */
    public void remove(Set<UUID> ids) {

        for (UUID id : ids) {
            Selectable s = provider.get(id);
            if (selection.remove(s)) {
                s.setSelected(false);
                if (sessionSelection != null) {
                    sessionSelection.removeItemId(s.getId());
                }
            }
        }
        if (selection.isEmpty() && sessionSelection != null) {
            provider.removeSelection(sessionSelection);
            sessionSelection = null;
        }
    }

    public void regainSelection(Set<UUID> ids) {
        add(ids);
    }

}
