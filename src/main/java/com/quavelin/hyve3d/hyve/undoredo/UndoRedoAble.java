package com.quavelin.hyve3d.hyve.undoredo;

/**
 * Interface for actions that can be un- and redone.
 * 
 */
public interface UndoRedoAble{

	/**
	 * Undo the related action
	 */
	void undo();

	/**
	 * Redo the related action. Call this typically only after an undo() call!
	 */
	void redo();
	
	/**
	 * @return A String that describes what would happen if it is redone.
	 */
	String getDescription();	
	
}
