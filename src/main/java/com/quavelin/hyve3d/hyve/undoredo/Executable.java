package com.quavelin.hyve3d.hyve.undoredo;

/**
 * Interface for actions that can be executed
 */
public interface Executable extends UndoRedoAble{

	/**
	 * In AbstractExecutableCommand, the other methods throw when this returns false.
	 */
	boolean hasExecutor();

	void setExecutor(CommandExecutor ex);

	void execute();
	
	void setIsExecuted(boolean executed);
	
	boolean isExecuted();

}
