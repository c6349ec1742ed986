/*
 * Receives the services a finished discovery collected; the list can be empty.
 */
package com.quavelin.hyve3d.network.discovery;

import java.util.ArrayList;

public interface NetworkServiceDiscovererListener
{
	public void discoveryFinished(ArrayList<ServerEntry> availableServices);
}
