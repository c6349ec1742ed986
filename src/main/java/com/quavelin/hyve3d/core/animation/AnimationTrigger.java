/*
 * Lets listeners register and unregister to receive float updates from a trigger source.
 */
package com.quavelin.hyve3d.core.animation;

public interface AnimationTrigger {
	public void addTriggerListener(TriggerListener listener);
	public void removeTriggerListener(TriggerListener listener);
	public interface TriggerListener{
		public void onUpdate(float update);
	}
}
