package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.satellitecenter.SatelliteClientConnectionListener;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithFloatArgumentMessage;

/**
 * Callback interface that additionally receives simple commands with a float
 * argument
 *
 */
public interface ApplicationControlClientConnectionListener2 extends SatelliteClientConnectionListener {

	/**
	 * Receives each simple command that carries a float argument, on top of the inherited
	 * satellite client callbacks.
	 */
	public void onMessageReceived(SimpleCommandWithFloatArgumentMessage satelliteMessage);
		
}
