/*
 * Runs a network service discovery for the hub node host service and passes the results to one
 * prospect callback. discover() starts the discoverer with this object as listener, and
 * discoveryFinished later receives the list of found entries.
 */
package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.network.discovery.NetworkServiceDiscoverer;
import com.quavelin.hyve3d.network.discovery.NetworkServiceDiscovererListener;
import com.quavelin.hyve3d.network.discovery.ServerEntry;

import java.util.ArrayList;

public class HostDiscoverer implements NetworkServiceDiscovererListener {

	public interface HubNodeHostProspect {
		void onAvailableHosts(ArrayList<ServerEntry> hostsAddedTillNow);
	}

	private NetworkServiceDiscoverer discoverer = new NetworkServiceDiscoverer();
	private HubNodeHostProspect prospect;

	public HostDiscoverer(HubNodeHostProspect prospect) {
		this.prospect = prospect;
	}

	@Override
	public void discoveryFinished(ArrayList<ServerEntry> availableServices) {
		for (ServerEntry se : availableServices) {
			System.out.println(String.format("Discovered ServerEntry: %s : %d", se.getAddress(), se.getPort()));
		}
		// The prospect may be null, in which case the discovered entries are only printed.
		if (prospect != null) {
			prospect.onAvailableHosts(availableServices);
		}
	}

	public boolean isDiscovering() {
		return discoverer.isRunning();
	}

	public void discover() {
		discoverer.discover("interconnection_hubnode_host", this);
	}

}
