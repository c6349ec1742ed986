/*
 * Receives each changed controller value keyed by its type, with the value passed untyped as
 * Object.
 */
package com.quavelin.hyve3d.controlling;

public interface HisClientControllerPresentation {
	void valueHasChanged(ControllerValueType controllerValueType, Object value);
}
