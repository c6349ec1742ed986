/*
 * Declares a store of sessions. Callers can list the known available sessions as descriptors,
 * create a session from a UUID, a name or both, and look a session up by UUID. Observers are
 * passed the repository itself whenever its available sessions change.
 */
package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.data.Session;

import java.util.List;
import java.util.UUID;

public interface SessionRepository {
	
	/**
	 * A checked exception that carries only a message string.
	 */
	public static class SessionAlreadyInRepositoryException extends Exception {
		private static final long serialVersionUID = -4646407410256803769L;

		public SessionAlreadyInRepositoryException(String msg) {
			super(msg);
		}
	}
	
	public interface SessionRepositoryObserver {
	    public void onAvailableSessionsChanged(SessionRepository repository);
	}
	
	List<SessionDescriptor> getKnownAvailableSessions();
	
	Session createNewSession(UUID sessionUUID) throws Exception;
	
	Session createNewSession(String name) throws Exception;
	
	Session createNewSession(UUID sessionUUID, String name) throws Exception;
	
	Session getSession(UUID sessionUUID);
	
	void addObserver(SessionRepositoryObserver sessionRepositoryObserver);

}
