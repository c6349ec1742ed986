/*
 * Server-side session registry for application control. The constructor picks a transport-specific
 * server channel, start and shutdown delegate to it, and that channel creates one session per
 * incoming connection through createSession. Sessions report their end through onSessionClosed or
 * onSessionLost, which move them from the active list to a one-entry inactive list and notify the
 * observers. Observer callbacks run synchronously, in registration order, on the caller's thread.
 */
package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationControlServer {

	private static final Logger logger = Logger.getLogger(ApplicationControlServer.class.getSimpleName());

	public static String defaultAddress = "127.0.0.1";
	
	public static int defaultPort = 4711;
	
	/**
	 * Fixed to Spidermonkey, so the constructor builds SpiderMonkeyBasedApplicationControlServer;
	 * changing this constant selects the FAB8 implementation instead.
	 */
	private final static ApplicationControl.Transport transport = ApplicationControl.Transport.Spidermonkey;

	private ArrayList<ApplicationControlSession> activeSatelliteSessions = new ArrayList<ApplicationControlSession>();

	private ArrayList<ApplicationControlSession> inActiveSatelliteSessions = new ArrayList<ApplicationControlSession>();

	private List<ApplicationControlSessionObserver> sessionObserver = new ArrayList<ApplicationControlSessionObserver>();
	private SatelliteServer.SatelliteClientServerMessageChannel serverInstance;

	public ApplicationControlServer(NetworkServiceManager networkServiceManager) {

		switch(transport) {
		case FAB8:
			this.serverInstance = new FAB8BasedApplicationControlServer(this, networkServiceManager);
			break;
		case Spidermonkey:
			this.serverInstance = new SpiderMonkeyBasedApplicationControlServer(this, networkServiceManager);
			break;
		}
	}

	/**
	 * Must be called before shutdown, because the transport channels assign their network server
	 * only in start.
	 */
	public void startListenForConnectionsAndServe(){
		this.serverInstance.start();
	}

	public void shutdown(){
		this.serverInstance.stop();
	}

	public void onSessionClosed(ApplicationControlSession satelliteSession) {
		logger.log(Level.INFO,"SatelliteSession has been closed: "+satelliteSession);
		// Only sessions that are still active go further, so a session that ends twice, for
		// instance closed after being lost, notifies observers once.
		if (!this.activeSatelliteSessions.contains(satelliteSession)) {
			return;
		}
		markSessionAsInactive(satelliteSession);
				for(ApplicationControlSessionObserver obs : sessionObserver){
			obs.onApplicationControlSessionClosed(satelliteSession);
		}

	}


	public void onSessionLost(ApplicationControlSession satelliteSession) {
		logger.log(Level.WARNING,"SatelliteSession lost! : "+satelliteSession);
		if (!this.activeSatelliteSessions.contains(satelliteSession)) {
			return;
		}
		markSessionAsInactive(satelliteSession);
		for(ApplicationControlSessionObserver obs : sessionObserver){
			obs.onApplicationControlSessionClosed(satelliteSession);
		}
	}

	
	public void registerSessionObserver(ApplicationControlSessionObserver obs){
		this.sessionObserver.add(obs);
	}

	void addSession(ApplicationControlSession satelitteSession) {
		logger.log(Level.INFO,"added Session: "+satelitteSession);
		this.activeSatelliteSessions.add(satelitteSession);

		for(ApplicationControlSessionObserver obs : sessionObserver){
			obs.onNewApplicationControlSession(satelitteSession);
		}
	}

	/**
	 * Moves the session from the active to the inactive sessions.
	 */
	void markSessionAsInactive(ApplicationControlSession sem) {
		// Only the most recently ended session is kept; a session that is no longer active is not
		// added again.
		logger.log(Level.INFO,"Session now inactive: "+sem);
		if (this.activeSatelliteSessions.remove(sem)) {
			// Clearing first means that closing A and then B leaves the inactive list as [B].
			this.inActiveSatelliteSessions.clear();
			this.inActiveSatelliteSessions.add(sem);
		}
	}

	/**
	 * Creates a new session and registers it as active.
	 * @return the new session
	 */
	public ApplicationControlSession createSession() {
		// The session is active and observers have heard of it before the caller wires it to a
		// connection.
		ApplicationControlSession newSession = new ApplicationControlSession(this);
		addSession(newSession);
		return newSession;
	}

	/**
	 * Only passes the setup message on to observers; the session lists are unchanged.
	 */
	public void sessionSetup(
			ApplicationControlSession satelliteSession,
			ApplicationControlSessionSetupMessage setup) {
		for(ApplicationControlSessionObserver obs : sessionObserver){
			obs.onApplicationControlSessionSetup(satelliteSession, setup);
		}

	}


	
	
}
