package com.quavelin.hyve3d.data.synch;

import com.quavelin.hyve3d.data.synch.messages.SynchMessage;

/**
 * End point of a {@link SynchConnection}.
 */
public interface SynchConnectionEndPoint {
	/**
	 * relay a message from a connection to the connected synch connections
	 */
	public void relayMessageFromConnection(SynchMessage m, SynchConnection c);

	/**
	 * add a new connection the endpoint will relay messages to the connection
	 */
	public void addConnection(SynchConnection c);
}
