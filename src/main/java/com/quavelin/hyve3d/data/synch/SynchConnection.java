package com.quavelin.hyve3d.data.synch;

import com.quavelin.hyve3d.data.synch.messages.SynchMessage;

import java.util.UUID;

/**
 * connection between a local synchronizer and an end point
 */
public interface SynchConnection {
	/** system wide unique identifier of this connection */
	public UUID getConnectionId();

	/** sets the endpoint that will take care of forwarding messages */
	public void connectToEndPoint(SynchConnectionEndPoint ep);

	/** sets the local synchronizer that this object relays received messages to */
	public void setLocalSynchronizer(Synchronizer s);

	/** called by the synchronizer to send a message to the endpoint */
	public void send(SynchMessage m);

	/** to be called by the endpoint */
	public void receive(SynchMessage m);
	
	/**
	 * True when the local model is following, meaning it is not leading. Answering this needs a
	 * local synchronizer.
	 */
	public boolean isModelFollowing();
}
