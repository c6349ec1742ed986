/*
 * Keeps strokes on a jME3 scene graph: each added stroke gets a visualization held in a map, and
 * while shown its root node is attached under this object's root node. Scene-graph changes run on
 * the render thread, so public methods called from another thread enqueue themselves on the
 * renderer and return before their effect happens. Undo and redo move undoable strokes between two
 * stacks and hide or show them, and adding a new undoable stroke erases whatever is on the redo
 * stack. The canvas observes local strokes and relays their events (points, finish, move, erase,
 * visibility) to its own registered Stroke3DObserver listeners.
 */
package com.quavelin.hyve3d.core.jme3;

import com.quavelin.hyve3d.core.AbstractStroke;
import com.quavelin.hyve3d.core.His3DCanvas;
import com.quavelin.hyve3d.core.Stroke3D;
import com.quavelin.hyve3d.core.Stroke3DDataObserver;
import com.quavelin.hyve3d.core.Stroke3DJmeVisualization;
import com.quavelin.hyve3d.core.Stroke3DObserver;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.core.StrokeStatusObserver;
import com.jme3.asset.AssetManager;
import com.jme3.scene.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

/**
* jMonkey Engine 3D implementation
*/
public class Jme3Canvas3D extends Jme3SceneObject implements His3DCanvas,
        Stroke3DDataObserver, StrokeStatusObserver {

    /**
     * Strokes whose visualization is currently attached; filled by showStroke and the visible
     * branch of setVisibilityForStrokeWithoutNotifying, emptied by hideStroke.
     */
    Set<Stroke3D> visibleStrokes = new HashSet<Stroke3D>();
    /**
     * Its key set also serves as the list of strokes on the canvas for clear,
     * getAllSaveableStrokes and setStyleOfAllStrokes; an entry leaves it only through eraseStroke.
     */
    Map<Stroke3D, Stroke3DJmeVisualization> strokeVisualizations = new HashMap<Stroke3D, Stroke3DJmeVisualization>();
    Node strokeGroup;
    /**
     * Holds only strokes whose isUndoAble was true when added; undo moves the top entry to
     * redoStack and redo moves it back.
     */
    Stack<Stroke3D> undoStack = new Stack<Stroke3D>();
    Stack<Stroke3D> redoStack = new Stack<Stroke3D>();
    Set<Stroke3DObserver> observers = new HashSet<Stroke3DObserver>();
    /**
     * Base for the relative creation times given to strokes, so a later
     * setCreationTimeMilliseconds shifts the times of strokes added after it.
     */
    long creationTimeMillis = 0; // timestamp for when this object was created
    /**
     * Lookup for getStroke; it is filled inside the render-thread task, so right after addStroke
     * from another thread the id may not be found yet.
     */
    private Map<java.util.UUID, Stroke3D> strokes = new HashMap<UUID, Stroke3D>();

    /**
     * Applied to the ink of every stroke as it is added, and replaced by setStyleOfAllStrokes so
     * later strokes match the restyled ones.
     */
    private StrokeInk.StrokeStyle defaultStrokeStyle = StrokeInk.StrokeStyle.Line;


    /**
     * renderThread is compared with the current thread in each method to choose between running
     * directly and enqueueing on jmeApp.
     */
    public Jme3Canvas3D(AssetManager assetManager,
            Jme3HisClientRenderer jmeApp, Thread renderThread) {
        super(assetManager, jmeApp, renderThread);
        this.creationTimeMillis = System.currentTimeMillis();
    }

    @Override
    public long getCreationTimeMilliseconds() {
        return creationTimeMillis;
    }

    @Override
    public void setCreationTimeMilliseconds(long creationTimeMillis) {
        this.creationTimeMillis = creationTimeMillis;
    }

    @Override
    public void addStrokeAndPaintCompletely(final Stroke3D s3d) {

        s3d.getInk().setStyle(this.defaultStrokeStyle);
        // Observers hear about the stroke at once on the caller's thread, before its visualization
        // exists.
        for (Stroke3DObserver o : observers) {
            o.onStrokeWasAddedToCanvas(this, s3d);
        }

        // Remote strokes get no observer registration, so their point, erase and visibility events
        // are not relayed to this canvas's observers.
        if (!s3d.isRemoteStroke()) {
            s3d.registerDataObserver(this); // in the scene, not in the remote
                                            // enclosure
            s3d.registerStatusObserver(this); // in the scene, not in the remote
                                              // enclosure
        }

        Callable<Object> c = new Callable<Object>() {
            @Override
            public Object call() {
                Stroke3DJmeVisualization vis = new Stroke3DJmeVisualization(
                        assetManager, s3d, jmeRenderer);
                strokeVisualizations.put(s3d, vis); // keep reference,
                                                    // otherwise
                                                    // it's gone to soon.
                strokes.put(s3d.getId(), s3d);

                long addTimeMillis = System.currentTimeMillis();
                // The stroke's time is an offset from the canvas: canvas created at 1,000,000 ms
                // and stroke added at 1,004,500 ms gives 4,500.
                s3d.setCreationMilliseconds(addTimeMillis - creationTimeMillis);
                showStroke(s3d);

                vis.onSelectedStateChanged(s3d);
                return null;
            }

        };

        // Off the render thread the task is only queued and this method returns before the stroke
        // is in any map; on it, the task runs now and exceptions are just printed.
        if (!Thread.currentThread().equals(renderThread)) {

            jmeRenderer.enqueue(c);
        } else {
            try {
                c.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addStroke(final Stroke3D s3d) {

        // A new undoable stroke discards the redo history, so strokes undone before it can no
        // longer come back.
        if (s3d.isUndoAble()) {
            this.undoStack.push(s3d);

            this.eraseRedoStackStrokesAndClearRedoStack();
        }

        s3d.getInk().setStyle(this.defaultStrokeStyle);
        for (Stroke3DObserver o : observers) {
            o.onStrokeWasAddedToCanvas(this, s3d);
        }

        if (!s3d.isRemoteStroke()) {
            s3d.registerDataObserver(this); // in the scene, not in the remote
                                            // enclosure
            s3d.registerStatusObserver(this); // in the scene, not in the remote
                                              // enclosure
        }

        Callable<Object> c = new Callable<Object>() {
            @Override
            public Object call() {
                Stroke3DJmeVisualization vis = new Stroke3DJmeVisualization(
                        assetManager, s3d, jmeRenderer);
                strokeVisualizations.put(s3d, vis); // keep reference,
                                                    // otherwise
                                                    // it's gone to soon.
                strokes.put(s3d.getId(), s3d);

                long addTimeMillis = System.currentTimeMillis();
                s3d.setCreationMilliseconds(addTimeMillis - creationTimeMillis);
                showStroke(s3d);

                return null;
            }

        };

        if (!Thread.currentThread().equals(renderThread)) {

            jmeRenderer.enqueue(c);
        } else {
            try {
                c.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each popped stroke was hidden by undo; erasing it also drops its visualization and id entry
     * and marks it ERASED.
     */
    private void eraseRedoStackStrokesAndClearRedoStack() {
        while (!this.redoStack.isEmpty()) {
            Stroke3D s3d = this.redoStack.pop();
            eraseStroke(s3d);
        }
        this.redoStack.clear();
    }

    /**
     * Shared by the add methods and redo; setStatus is used here, in contrast to
     * setVisibilityForStrokeWithoutNotifying.
     */
    private void showStroke(final Stroke3D s3d) {

        if (!Thread.currentThread().equals(renderThread)) {
            jmeRenderer.enqueue(new Callable<Object>() {
                @Override
                public Object call() {
                    // Re-entering on the render thread passes the thread check and does the real
                    // work.
                    showStroke(s3d);
                    return this;
                }
            });
            return;
        }

        final Stroke3DJmeVisualization vis = strokeVisualizations.get(s3d);
        // A stroke without a visualization, for example one already erased, is still marked
        // VISIBLE but nothing is attached.
        if (null != vis) {
            visibleStrokes.add(s3d);
            getRootNode().attachChild(vis.getStrokeRootNode());
        }
        s3d.setStatus(AbstractStroke.StrokeStatus.VISIBLE);
    }

    /**
     * Mirror of showStroke, used by undo and eraseStroke.
     */
    private void hideStroke(final Stroke3D s3d) {
        if (!Thread.currentThread().equals(renderThread)) {
            jmeRenderer.enqueue(new Callable<Object>() {
                @Override
                public Object call() {
                    hideStroke(s3d);
                    return this;
                }
            });
            return;
        }


        Stroke3DJmeVisualization vis = strokeVisualizations.get(s3d);
        visibleStrokes.remove(s3d);
        if (null != vis) {
            getRootNode().detachChild(vis.getStrokeRootNode());
        }

        s3d.setStatus(AbstractStroke.StrokeStatus.INVISIBLE);
    }

    @Override
    public void eraseStroke(final Stroke3D s3d) {
        if (!Thread.currentThread().equals(renderThread)) {
            jmeRenderer.enqueue(new Callable<Object>() {
                @Override
                public Object call() {
                    eraseStroke(s3d);
                    return this;
                }
            });
            return;
        }

        // Hiding first detaches the node while the visualization can still be looked up; removing
        // the map entry before would leave the node attached.
        hideStroke(s3d);

        this.strokeVisualizations.remove(s3d);
        this.strokes.remove(s3d.getId());
        s3d.setStatus(AbstractStroke.StrokeStatus.ERASED);
    }

    @Override
    public void setVisibilityForStrokeWithoutNotifying(final Stroke3D s3d,
            final boolean isVisible) {
        // The null check runs only after any hop, so a null stroke from another thread is logged
        // later on the render thread.
        if (!Thread.currentThread().equals(renderThread)) {
            jmeRenderer.enqueue(new Callable<Object>() {
                @Override
                public Object call() {
                    setVisibilityForStrokeWithoutNotifying(s3d, isVisible);
                    return this;
                }
            });
            return;
        }

        if (s3d == null) {
            Logger.getAnonymousLogger().severe(
                            "Parameter s3d:Stroke3D is null !");
            return;
        }
        if (isVisible == true) {
            {
                Stroke3DJmeVisualization vis = strokeVisualizations.get(s3d);
                if (null != vis) {
                    visibleStrokes.add(s3d);
                    getRootNode().attachChild(vis.getStrokeRootNode());
                }

                s3d.setStatusWithoutNotifying(AbstractStroke.StrokeStatus.VISIBLE);
            }
        }

        else
        {
            Stroke3DJmeVisualization vis = strokeVisualizations.get(s3d);
            visibleStrokes.remove(s3d);
            if (null != vis) {
                getRootNode().detachChild(vis.getStrokeRootNode());
            }

            s3d.setStatusWithoutNotifying(AbstractStroke.StrokeStatus.INVISIBLE);
        }
    }

    @Override
    public Set<Stroke3D> getAllVisibleStrokes() {
        // The live set is returned, and the render thread keeps changing it.
        return this.visibleStrokes;
    }

    @Override
    public void clear() {
        if (!Thread.currentThread().equals(renderThread)) {
            jmeRenderer.enqueue(new Callable<Object>() {
                @Override
                public Object call() {
                    clear();
                    return this;
                }
            });
            return;
        }

        // Iterates a copy because eraseStroke removes entries from strokeVisualizations, which
        // would break iteration over its own key set.
        Set<Stroke3D> strokesCopy = new HashSet<Stroke3D>(
                strokeVisualizations.keySet());
        for (Stroke3D s : strokesCopy) {
            if (s.isEraseAble()) {
                eraseStroke(s);
            }
        }

        // Both stacks are emptied even when some strokes were skipped as not erasable.
        this.clearUndoRedoStacks();
    }

    @Override
    public boolean undo() {
        // Returns false when there is nothing to undo; the stack change happens on the caller's
        // thread while the hide may be queued.
        if (this.undoStack.isEmpty()) {
            return false;
        }
        Stroke3D undoStroke = this.undoStack.pop();
        this.redoStack.push(undoStroke);
        hideStroke(undoStroke);
        return true;
    }

    @Override
    public boolean redo() {
        // Returns false when there is nothing to redo; otherwise the stroke goes back on the undo
        // stack and is shown.
        if (this.redoStack.isEmpty()) {
            return false;
        }

        Stroke3D redoStroke = this.redoStack.pop();
        this.undoStack.push(redoStroke);
        showStroke(redoStroke);
        return true;
    }

    private void clearUndoRedoStacks() {
        this.undoStack.clear();
        this.redoStack.clear();
    }

    @Override
    public Set<Stroke3D> getAllSaveableStrokes() {
        // The render thread changes both collections, so they are read there too.
        if (!Thread.currentThread().equals(renderThread)) {
            try {
                // Unlike the other methods this blocks the caller on the queued task's result and
                // wraps interruption or task failure in IllegalStateException.
                return jmeRenderer.enqueue(new Callable<Set<Stroke3D>>() {
                    @Override
                    public Set<Stroke3D> call() {
                        return getAllSaveableStrokes();
                    }
                }).get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
        // A stroke qualifies only if it is saveable and currently visible, so undone (hidden)
        // strokes are left out.
        Set<Stroke3D> saveables = new HashSet<Stroke3D>();
        for (Stroke3D s : strokeVisualizations.keySet()) {
            if (!s.isSaveAble()) {
                continue;
            }
            if (this.visibleStrokes.contains(s)) {
                saveables.add(s);
            }
        }

        return saveables;
    }

    @Override
    public void setStyleOfAllStrokes(final StrokeInk.StrokeStyle style) {
        if (!Thread.currentThread().equals(renderThread)) {
            jmeRenderer.enqueue(new Callable<Object>() {
                @Override
                public Object call() {
                    setStyleOfAllStrokes(style);
                    return this;
                }
            });
            return;
        }


        // Existing visualizations are restyled here; strokes added later get the style through
        // defaultStrokeStyle in the add methods.
        for (Stroke3DJmeVisualization vis : this.strokeVisualizations.values()) {
            vis.setStyle(style);
        }
        this.defaultStrokeStyle = style;
    }

    @Override
    public void addStrokeObserver(Stroke3DObserver observer) {
        this.observers.add(observer);
    }

    @Override
    public void removeStrokeObserver(Stroke3DObserver observer) {
        this.observers.remove(observer);
    }

    /**
     * Called by a stroke this canvas observes once its last point is in; forwarded as a finish
     * event by id.
     */
    @Override
    public void onLastPointWasAdded(Stroke3D stroke) {
        for (Stroke3DObserver o : observers) {
            o.onStrokeWasFinished(stroke.getId());
        }
    }

    @Override
    public void onObservedStrokeErased(AbstractStroke erasedStroke) {
        for (Stroke3DObserver o : observers) {
            // The UUID is reached through getStrokeId, not getId as in the other relays.
            o.onStrokeWasErased(erasedStroke.getStrokeId().getUUID());
        }
    }

    @Override
    public void onVisibilityOfObservedStrokeChanged(AbstractStroke stroke,
            boolean isVisible) {
        for (Stroke3DObserver o : observers) {
            o.onStrokeVisibilityChanged(stroke.getStrokeId().getUUID(),
                    isVisible);
        }
    }

    @Override
    public Stroke3D getStroke(UUID id) {
        return this.strokes.get(id);
    }

    @Override
    public void onPointAdded(Stroke3D stroke, int pointIndex) {
        // Reads the point by the reported index so observers receive the point itself rather than
        // its position in the stroke.
        Stroke3DPoint p = stroke.getStrokePoint(pointIndex);

        for (Stroke3DObserver o : observers) {
            o.onStrokePointWasAdded(stroke.getId(), p);
        }
    }

    @Override
    public void onSelectedStateChanged(Stroke3D stroke) {
    }

    @Override
    public void onPositionChanged(Stroke3D stroke) {
        for (Stroke3DObserver o : observers) {
            o.onStrokeWasMoved(stroke.getId(), stroke.getPosition());
        }
    }

    @Override
    public void onRotationChanged(Stroke3D stroke) {

    }

    @Override
    public void onPivotChanged(Stroke3D stroke3d) {

    }
}
