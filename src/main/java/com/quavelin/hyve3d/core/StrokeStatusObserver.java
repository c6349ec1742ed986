/*
 * Notifies listeners when an observed stroke is erased or shown or hidden.
 */
package com.quavelin.hyve3d.core;

public interface StrokeStatusObserver {
	
	public void onObservedStrokeErased(AbstractStroke s);
	public void onVisibilityOfObservedStrokeChanged(AbstractStroke s, boolean isVisible);
	
}
