package com.quavelin.hyve3d.data.synch;

import com.quavelin.hyve3d.data.synch.messages.SynchMessage;

/**
 * Counterpart for {@link SessionSynchConnection}.
 */
public interface SessionSynchConnectionEndPoint {

	/**
	 * Called from a connection's send, with that connection passed as c.
	 */
	public void relayMessageFromConnection(SynchMessage m, SessionSynchConnection c);

	/**
	 * add a new connection the endpoint will relay messages to the connection
	 */
	public void addConnection(SessionSynchConnection c);
}
