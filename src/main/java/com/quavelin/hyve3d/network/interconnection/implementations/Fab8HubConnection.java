/*
 * Implements the HubConnection, Runnable and MessageTransportConnection contracts for an accepted
 * FAB8HubTCPSocketConnection. FAB8HubNodeHost creates one instance for each socket it accepts.
 * Each method returns false or null or does nothing. As a result, isConnected reports false, and
 * getLocalNode, getRemoteHubNodeId, sendSessionStateSynchRequest and describe return null for
 * every instance.
 */
package com.quavelin.hyve3d.network.interconnection.implementations;

import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.messages.SessionSynchMessage;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.quavelin.hyve3d.network.transport.MessageTransportConnection;
import com.quavelin.hyve3d.network.transport.fab8.FAB8HubTCPSocketConnection;

import java.io.IOException;
import java.util.UUID;

public class Fab8HubConnection implements HubConnection, Runnable , MessageTransportConnection {
	
	/**
	 * Neither conn nor localHubNode is stored, so no later call depends on them.
	 */
	public Fab8HubConnection(FAB8HubTCPSocketConnection conn, HubNode localHubNode) {
		
	}
	
	
	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public HubNode getLocalNode() {
		return null;
	}


	@Override
	public UUID getRemoteHubNodeId() {
		return null;
	}


	@Override
	public void establish() throws Exception {
		
	}


	@Override
	public void sendSynchMessage(SessionSynchMessage m) {
		
	}


	@Override
	public void sendHandshakeRequestAndCallAfterAnswer(Runnable callback) throws Exception {
		
	}


	@Override
	public UUID sendSessionStateSynchRequest(UUID createNewId) {
		return null;
	}


	@Override
	public String describe() {
		return null;
	}


	@Override
	public void sendNewNodeInHubMessage() {
		
	}


	@Override
	public void sendNewSessionInNodeEvent(SessionInfo sessioninfo) {
		
	}


	@Override
	public void disConnect() {
		
	}


	@Override
	public void run() {
		
	}


	@Override
	public void sendHostWillRestartOnOtherPortMessage(int port) {
		
	}


	@Override
	public void send(AbstractHisMessage message)
			throws SendFailedException {
		
	}


	@Override
	public void disconnect() throws IOException {
		
	}


}
