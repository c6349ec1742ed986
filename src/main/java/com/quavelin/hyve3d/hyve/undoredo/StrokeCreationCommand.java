/*
 * Command for creating one stroke, identified by its id, with execution forwarded to its executor.
 * Equality and hashing use only the stroke id, so two commands for the same stroke count as equal
 * whatever executors they hold.
 */
package com.quavelin.hyve3d.hyve.undoredo;

import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public class StrokeCreationCommand extends AbstractExecutableCommand implements java.io.Serializable {

	private static final long serialVersionUID = 602406740200362830L;
	private UUID strokeid;


	public StrokeCreationCommand() {
		
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.AbstractExecutableCommand#toString()
	 */
	@Override
	public String toString() {
		return "StrokeCreationCommand [strokeid=" + strokeid + ", executor="     + getExecutor() + "]";
	}

	public StrokeCreationCommand(UUID strokeid, CommandExecutor ex) {
		super(ex);
		// A null id is rejected here; only the no-arg constructor leaves it null.
		if(strokeid == null){
			throw new IllegalArgumentException("strokeid must not to be null");
		}
		this.strokeid = strokeid;
	}

	/**
	 * @return the strokeid
	 */
	public UUID getStrokeId() {
		return strokeid;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id hashes to 31 * 1 + 0 = 31; otherwise the result is 31 plus the UUID's hash.
		result = prime * result + ((strokeid == null) ? 0 : strokeid.hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StrokeCreationCommand other = (StrokeCreationCommand) obj;
		// Two commands with null ids are equal; a command with a null id and one with a non-null
		// id are not.
		if (strokeid == null) {
			if (other.strokeid != null)
				return false;
		} else if (!strokeid.equals(other.strokeid))
			return false;
		return true;
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.UndoRedoAble#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Stroke";
	}

}
