/*
 * Handler that SatelliteSession gives each base-type message, together with the session itself.
 */
package com.quavelin.hyve3d.satellitecenter;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;

public interface SessionMessageProcessor {

	public void processMessage(SatelliteSession source,
			AbstractHisMessage message);
}
