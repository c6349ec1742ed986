package com.quavelin.hyve3d.hyve;

import com.jme3.network.serializing.Serializable;

import java.util.UUID;

/**
 * Id and description (the session name) of a session offered by a hub node. Travels in the hub
 * node messages and is kept in HubNodeInfo; the session lists show its toString.
 */
@Serializable
public class SessionInfo implements java.io.Serializable {

	private static final long serialVersionUID = -5120593772880412043L;

	public UUID id;
	public String description;

	/**
	 * Used by the serializer, which fills the fields afterwards.
	 */
	public SessionInfo() {
	}

	public SessionInfo(UUID id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * The text shown in the session lists, e.g. "My Session (0b6f...-...)".
	 */
	@Override
	public String toString() {
		return description + " (" + id + ")";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SessionInfo other = (SessionInfo) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		return true;
	}
}
