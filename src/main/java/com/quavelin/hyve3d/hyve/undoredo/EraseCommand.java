/*
 * Erase command that holds the ids of the items to remove and forwards execute, undo and redo to
 * its executor.
 */
package com.quavelin.hyve3d.hyve.undoredo;

import com.jme3.network.serializing.Serializable;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Serializable
public class EraseCommand extends AbstractExecutableCommand implements java.io.Serializable {

	private static final long serialVersionUID = 8975298014983939930L;

	private Set<UUID> eraseItems = new HashSet<>();

	private String description;

	/**
	 * To make serialization possible
	 */
	public EraseCommand() {
	}

	public EraseCommand(Set<UUID> eraseItems, CommandExecutor ex) {
		this(eraseItems, ex, "Erase");
	}

	public EraseCommand(Set<UUID> eraseItems, CommandExecutor commandExecutor,
			String description) {
		super(commandExecutor);
		if(eraseItems == null){
			throw new IllegalArgumentException("set must not to be null");
		}
		// The caller's set is kept by reference, so adding to or removing from it afterwards
		// changes what this command reports; null is rejected above.
		this.eraseItems = eraseItems;
		this.description = description;
	}

	public Set<UUID> getEraseItems() {
		return eraseItems;
	}
	
	@Override
	public String toString() {
		return "EraseCommand [description=" + description + ", numberoferaseditems="+eraseItems.size()+", executor=" + getExecutor() + "]";
	}
	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.UndoRedoAble#getDescription()
	 */
	@Override
	public String getDescription() {
		// With the default description and three ids this gives "Erase (3 items)".
		return this.description+" (" +eraseItems.size()+" items)";
	}

}
