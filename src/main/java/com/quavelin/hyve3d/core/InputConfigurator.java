package com.quavelin.hyve3d.core;

import com.jme3.input.InputManager;

/**
 * Simple interface that is meant to be used to delegate configuration of the input mapping to
 * objects that want to configure the input.
 */
public interface InputConfigurator {
	/**
	 * Mappings are added directly to the given InputManager; nothing is returned.
	 */
	public void configure(InputManager inputManager);
}
