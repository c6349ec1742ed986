/*
 * Pairs each id to be copied with a new random id for its copy and forwards execution to its
 * executor.
 */
package com.quavelin.hyve3d.hyve.undoredo;

import com.jme3.network.serializing.Serializable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@Serializable
public class CopyCommand extends AbstractExecutableCommand implements java.io.Serializable {

	private static final long serialVersionUID = 8975298014983939930L;

	private Map<UUID,UUID> copyItems;

	private String description;

	/**
	 * To make serialization possible 
	 */
	public CopyCommand() {
	}

	public CopyCommand( Set<UUID> eraseItems,CommandExecutor ex) {
		this(eraseItems, ex,"Copy");
	}

	/**
	 * Maps each given id to a freshly generated id for its copy.
	 */
	public CopyCommand(Set<UUID> ids, CommandExecutor commandExecutor,
			String description) {
		super(commandExecutor);
		if(ids == null){
			throw new IllegalArgumentException("set must not to be null");
		}
		// For ids {a, b} this builds {a→r1, b→r2} with fresh random values, so two commands made
		// from the same set get different copy ids; an empty set gives an empty map.
		this.copyItems = new HashMap<>();
		for (UUID id : ids) {
			copyItems.put(id, UUID.randomUUID());
		}
		this.description = description;
	}
	
	
	/**
	 * Returns the live map, not a copy; keys are the source ids and values are the ids of the
	 * copies.
	 */
	public Map<UUID, UUID> getItemsToCopyMap(){
		return copyItems;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CopyCommand [description=" + description + ", numberofcopieditems="+copyItems.size()+", executor="     + getExecutor() + "]";
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.UndoRedoAble#getDescription()
	 */
	@Override
	public String getDescription() {
		// With the default description and two ids this yields "Copy (2 items)".
		return this.description+" (" +copyItems.size()+" items)";
	}
}
