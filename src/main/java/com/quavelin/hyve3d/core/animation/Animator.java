/*
 * Plays an animation under a caller-chosen string identifier.
 */
package com.quavelin.hyve3d.core.animation;

public interface Animator {

	public void playAnimation(String identifier, Animation animation);
	
}
