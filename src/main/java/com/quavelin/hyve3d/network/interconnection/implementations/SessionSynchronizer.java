package com.quavelin.hyve3d.network.interconnection.implementations;

import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.synch.ImmediateSynchDataModelSynchronizer;
import com.quavelin.hyve3d.data.synch.SessionSynchConnection;

import java.util.logging.Logger;

/**
 * Ties a local session to a synch connection. The actual synchronisation is done by the
 * superclass, which gets both.
 */
public class SessionSynchronizer extends ImmediateSynchDataModelSynchronizer {

    private Logger logger = Logger.getLogger("de.codemacher.his.jolly.network.interconnection");
    private Session session;

    /**
     * Stellt eine Synchronisation zwischen einer lokalen und eine externen
     * Session sicher.
     * 
     * @param session
     *            Das interne Session Datenobjet
     * @param connection
     *            Die Verbindung zur externen Session.
     */
    public SessionSynchronizer(Session session, SessionSynchConnection connection) {
        super(session, connection);
        this.session = session;
    }

}
