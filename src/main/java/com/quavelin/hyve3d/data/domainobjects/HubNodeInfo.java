/*
 * Tracks one hub node's sessions in numbered slots, keeping three collections in step: sessions
 * maps slot to session, indices maps each session back to its slot, and freeIndices holds the
 * slots whose session was cleared. addSession picks a slot through getNextFreeIndex and
 * removeSession finds it through indices, and both go through setSession. setSession updates all
 * three collections and fires an indexed "session" change. Address and descriptive name are plain
 * properties that fire change events when set.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;
import com.jme3.network.serializing.Serializable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

@Serializable
public class HubNodeInfo extends HyveData {
	private static final long serialVersionUID = -8177600300643077685L;
	private UUID hubnodeid;
	private HubNodeAddress address;
	private Map<Integer, SessionInfo> sessions = new HashMap<Integer, SessionInfo>();
	/**
	 * Reverse lookup used by removeSession; only non-null sessions have an entry here.
	 */
	private Map<SessionInfo, Integer> indices = new HashMap<SessionInfo, Integer>();
	/**
	 * Slots set to null keep their key in sessions with a null value, and they are refilled before
	 * a new index past the end is used.
	 */
	private Set<Integer> freeIndices = new HashSet<Integer>();
	private String descriptiveName = "";
	private transient Logger logger = Logger.getAnonymousLogger();

	public HubNodeInfo() {
		super(DataModelKey.createWithKeyParts("HubNodeInfo"));
	}

	public HubNodeInfo(UUID id) {
		super(DataModelKey.createWithKeyParts("HubNodeInfo", id.toString()));
		this.hubnodeid = id;
	}

	@Override
	public UUID getId() {
		return this.hubnodeid;
	}

	/**
	 * checks if a session for the given data exists already
	 * 
	 * @param si
	 * @return
	 */
	public boolean hasSession(SessionInfo si) {
		return this.sessions.containsValue(si);
	}

	/**
	 * creates a copy of the session data in a transparent way that resembles a list
	 * 
	 * @return
	 */
	public SessionInfo[] getSession() {
		// The array is sized from the map's entry count, cleared slots included, so each key must
		// lie in 0..size-1, as addSession keeps it; a cleared slot shows up as a null element.
		SessionInfo[] result = new SessionInfo[this.sessions.size()];
		for (Map.Entry<Integer, SessionInfo> entry : this.sessions.entrySet()) {
			result[entry.getKey()] = entry.getValue();
		}
		return result;
	}

	public SessionInfo getSession(int s) {
		return this.sessions.get(s);
	}

	/**
	 * replaces the session for that index
	 * 
	 * @param i
	 * @param pd
	 */
	public void setSession(int i, SessionInfo pd) {
		// Overwrites whatever sits at index i; the old session loses its reverse entry before the
		// new one is recorded, and a null pd marks the slot free.
		SessionInfo old = this.sessions.get(i);
		this.sessions.put(i, pd);
		if (old != null) {
			this.indices.remove(old);
		}
		if (pd == null) {
			this.freeIndices.add(i);
		} else {
			this.freeIndices.remove(i);
			this.indices.put(pd, i);
		}
		fireIndexedChange("session", i, old, pd);
	}

	public void removeSession(SessionInfo session) {
		// The session must be registered; for an unknown one the lookup gives null, and unboxing
		// it throws NullPointerException.
		int sessionIndex = this.indices.get(session);
		this.setSession(sessionIndex, null);
	}

	/**
	 * adds a session to the list and to the next free index in the list
	 * 
	 * @param sessionInfo
	 */
	public void addSession(SessionInfo sessionInfo) {
		if (this.sessions.containsValue(sessionInfo)) {
			this.logger.severe("Session " + sessionInfo.toString() + " already in HubnodeInfo " + this);
		} else {
			// Example: with slots 0, 1 and 2 and slot 1 cleared, freeIndices is {1}, so the new
			// session goes to 1; with nothing free it goes to 3, the current size.
			int nextIndex = getNextFreeIndex();

			this.setSession(nextIndex, sessionInfo);
		}
	}

	private int getNextFreeIndex() {
		if (this.freeIndices.isEmpty()) {
			return this.sessions.values().size();
		} else {
			// Takes whichever free slot the HashSet yields first, not necessarily the lowest.
			return this.freeIndices.iterator().next();
		}
	}

	/**
	 * gets the number of current sessions in this hubnode
	 * 
	 * @return
	 */
	public int getNumberOfSessions() {
		// Counts map entries, which include slots cleared to null.
		return this.sessions.values().size();
	}

	public HubNodeAddress getAddress() {
		return this.address;
	}

	public void setAddress(HubNodeAddress address) {
		HubNodeAddress oldValue = this.address;
		this.address = address;
		fireChange("address", oldValue, this.address);
	}

	public String getDescriptiveName() {
		return this.descriptiveName;
	}

	public void setDescriptiveName(String descriptiveName) {
		String old = this.descriptiveName;
		this.descriptiveName = descriptiveName;
		fireChange("descriptiveName", old, this.descriptiveName);
	}

	public String getInfos() {
		return "HubNodeInfo( " + "\n   hubnodeid=" + this.hubnodeid + " " + "\n   sessions=" + this.sessions + " " + "\n    indices="
				+ this.indices + " " + "\n    freeIndices=" + this.freeIndices + " " + "\n    descriptiveName=" + this.descriptiveName
				+ " " + "\n    address=" + this.address + "\n" + ") HubNodeInfo END";
	}
}
