/*
 * Records the ids touched by a selection change, the SelectionModificationMode used, and optional
 * before and after TransformerState values. Its description depends on the mode. No constructor
 * attaches an executor, so one has to be set before the command is run.
 */
package com.quavelin.hyve3d.hyve.undoredo;

import com.quavelin.hyve3d.scenemanipulation.SelectionModificationMode;
import com.jme3.network.serializing.Serializable;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Serializable
public class SelectionCommand extends AbstractExecutableCommand implements java.io.Serializable {

	private static final long serialVersionUID = 47055539958932865L;
	private Set<UUID> selectables = new HashSet<>();
	private SelectionModificationMode modificationMode;
	private TransformerState transformerStateAfter;
	private TransformerState transformerStateBefore;


	public SelectionCommand() {
		
	}
	

	public SelectionCommand(SelectionModificationMode modificationMode) {
		this.modificationMode = modificationMode;
	}

	public SelectionModificationMode getSelectionModificationMode() {
		return modificationMode;
	}


	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.UndoRedoAble#getDescription()
	 */
	@Override
	public String getDescription() {
		String desc;
		// ADDSTROKE with 3 ids gives "Select 3 items" and every other mode gives "Deselect 3
		// items"; a null mode, as left by the no-arg constructor, makes the switch throw
		// NullPointerException.
		switch(modificationMode){
		case ADDSTROKE:
			desc="Select "+selectables.size()+" items";
			break;
		default:
			desc="Deselect "+selectables.size()+" items";
			break;
		}
		return desc;
	}
	
	public void add(UUID id){
		// Adding an id twice leaves the count unchanged.
		selectables.add(id);
	}
	
	public Set<UUID> getIds(){
		return selectables;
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
