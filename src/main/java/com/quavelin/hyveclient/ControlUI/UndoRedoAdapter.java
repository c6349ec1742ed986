/*
 * Keeps an undo and a redo menu item in step with whichever CommandHistory is connected. connect
 * moves this adapter's state listener to that history, and undo and redo forward to it. The
 * history's callbacks enable the items and append its info text to their labels.
 */
package com.quavelin.hyveclient.ControlUI;

import com.quavelin.hyve3d.data.domainobjects.CommandHistory;
import com.quavelin.hyve3d.hyve.undoredo.HistoryController;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class UndoRedoAdapter implements HistoryController, CommandHistory.StateListener {

	private final JMenuItem undoMenutItem;
	private final JMenuItem redoMenutItem;
	private CommandHistory history;
	
	/**
	 * Labels are captured at construction, so each info update replaces the previous suffix
	 * instead of adding to it.
	 */
	private final String regularUndoText;
	private final String regularRedoText;

	public UndoRedoAdapter(JMenuItem undo, JMenuItem redo) {
		this.undoMenutItem = undo;
		this.redoMenutItem = redo;
		this.regularUndoText = undo.getText();
		this.regularRedoText = redo.getText();
		onStateChanged(false, false);
	}

	public void undo() {
		if (history != null)
			history.undo();
	}

	public void redo() {
		if (history != null)
			history.redo();

	}

	@Override
	public void connect(CommandHistory history) {
		// Null disconnects and disables both items. A new history replaces the old listener
		// registration, and the items keep their current state until it calls back.
		if(history == null){
			if(this.history != null)
				this.history.removeStateListener(this);
			this.history = null;
			onStateChanged(false, false);
		} else {
			if(this.history != null)
				this.history.removeStateListener(this);
			this.history = history;
			this.history.addStateListener(this);
		}
	}

	@Override
	public void onStateChanged(final boolean hasUndos, final boolean hasRedos) {
		Runnable r = new Runnable() {
			public void run() {
				undoMenutItem.setEnabled(hasUndos);
				redoMenutItem.setEnabled(hasRedos);
			}
		};
		// Swing components are touched only on the event dispatch thread: calls from other threads
		// are queued, and calls already on it run at once.
		if (!SwingUtilities.isEventDispatchThread())
			SwingUtilities.invokeLater(r);
		else
			r.run();
	}

	@Override
	public void onInfoAvailable(final String undoInfo, final String redoInfo) {
		Runnable r = new Runnable() {
			public void run() {
				// Example: label "Undo" with info "Move" shows "Undo Move"; null info restores
				// "Undo".
				if (undoInfo != null)
					undoMenutItem.setText(regularUndoText + " " + undoInfo);
				else
					undoMenutItem.setText(regularUndoText);
				
				if (redoInfo != null)
					redoMenutItem.setText(regularRedoText + " " + redoInfo);
				else
					redoMenutItem.setText(regularRedoText);
			}
		};
		if (!SwingUtilities.isEventDispatchThread())
			SwingUtilities.invokeLater(r);
		else
			r.run();
	}

}
