/*
 * Collects the ids whose selection is released, under a fixed description; neither constructor
 * attaches an executor, so setExecutor must come before execute, undo or redo.
 */
package com.quavelin.hyve3d.hyve.undoredo;

import com.jme3.network.serializing.Serializable;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Serializable
public class ReleaseSelectionCommand extends AbstractExecutableCommand implements java.io.Serializable {

	private static final long serialVersionUID = 47055539958932865L;
	private Set<UUID> selectables = new HashSet<>();


	public ReleaseSelectionCommand() {
	}

	public ReleaseSelectionCommand(String cmdname) {
		
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.UndoRedoAble#getDescription()
	 */
	@Override
	public String getDescription() {
		String desc="Release Selection";
		return desc;
	}
	
	public void add(UUID id){
		// The set ignores an id that was already added.
		selectables.add(id);
	}
	
	public Set<UUID> getIds(){
		return selectables;
	}
}
