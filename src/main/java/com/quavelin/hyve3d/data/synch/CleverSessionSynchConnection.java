/*
 * Links one local Synchronizer to a session end point: send hands outgoing messages to the end
 * point's relayMessageFromConnection, and receive hands incoming ones to the synchronizer's
 * receiveSynchMessage. Both connectToEndPoint with a session end point and setLocalSynchronizer
 * must be called before messages flow.
 */
package com.quavelin.hyve3d.data.synch;

import com.quavelin.hyve3d.data.synch.messages.SynchMessage;
import com.quavelin.hyve3d.hyve.SessionInfo;

import java.util.UUID;
import java.util.logging.Logger;

/**
 * Session based connection that hands sent messages to its {@link SessionSynchConnectionEndPoint}
 * and passes received messages on to the local {@link Synchronizer}.
 */
public class CleverSessionSynchConnection implements SessionSynchConnection {

	private Synchronizer localSynchronizer;
	private SessionSynchConnectionEndPoint endpoint;
	private SessionInfo sessionInfo;
	/**
	 * A new random id for each instance, independent of the session id.
	 */
	private UUID connId = UUID.randomUUID();

	public CleverSessionSynchConnection(SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	@Override
	public UUID getConnectionId() {
		return connId;
	}

	@Override
	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	@Override
	public void connectToEndPoint(SynchConnectionEndPoint p) {
		throw new RuntimeException("not implemented");
	}

	@Override
	public String toString() {
		return CleverSessionSynchConnection.class.getSimpleName() + " <" + hashCode()
				+ "> [sessionId=" + sessionInfo.id + ", connId=" + connId + "]";
	}

	@Override
	public void connectToEndPoint(SessionSynchConnectionEndPoint p) {
		this.endpoint = p;
		// Registers itself so that the end point can relay messages back to this connection.
		this.endpoint.addConnection(this);
	}

	@Override
	public void setLocalSynchronizer(Synchronizer dataModelSynchronizer) {
		this.localSynchronizer = dataModelSynchronizer;
	}

	@Override
	public void send(SynchMessage m) {
		if (endpoint != null) {
			endpoint.relayMessageFromConnection(m, this);
		} else {
			// Without an end point the message is logged as severe and dropped.
			Logger.getAnonymousLogger().severe("no endpoint set! (" + this.toString() + ")");
		}

	}

	@Override
	public void receive(SynchMessage m) {
		// Messages that arrive before setLocalSynchronizer are dropped without a log entry.
		if (localSynchronizer != null) {
			localSynchronizer.receiveSynchMessage(this, m);
		}

	}

	@Override
	public UUID getSessionId() {
		return sessionInfo.id;
	}

	@Override
	public boolean isModelFollowing() {
		// Needs setLocalSynchronizer first, since it reads the synchronizer directly.
		return localSynchronizer.isDataModelFollowing();
	}
}
