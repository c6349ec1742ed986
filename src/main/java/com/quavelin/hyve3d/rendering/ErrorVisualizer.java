/*
 * Shows the cause of an exception, either with or without its exception name.
 */
package com.quavelin.hyve3d.rendering;

public interface ErrorVisualizer {

	void showReasonOfException(Exception e);
	
	void showReasonOfExceptionWithoutExceptionName(Exception e);
	
}
