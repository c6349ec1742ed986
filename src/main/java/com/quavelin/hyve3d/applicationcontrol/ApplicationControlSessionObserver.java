/*
 * Callbacks invoked synchronously, in registration order, when a control session is added or ends,
 * and when the server is handed a session's setup message.
 */
package com.quavelin.hyve3d.applicationcontrol;

public interface  ApplicationControlSessionObserver {

	public void onNewApplicationControlSession(ApplicationControlSession satelliteSession);
	public void onApplicationControlSessionClosed(ApplicationControlSession satelliteSession);
	void onApplicationControlSessionSetup(
			ApplicationControlSession satelliteSession,
			ApplicationControlSessionSetupMessage setup);
}
