/*
 * Defines how the application reaches the network: connecting to a hub node, hosting one, and
 * sharing or synchronising sessions. Connecting and hosting report their outcome through the
 * listener callbacks declared below, where success, failure, a lost connection and host shutdown
 * each have their own method.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.InterconnectivityDataModel;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.HubNodeAddress;

import java.util.UUID;

public interface HyveNetworking {

	void asynchConnectToHubNode(String hubIP, int port, ConnectionEstablishListener cl);

	HubNode getHubNode();

	InterconnectivityDataModel getInterConnectivityDataModel();

	boolean createHost(int port, HostingEstablishListener listener);

	void closeHost(HostingEstablishListener listener);

	void shareSession(UUID sessionId, boolean share);

	/**
	 * HyveApplication.synchSession catches any exception from this call and rethrows it through
	 * showWarmingMessageInUI.
	 */
	void synchWithRemoteSession(UUID selectedSessionId) throws Exception;

	void disconnectFromHubNode(ConnectionEstablishListener hubdisconnectionListener);

	public interface HostingEstablishListener {
		public void onHostShutdown();

		public void onHostCreated(HubNodeHost host);

		public void onHostCreationFailed(Exception e);
	}

	public interface ConnectionEstablishListener {
		public void onConnectionLost(HubConnection connection);

		public void onConnectionEstablished(HubNodeAddress address);

		public void onConnectionFailed(String hubIP, String message);
	}

}
