/*
 * Contract for a satellite client: it sends messages to the server and reports its device id and
 * desired frame.
 */
package com.quavelin.hyve3d.satellitecenter;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.network.messages.AbstractHisMessage;

public interface SatelliteClient {
	
	public void sendToSatelliteServer(AbstractHisMessage m);
	public String getSatelliteDeviceId();
	public FrameRect getDesiredFrameRect();
}
