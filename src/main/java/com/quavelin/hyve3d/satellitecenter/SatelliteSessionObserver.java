/*
 * Callback contract SatelliteServer uses to report new sessions, closed or lost sessions, and
 * session setup messages.
 */
package com.quavelin.hyve3d.satellitecenter;

import com.quavelin.hyve3d.network.messages.SatelliteSessionSetupMessage;

public interface SatelliteSessionObserver {

    public void onNewSatelliteSession(SatelliteSession satelliteSession);

    public void onSatelliteSessionClosed(SatelliteSession satelliteSession);

    public void onSessionSetup(SatelliteSession satelliteSession,
            SatelliteSessionSetupMessage setup);

}
