/*
 * Base executor that keeps an executed flag and makes redo call execute only while that flag is
 * false.
 */
package com.quavelin.hyve3d.hyve.undoredo;

public abstract class AbstractCommandExecutor implements CommandExecutor{

	private boolean executed = false;
	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.CommandExecutor#isExecuted()
	 */
	@Override
	public boolean isExecuted() {
		return executed;
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.CommandExecutor#setIsExecuted(boolean)
	 */
	@Override
	public void setIsExecuted(boolean executed) {
		this.executed = executed;
	}
	
	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.CommandExecutor#redo()
	 */
	@Override
	public void redo() {
		// Only setIsExecuted changes the flag, so unless execute or a caller sets it to true, each
		// redo runs execute again.
		if(!isExecuted()){
			execute();
		}
	}

}
