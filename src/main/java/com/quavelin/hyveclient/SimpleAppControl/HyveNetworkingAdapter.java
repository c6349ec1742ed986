/*
 * Hub networking operations: connect to or leave a hub node with a connection listener, create or
 * close a host with a hosting listener, and share a session. Only createHost returns a result.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.quavelin.hyve3d.hyve.HyveNetworking;

import java.util.UUID;

public interface HyveNetworkingAdapter {

	public void asynchConnectToHubNode(String host, int port,
			HyveNetworking.ConnectionEstablishListener scenesControlAdapter);

	public boolean createHost(int port,
			HyveNetworking.HostingEstablishListener scenesControlAdapter);

	public void shareSession(UUID hostUUID, boolean selected);

	public void disconnectFromHubNode(
			HyveNetworking.ConnectionEstablishListener scenesControlAdapter);

	public void closeHost(HyveNetworking.HostingEstablishListener scenesControlAdapter);
}
