/*
 * Local session operations: session UUID, space name access, and joining, visualizing or synching
 * a host session by UUID.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import java.util.UUID;

public interface HyveApplicationAdapter {

	public void setLocalSpaceName(String localSpaceName);

	public UUID getLocalSessionId();

	public void joinSession(UUID hostUUID);

	public void visualizeSession(UUID hostUUID);

	public void synchSession(UUID hostUUID);

	public String getLocalSpaceName();
}
