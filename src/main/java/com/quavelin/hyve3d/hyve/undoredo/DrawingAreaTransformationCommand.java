/*
 * Records each selectable's transform before and after an edit, keyed by the id of its data,
 * together with optional before and after TransformerState values. Callers fill it with setBefore
 * and setAfter around the change and later look transforms up by id. Execution is forwarded to an
 * executor, which the constructors here do not set.
 */
package com.quavelin.hyve3d.hyve.undoredo;

import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.domainobjects.Selectable;
import com.jme3.math.Transform;
import com.jme3.network.serializing.Serializable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@Serializable
public class DrawingAreaTransformationCommand extends AbstractExecutableCommand implements java.io.Serializable {

	private static final long serialVersionUID = 7964810283454181016L;
	private Map<UUID, Transform> transformationsBefore = new HashMap<>();
	private Map<UUID, Transform> transformationsAfter = new HashMap<>();
	private String description;
	private TransformerState transformerStateAfter;
	private TransformerState transformerStateBefore;

	public DrawingAreaTransformationCommand() {
	}

	public DrawingAreaTransformationCommand(String description) {
		this.description = description;
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.UndoRedoAble#getDescription()
	 */
	@Override
	public String getDescription() {
		return description;
	}
	
	public void setAfter(Set<Selectable> selected) {
		// Clearing first makes each call a full replacement of the snapshot, not a merge with an
		// earlier one.
		transformationsAfter.clear();
		for (Selectable s: selected) {
			HyveData d = s.getData();
			UUID id=d.getId();			
			Transform t=s.getTransformation();
			// Cloning detaches the stored value from the live transform, so later moves of the
			// selectable do not alter the snapshot.
			transformationsAfter.put(id, t.clone());
		}
	}
	public void setBefore(Set<Selectable> selected) {
		transformationsBefore.clear();
		for (Selectable s: selected) {
			HyveData d = s.getData();
			UUID id=d.getId();			
			Transform t=s.getTransformation();
			transformationsBefore.put(id, t.clone());
		}
	}
	
	/**
	 * Returns null for an id that was not in the set passed to setAfter.
	 */
	public Transform getAfterTransformation(UUID id){
		return transformationsAfter.get(id);
	}

	
	public Transform getBeforeTransformation(UUID id){
		return transformationsBefore.get(id);
	}
	
	public void setTransformerStateAfter(TransformerState transformerState){
		this.transformerStateAfter = transformerState;
	}

	public void setTransformerStateBefore(TransformerState transformerState) {
		this.transformerStateBefore = transformerState;
		
	}
	
	public TransformerState getTrfStateAfter() {
		return transformerStateAfter;
	}

	public TransformerState getTrfStateBefore() {
		return transformerStateBefore;
	}
}
