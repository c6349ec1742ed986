/*
 * Owns the two transport servers and keeps track of satellite sessions. createSession builds a
 * SatelliteSession and registers it as active, and each registered SatelliteSessionObserver is
 * told. When a session later reports that it was closed or lost, it moves to the inactive list and
 * the observers are told again. Setup messages from sessions are relayed to the observers as well.
 * Both transports are started and stopped together.
 */
package com.quavelin.hyve3d.satellitecenter;

import com.quavelin.hyve3d.network.MessageRegistry;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;
import com.quavelin.hyve3d.network.transport.fab8.FAB8BasedSatelliteServer;
import com.quavelin.hyve3d.network.transport.spidermonkey.SpiderMonkeyBasedSatteliteServer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SatelliteServer {
	
	public interface SatelliteClientServerMessageChannel {
		public void start();
		public void stop();
		
	}	
	
    private static final Logger logger = Logger.getLogger(SatelliteServer.class.getSimpleName());
    private ArrayList<SatelliteSession> activeSatelliteSessions = new ArrayList<SatelliteSession>();
    private ArrayList<SatelliteSession> inActiveSatelliteSessions = new ArrayList<SatelliteSession>();
    private List<SatelliteSessionObserver> sessionObserver = new ArrayList<SatelliteSessionObserver>();
    private SpiderMonkeyBasedSatteliteServer androidDeviceServer;
    private FAB8BasedSatelliteServer iOsDeviceServer;

    /**
     * creates the servers for Android and iOS satellite devices
     */
    public SatelliteServer(NetworkServiceManager networkServiceManager) {
        androidDeviceServer = new SpiderMonkeyBasedSatteliteServer(this,
                networkServiceManager);
        iOsDeviceServer = new FAB8BasedSatelliteServer(this, networkServiceManager);
    }

    public void startListenForConnectionsAndServe() {
        iOsDeviceServer.start();
        // The registry check runs after the FAB8 server has started but before the SpiderMonkey
        // one. If the check throws, the first server is already running and the second was never
        // started.
        if (MessageRegistry.isRegistrationDone() == false) {
            throw new RuntimeException("no messages registered");
        }
        androidDeviceServer.start();
    }

    public void shutdown() {
        iOsDeviceServer.stop();
        androidDeviceServer.stop();
    }

    public void onSessionClosed(SatelliteSession satelliteSession) {
        logger.log(Level.INFO, "SatelliteSession has been closed: "
                + satelliteSession);
        // The contains check turns a repeated close or loss report for the same session into a
        // no-op, so observers hear about each session's end only once.
        if (!activeSatelliteSessions.contains(satelliteSession)) {
            return;
        }
        markSessionAsInactive(satelliteSession);
        for (SatelliteSessionObserver obs : sessionObserver) {
            obs.onSatelliteSessionClosed(satelliteSession);
        }
    }

    public void onSessionLost(SatelliteSession satelliteSession) {
        logger.log(Level.WARNING, "SatelliteSession lost! : "
                + satelliteSession);
        if (!activeSatelliteSessions.contains(satelliteSession)) {
            return;
        }
        // A lost session reaches observers through the same onSatelliteSessionClosed callback as a
        // closed one; only the log level differs.
        markSessionAsInactive(satelliteSession);
        for (SatelliteSessionObserver obs : sessionObserver) {
            obs.onSatelliteSessionClosed(satelliteSession);
        }

    }

    public void registerSessionObserver(SatelliteSessionObserver obs) {
        sessionObserver.add(obs);
    }

    void addSession(SatelliteSession satelitteSession) {
        logger.log(Level.INFO, "added Session: " + satelitteSession);
        activeSatelliteSessions.add(satelitteSession);
        // An observer registered after a session was added is never told about that session's
        // creation.
        for (SatelliteSessionObserver obs : sessionObserver) {
            obs.onNewSatelliteSession(satelitteSession);
        }
    }

    /**
     * Only the most recently inactivated session is kept in the inactive list. A session that is
     * no longer active is not added again.
     */
    void markSessionAsInactive(SatelliteSession satelitteSession) {
        logger.log(Level.INFO, "Session now inactive: " + satelitteSession);
        if (activeSatelliteSessions.remove(satelitteSession)) {
            inActiveSatelliteSessions.clear();
            inActiveSatelliteSessions.add(satelitteSession);
        }

    }

    public SatelliteSession createSession() {
        SatelliteSession s = new SatelliteSession(this);
        addSession(s);
        return s;
    }

    /**
     * Setup messages go straight to the observers, with no check that the session is still active.
     */
    public void sessionSetup(SatelliteSession satelliteSession,
            SatelliteSessionSetupMessage setup) {
        for (SatelliteSessionObserver obs : sessionObserver) {
            obs.onSessionSetup(satelliteSession, setup);
        }

    }

}
