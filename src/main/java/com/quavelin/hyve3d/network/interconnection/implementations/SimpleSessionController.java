/*
 * Keeps sessions in memory keyed by UUID, together with a list of descriptors for the sessions
 * known to be available, and tells observers each time that list grows. The list is guarded by its
 * own monitor and handed out only as an unmodifiable snapshot, while the session map and the
 * observer set have no locking. Creating a session by name picks a random UUID. A remote request
 * also adds default lights to the new session and starts synchronizing it with the requesting hub
 * node.
 */
package com.quavelin.hyve3d.network.interconnection.implementations;

import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.synch.CleverSessionSynchConnection;
import com.quavelin.hyve3d.data.synch.SessionSynchConnection;
import com.quavelin.hyve3d.network.interconnection.HubConnector;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.SessionDescriptor;
import com.quavelin.hyve3d.network.interconnection.SessionRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SimpleSessionController implements SessionRepository {

    private HubConnector connector = null;
    private Set<SessionRepositoryObserver> observer = new HashSet<>();

    protected List<SessionDescriptor> knownAvailableSessions = new ArrayList<>();
    protected Map<UUID, Session> sessions = new HashMap<>();

    @Override
    public List<SessionDescriptor> getKnownAvailableSessions() {

        synchronized (knownAvailableSessions) {

            // Copies the list before wrapping it, so later additions do not show up in a list
            // already returned.
            List<SessionDescriptor> list = Collections.unmodifiableList(new ArrayList<>(
                    knownAvailableSessions));
            return list;
        }
    }

    @Override
    public Session createNewSession(UUID sid) throws SessionAlreadyInRepositoryException {
        // Falls back to a fixed default name when none is given.
        return createNewSession(sid, "unnamed Session");
    }

    @Override
    public Session createNewSession(UUID sid, String sessionname)
            throws SessionAlreadyInRepositoryException {
        // A second create with the same id throws, and the existing session is left unchanged.
        if (sessions.get(sid) != null) {
            throw new SessionAlreadyInRepositoryException("Session already created! " + sid.toString());
        }

        Session s = new Session(sid);
        sessions.put(s.getId(), s);
        s.setName(sessionname);

        synchronized (knownAvailableSessions) {
            // Observers are called while the list lock is held, so a callback reading
            // getKnownAvailableSessions on the same thread re-enters the lock and sees the new
            // entry.
            knownAvailableSessions.add(new SessionDescriptor(sid, connector, s.getName()));
            for (SessionRepositoryObserver o1 : observer) {
                o1.onAvailableSessionsChanged(this);
            }
        }
        return s;
    }

    @Override
    public Session createNewSession(String sessionname) throws SessionAlreadyInRepositoryException {
        return createNewSession(UUID.randomUUID(), sessionname);
    }

    @Override
    public Session getSession(UUID sid) {
        return sessions.get(sid);
    }

    @Override
    public void addObserver(SessionRepositoryObserver observer) {
        this.observer.add(observer);

    }

    public void createNewSessionInHubNodeBecauseOfRemoteRequest(String sessionName, HubNode node)
            throws Exception {
        try {
            Session s = createNewSession(sessionName);
            s.addDefaultLights();
            SessionSynchConnection synchConn = new CleverSessionSynchConnection(s.getInfo());
            // The instance is not stored; whatever lasting effect it has comes from its
            // constructor.
            new SessionSynchronizer(s, synchConn);
            // Connecting is the last step, so the endpoint is reached by a session that is already
            // registered here and already has its lights.
            synchConn.connectToEndPoint(node);
        } catch (Exception e) {
            // Any failure is rethrown unchanged; if a step after creation fails, the new session
            // stays in the repository.
            throw e;
        }
    }
}
