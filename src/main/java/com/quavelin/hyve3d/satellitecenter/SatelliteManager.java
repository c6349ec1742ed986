/*
 * Deprecated contract for handling command, camera-rig and orbit messages from a Satellite, and
 * for reacting to its rotation and to position moves in selection transformation mode.
 */
package com.quavelin.hyve3d.satellitecenter;

import com.quavelin.hyve3d.core.Satellite;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.MoveCameraRigMessage;
import com.quavelin.hyve3d.network.messages.OrbitMessage;
import com.jme3.math.Vector3f;

@Deprecated
public interface SatelliteManager {
		
	@Deprecated
	void processMessageFromSatellite(Satellite s, CommandMessage message);	
	@Deprecated
	void processMessageFromSatellite(Satellite s, MoveCameraRigMessage message);
	@Deprecated
	void processMessageFromSatellite(Satellite s, OrbitMessage message);
	
	@Deprecated
	public void onSatelliteRotationHasChanged(Satellite s);
	@Deprecated
	public void onSatellitePositionWasMovedInSelectionTransformationMode(Satellite s, Vector3f newPosition);
}
