package com.quavelin.hyve3d.network.interconnection.implementations.adressing;

import com.quavelin.hyve3d.network.interconnection.HubNode;

/**
 * Address of a hub node in this process. HubConnector keeps one for its own node, and
 * removeLocalAddresses drops these before the list is handed on.
 */
public class LocalHubNodeAdress extends HubNodeAddress {

	private final HubNode hubNode;

	/**
	 * Built inside the HubNode constructor, before the node has its id, so nothing here reads
	 * from the node.
	 */
	public LocalHubNodeAdress(HubNode hubNode) {
		this.hubNode = hubNode;
	}

	/**
	 * Equal when both name the same HubNode instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LocalHubNodeAdress)) {
			return false;
		}
		return hubNode == ((LocalHubNodeAdress) obj).hubNode;
	}

	/**
	 * Identity based like equals, so the value does not change when the node gets its id after
	 * this address was put into a set.
	 */
	@Override
	public int hashCode() {
		return System.identityHashCode(hubNode);
	}

	@Override
	public String describe() {
		return "local HubNode " + (hubNode == null ? null : hubNode.getId());
	}

	@Override
	public String toString() {
		return "LocalHubNodeAdress " + describe();
	}
}
