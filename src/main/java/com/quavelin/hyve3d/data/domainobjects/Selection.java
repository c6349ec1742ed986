/*
 * Holds the ids of the items one creator has selected and fires an "idsOfSelectedItems" change
 * only when the set's contents actually differ. Reads return copies, and addItemId, removeItemId
 * and clear build a new set and pass it to setIdsOfSelectedItems. These methods never modify the
 * stored set in place, so the set passed on as the old value stays as it was.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.jme3.network.serializing.Serializable;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Serializable
public class Selection extends HyveData implements java.io.Serializable {

	private static final long serialVersionUID = -7773612421364259774L;

	private Set<UUID> selectedItemIds = new HashSet<UUID>();

	private UUID selectionId;
	private UUID creator;

	public Selection() {
		super(DataModelKey.createWithKeyParts("Selection"));
	}

	public Selection(UUID id, UUID creatorid) {
		super(DataModelKey.createWithKeyParts("Selection", id.toString()));
		this.selectionId = id;
		this.creator = creatorid;
	}

	public UUID getCreatorId() {
		return this.creator;
	}

	@Override
	public UUID getId() {
		return this.selectionId;
	}

	// returns a copy, so only the setters manipulate the selectedItemIds directly
	public Set<UUID> getIdsOfSelectedItems() {
		return new HashSet<UUID>(this.selectedItemIds);
	}

	public void setIdsOfSelectedItems(Set<UUID> selectedIds) {
		Set<UUID> old = this.selectedItemIds;

		if (selectedIds == null) {
			// A null argument is treated as clearing the selection.
			selectedIds = new HashSet<UUID>();
		}

		// Mutual containment amounts to set equality: replacing {a, b} with {b, a} fires nothing,
		// while adding c fires one change.
		boolean willChange = !this.selectedItemIds.containsAll(selectedIds) || !selectedIds.containsAll(this.selectedItemIds);

		if (willChange) {
			this.selectedItemIds = selectedIds;
			fireChange("idsOfSelectedItems", old, this.selectedItemIds);
		}
	}

	public void removeItemId(UUID id) {
		Set<UUID> selectedIds = new HashSet<UUID>(this.selectedItemIds);
		selectedIds.remove(id);
		setIdsOfSelectedItems(selectedIds);
	}

	public void addItemId(UUID id) {
		Set<UUID> selectedIds = new HashSet<UUID>(this.selectedItemIds);
		selectedIds.add(id);
		setIdsOfSelectedItems(selectedIds);
	}

	public void clear() {
		Set<UUID> selectedIds = new HashSet<UUID>();
		setIdsOfSelectedItems(selectedIds);
	}

}
