/*
 * Declares a single hook for attaching a CommandHistory to an implementation.
 */
package com.quavelin.hyve3d.hyve.undoredo;

import com.quavelin.hyve3d.data.domainobjects.CommandHistory;

public interface HistoryController {

	void connect(CommandHistory history);

}
