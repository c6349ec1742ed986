package com.quavelin.hyve3d.data.synch;

import com.quavelin.hyve3d.hyve.SessionInfo;

import java.util.UUID;

/**
 * Extends the {@link SynchConnection} for having a session based context when establishing
 * the connection. {@link #connectToEndPoint(SynchConnectionEndPoint)} has changed to also later
 * identify the session.
 */
public interface SessionSynchConnection extends SynchConnection {
	
	/**
	 * Session context of this connection.
	 */
	public SessionInfo getSessionInfo();
	public UUID getSessionId();
	/**
	 * Session variant of connecting; the implementation hands itself to the endpoint through
	 * addConnection.
	 */
	public void connectToEndPoint(SessionSynchConnectionEndPoint ep);
}
