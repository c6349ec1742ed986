/*
 * Client-side hub for application control. It creates a SpiderMonkey-based client that is handed
 * this object, forwards connect and test sends to it, and passes session events to the observers
 * registered through registerSessionObserver. It keeps no session lists, so every event goes
 * straight to the observers.
 */
package com.quavelin.hyve3d.applicationcontrol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationControlClient {
	private static final Logger logger = Logger.getLogger(ApplicationControlClient.class.getSimpleName());

	private List<ApplicationControlSessionObserver> sessionObserver = new ArrayList<ApplicationControlSessionObserver>();
	private SpiderMonkeyBasedApplicationControlClient clientInstance;

	public ApplicationControlClient(){
		clientInstance =  new SpiderMonkeyBasedApplicationControlClient(this);
	}
	
	public void onSessionClosed(ApplicationControlSession satelliteSession) {
		logger.log(Level.INFO,"SatelliteSession has been closed: "+satelliteSession);
		for(ApplicationControlSessionObserver obs : sessionObserver){
			obs.onApplicationControlSessionClosed(satelliteSession);
		}

	}


	/**
	 * A lost session is reported through onApplicationControlSessionClosed, the same callback as a
	 * normal close, so observers see no difference apart from the warning log.
	 */
	public void onSessionLost(ApplicationControlSession satelliteSession) {
		logger.log(Level.WARNING,"SatelliteSession lost! : "+satelliteSession);
		for(ApplicationControlSessionObserver obs : sessionObserver){
			obs.onApplicationControlSessionClosed(satelliteSession);
		}
	}

	
	public void registerSessionObserver(ApplicationControlSessionObserver obs){
		this.sessionObserver.add(obs);
	}

	/**
	 * Package-private, so only classes in this package can announce a session; observers
	 * registered later do not hear about sessions added before them.
	 */
	void addSession(ApplicationControlSession satelitteSession) {
		logger.log(Level.INFO,"added Session: "+satelitteSession);

		for(ApplicationControlSessionObserver obs : sessionObserver){
			obs.onNewApplicationControlSession(satelitteSession);
		}
	}

	
	public void connect() throws IOException{
		clientInstance.connect();
	}

	
	public void sendTest(){
		clientInstance.sendTest();
	}
	
}
