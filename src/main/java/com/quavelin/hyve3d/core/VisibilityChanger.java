package com.quavelin.hyve3d.core;

import org.joda.time.Duration;

/**
 * Shows or hides an object, either at once or through a timed transition.
 */
public interface VisibilityChanger {
	/**
	 * Shows without transition.
	 */
	public void show();
	
	/**
	 * Hides without transition.
	 */
	public void hide();

	/**
	 * Shows the object with a gradual transition within a given duration.
	 */
	public void show(Duration duration);
	
	/**
	 * Hides the object with a gradual transition within a given duration.
	 */
	public void hide(Duration duration);
}
