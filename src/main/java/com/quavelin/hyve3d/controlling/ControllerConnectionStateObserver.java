/*
 * Callback that is told which ControllerConnection closed, so one observer can watch several
 * connections.
 */
package com.quavelin.hyve3d.controlling;

public interface ControllerConnectionStateObserver {
	void connectionClosed(ControllerConnection controllerConnection);
}
