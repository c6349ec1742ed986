package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.core.locations.HisClient;
import com.quavelin.hyve3d.network.discovery.ServerEntry;

import java.util.List;
import java.util.UUID;

/**
 * Adds joining, leaving and host discovery on top of the session storage of SessionRepository.
 */
public interface HisSessionManager extends SessionRepository {
	public void leaveSession(HisClient client);

	/**
	 * join an existing session with the given id.
	 * 
	 * @param clientPlaygroundId
	 *            the id of the session to join.
	 * @param client
	 */
	public void tryToJoinSession(UUID clientPlaygroundId, HisClient client) throws Exception;

	/**
	 * Same as the id-based overload, but takes a full descriptor. It may throw as well.
	 */
	public void tryToJoinSession(SessionDescriptor session, HisClient client) throws Exception;

	/**
	 * A new session is created in the hosted session manager
	 * 
	 * @return the id of the created session
	 */
	public UUID createHostedSession();

	/**
	 * Triggers the session manager to look for available network services.
	 */
	public void searchForHosts();

	/**
	 * 
	 * @return list of available network services that can be used to establish
	 *         a connection.
	 */
	public List<ServerEntry> getAvailableHosts();

	/**
	 * Takes the flag as given; no getter is declared.
	 */
	public void setLeader(boolean b);
}
