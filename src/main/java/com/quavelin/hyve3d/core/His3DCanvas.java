package com.quavelin.hyve3d.core;

import java.util.Set;
import java.util.UUID;

/**
 * His3DScene registers itself as stroke observer on every extra canvas it creates.
 */
public interface His3DCanvas {
    void addStroke(Stroke3D stroke);

    /**
     * Returns visible strokes only. His3DScene.getAllStrokes builds on this, so hidden strokes are
     * missing from its result.
     */
    Set<Stroke3D> getAllVisibleStrokes();
    
	/**
	 * Returns all strokes that are to be persisted, i.e. also the strokes that are currently
	 * invisible.
	 * 
	 * @return a set of all strokes that are to be persisted.
	 */
	Set<Stroke3D> getAllSaveableStrokes();

	void clear();

	Stroke3D getStroke(UUID strokeId);

	boolean undo();

	boolean redo();

	long getCreationTimeMilliseconds();

	void setCreationTimeMilliseconds(long milliseconds);

	void setStyleOfAllStrokes(StrokeInk.StrokeStyle style);

	void addStrokeObserver(Stroke3DObserver o);

	void removeStrokeObserver(Stroke3DObserver o);

	/**
	 * changes the visibility state of the provided stroke without notifying the observers of the
	 * change.
	 * 
	 * @param stroke
	 * @param newVisibility
	 */
	public void setVisibilityForStrokeWithoutNotifying(Stroke3D stroke, boolean newVisibility);

	void addStrokeAndPaintCompletely(Stroke3D stroke3d);

	void eraseStroke(Stroke3D stroke3d);

}
