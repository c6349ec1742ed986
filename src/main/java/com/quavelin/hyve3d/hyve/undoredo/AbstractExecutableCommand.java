/*
 * Base for undoable commands that hold no logic of their own: execute, undo, redo and the executed
 * flag are all forwarded to a CommandExecutor. Each forwarding method first checks that an
 * executor is attached and, if not, throws IllegalStateException naming the concrete class. The
 * executor is transient, so a command read back through Java serialization arrives without one and
 * needs setExecutor before any forwarded call; hasExecutor lets callers test for that.
 */
package com.quavelin.hyve3d.hyve.undoredo;

import com.jme3.network.serializing.Serializable;

@Serializable
public abstract class AbstractExecutableCommand implements Executable, java.io.Serializable {

	private static final long serialVersionUID = 2601858999229294944L;
	/**
	 * Being transient keeps the executor out of Java serialization; it is null after the no-arg
	 * constructor or after deserialization.
	 */
	protected transient CommandExecutor executor;

	@Override
	public String toString() {
		return "AbstractExecutableCommand [executor=" + executor + "]";
	}

	/**
	 * For serialization
	 */
	public AbstractExecutableCommand() {
	}
	
	public AbstractExecutableCommand(CommandExecutor ex) {
		this.executor = ex;
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.Executable#undo()
	 */
	@Override
	public void undo() {
		if(executor == null){
			throw new IllegalStateException(getClass().getSimpleName()+" without Executor");
		}
		executor.undo();
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.Executable#redo()
	 */
	@Override
	public void redo() {
		if(executor == null){
			throw new IllegalStateException(getClass().getSimpleName()+" without Executor");
		}
		executor.redo();
	}
	
	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.Executable#hasExecutor()
	 */
	@Override
	public boolean hasExecutor(){
		return executor!=null;
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.Executable#setExecutor(com.quavelin.hyve3d.hyve.undoredo.CommandExecutor)
	 */
	@Override
	public void setExecutor(CommandExecutor ex) {
		this.executor = ex;
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.Executable#execute()
	 */
	@Override
	public void execute() {
		if(executor == null){
			throw new IllegalStateException(getClass().getSimpleName()+" without Executor");
		}
		executor.execute();
	}
	
	/**
	 * Returns the executor as is, null included, without the check the forwarding methods make;
	 * subclass toString methods use it.
	 */
	protected CommandExecutor getExecutor() {
		return executor;
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.Executable#isExecuted()
	 */
	@Override
	public boolean isExecuted() {
		if(executor == null){
			throw new IllegalStateException(getClass().getSimpleName()+" without Executor");
		}
		return executor.isExecuted();
	}

	/**
	 * @see com.quavelin.hyve3d.hyve.undoredo.Executable#setIsExecuted(boolean)
	 */
	@Override
	public void setIsExecuted(boolean executed) {
		if(executor == null){
			throw new IllegalStateException(getClass().getSimpleName()+" without Executor");
		}
		executor.setIsExecuted(executed);
	}

}
