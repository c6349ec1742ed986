/*
 * Contract for the object that performs, reverses and repeats a command and keeps its executed
 * flag.
 */
package com.quavelin.hyve3d.hyve.undoredo;

public interface CommandExecutor {
	
	public void execute();
	
	public void undo();
	
	public void redo();

	public boolean isExecuted();

	public void setIsExecuted(boolean executed);

}
