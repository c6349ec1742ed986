package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.messages.SessionSynchMessage;

import java.util.UUID;

/**
 * Represents a node in the HUB that can sent and receive messages like a
 * client.
 * 
 * This is necessary to support bidrectional messages, because jme 'client' and
 * server are designed that way.
 *
 */
public interface HubConnection {

	boolean isConnected();

	/**
	 * Local end of the link; getRemoteHubNodeId identifies the other end.
	 */
	HubNode getLocalNode();

	/**
	 * Get the UUID of the remote Hubnode connection
	 * 
	 * @return
	 */
	UUID getRemoteHubNodeId();

	/**
	 * Establish the connection to a remote Node in order to be able to send
	 * messages to it.
	 */
	void establish() throws Exception;

	/**
	 * This sends the synchronisation message to the remote node. The message is
	 * sent to the remote hub.
	 * 
	 * @param sessionSynchMessage
	 *            the message to send.
	 */
	void sendSynchMessage(SessionSynchMessage sessionSynchMessage);

	/**
	 * Sends a Handshake request to the Hub and calls the callback when the
	 * handshake was approved. Is used to do first session synchronisation.
	 * 
	 * @throws Exception
	 */
	public void sendHandshakeRequestAndCallAfterAnswer(Runnable callback) throws Exception;

	/**
	 * Sends a message to the given hub to request the state of the given
	 * session.
	 * 
	 * @param sessionId
	 *            the ID of the session to ask for the state.
	 * 
	 * @return the requestID to call the callback.
	 */
	UUID sendSessionStateSynchRequest(UUID sessionId);

	/**
	 * Sends a message to the hub that a new connection has occurred.
	 * (interconnection) It is used by the hubs to find available nodes in order
	 * to establisch new hubconnections.
	 */
	void sendNewNodeInHubMessage();

	public void sendNewSessionInNodeEvent(SessionInfo jo);

	/**
	 * Passes the port the host will listen on next, so the remote side can reconnect there.
	 */
	public void sendHostWillRestartOnOtherPortMessage(int nextTcpPort);

	public String describe();

	/**
	 * Counterpart of establish.
	 */
	void disConnect();
}
