/*
 * Keeps a mutable set of hub node addresses, either local ones wrapping a HubNode or
 * internet-reachable ones. Callers can add, remove, copy and print addresses, or strip the local
 * ones from the set.
 */
package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.InternetReachableHubNodeAdress;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.LocalHubNodeAdress;

import java.util.HashSet;
import java.util.Set;

public class HubConnector {
	public final static String QUAVELIN_SERVER = "203.0.113.1";
	public final static String SERVER_MICHA = "203.0.113.2";
	public final static String BLUENOSE_INTERN = "internal-host.example";
	public final static String BLUENOSE = "192.168.66.184";
	public final static String BOOKY = "203.0.113.3";
	public final static String ROCKY = "10.0.1.27";

	public final static String immerwind = "10.0.1.8";

	public Set<HubNodeAddress> nodeAdresses;

	public HubConnector() {
		nodeAdresses = new HashSet<HubNodeAddress>();
	}

	public void addAdressOfLocalHubNode(HubNode localHubNode) {
		nodeAdresses.add(new LocalHubNodeAdress(localHubNode));
	}

	/**
	 * Scans the set with equals and returns on the first match, so adding a duplicate address
	 * leaves the set unchanged.
	 */
	public void addAddress(InternetReachableHubNodeAdress adress) {

		boolean listContainhat = false;
		for (HubNodeAddress a : this.nodeAdresses) {
			if (a.equals(adress)) {
				listContainhat = true;
				return;
			}
		}
		if (!listContainhat) {
			nodeAdresses.add(adress);
		}

	}

	public void removeAdress(HubNodeAddress adressToRemove) {
		nodeAdresses.remove(adressToRemove);
	}

	@Override
	public String toString() {
		// Each address goes on its own " + " line, and trim drops the last newline.
		StringBuilder sb = new StringBuilder();
		for (HubNodeAddress a : nodeAdresses) {
			sb.append(" + " + a.toString() + "\n");
		}
		return String.format("HubConnector %s with the following nodeAdresses:\n %s", this.hashCode(), sb.toString()
				.trim());
	}

	@Override
	public HubConnector clone() {
		HubConnector c = new HubConnector();
		c.nodeAdresses = new HashSet<HubNodeAddress>();
		c.nodeAdresses.addAll(this.nodeAdresses);
		return c;
	}

	/**
	 * Removes the local addresses from the address list and returns the update
	 * hub connector.
	 * 
	 * 
	 * @return
	 */
	public HubConnector removeLocalAddresses() {
		// Filters into a fresh set and swaps it in, so this connector itself changes and is
		// returned. For example, a local and an internet address leave only the internet one. Call
		// clone first to keep the full set.
		Set<HubNodeAddress> nodeAdressesCopy = new HashSet<HubNodeAddress>();
		for (HubNodeAddress a : this.nodeAdresses) {
			if (!(a instanceof LocalHubNodeAdress)) {
				nodeAdressesCopy.add(a);
			}
		}
		this.nodeAdresses = nodeAdressesCopy;
		return this;
	}

}
