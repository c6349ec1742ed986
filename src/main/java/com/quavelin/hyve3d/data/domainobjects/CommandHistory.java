/*
 * Keeps an undo/redo history of Executable commands in a map keyed by consecutive indices from 0,
 * with position pointing at the last executed command and -1 meaning nothing can be undone.
 * add_AndExecuteIfNotYetExecuted drops every command after position, appends the new one and moves
 * position onto it; undo and redo call the command at position or position+1 and then shift
 * position by one. Each position change goes through setHistoryPosition, which fires a change
 * event, updates the executed flags over the crossed range and notifies state listeners with the
 * current undo and redo descriptions. It also records which data ids use the history and the
 * stroke id of the last undone or redone stroke command.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.hyve.undoredo.Executable;
import com.quavelin.hyve3d.hyve.undoredo.StrokeCreationCommand;
import com.quavelin.hyve3d.hyve.undoredo.UndoRedoAble;
import com.jme3.network.serializing.Serializable;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

@Serializable
public class CommandHistory extends HyveData implements java.io.Serializable
{
	private static final long serialVersionUID = -5827657998785339117L;
	public static boolean useCommandHistoryInterconnected = false;
	
	public static interface StateListener {
		void onStateChanged(boolean hasUndos, boolean hasRedos);
		void onInfoAvailable(String undoInfo, String redoInfo);
	}
	
		

	private Integer position = -1;
	/**
	 * Keys stay contiguous from 0 to size-1, because commands are only appended at size and
	 * removed from the top down; getNextIndex and hasRedos depend on this.
	 */
	private LinkedHashMap<Integer, Executable> commands = new LinkedHashMap<>();
	private Set<UUID> usedBy = new HashSet<>(); // ids of Data
	
	// runtime-only members, marked transient so they are never serialized
	private transient Logger logger;
	/**
	 * Transient fields are null after Java deserialization, so both are created lazily by their
	 * getters.
	 */
	private transient Set<StateListener> stateListeners;
	
	public CommandHistory()
	{
		super(DataModelKey.createWithKeyParts("CommandHistory"));
	}
	
	public CommandHistory(UUID id)
	{
		super(DataModelKey.createWithKeyParts("CommandHistory", id.toString()));
	}
	
	public Executable getCommand(int index)
	{
		return commands.get(index);
	}
	
	/**
	 * The event is fired with the old command before a null is removed, so listeners see the
	 * deletion; removing the key shrinks the map size.
	 */
	public void setCommand(int index, Executable cmd)
	{
		String cmdToString = (cmd == null ? "null" : cmd.toString());
		String info  = String.format("%s, %s", index, cmdToString);
		
		getLogger().info(info);
		UndoRedoAble old = commands.get(index);
		commands.put(index, cmd);
		fireIndexedChange("command", index, old, cmd);
		if (cmd == null) {
			commands.remove(index);
		}
	}
	
	private Set<StateListener> getStateListener()
	{
		if (stateListeners == null) {
			stateListeners = new HashSet<>();
		}
		return stateListeners;
	}
	
	public void addStateListener(StateListener c)
	{
		getStateListener().add(c);
	}
	
	public void removeStateListener(StateListener c)
	{
		getStateListener().remove(c);
	}
	
	private Logger getLogger()
	{
		if (logger == null) {
			logger = Logger.getLogger(CommandHistory.class.getName());
		}
		return logger;
	}
	
	public Integer getHistoryPosition()
	{
		return position;
	}
	
	public void setHistoryPosition(Integer newposition)
	{
		Integer old = position;
		position = newposition;

		String info  = String.format("historyPosition old=%s new=%s",
				(old == null ? "null" : String.valueOf(old)),
				(position == null ? "null" : String.valueOf(position)));
		getLogger().info(info);
		fireChange("historyPosition", old, position);
		// Executed flags must follow the new position before listeners are told about the state.
		updateExecutedState(old, position);
		updateListeners();
	}
	
	private void updateExecutedState(Integer old, Integer newPos)
	{
		// Moving forward marks old through newPos as executed, skipping negative indices; e.g. -1
		// to 1 marks commands 0 and 1.
		if (old < newPos) {
			for (int i=old; i<=newPos; i++) {
				if (i >= 0) {
					Executable cmd = getCommand(i);
					if (cmd != null) {
						cmd.setIsExecuted(true);
					}
				}
			}
		}
		else if (old > newPos) {
			// Moving back marks old down to newPos+1 as not executed; e.g. 2 to 0 clears commands
			// 2 and 1, leaving 0 executed.
			for (int i=old; i>newPos; i--) {
				if (i >= 0) {
					Executable cmd = getCommand(i);
					if (cmd != null) {
						cmd.setIsExecuted(false);
					}
				}
			}
		}
	}
	
	private void updateListeners()
	{
		// With no listeners the undo and redo descriptions are not computed at all.
		if (getStateListener().isEmpty()) {
			return;
		}
		
		String undoInfo = getUndoInfo();
		String redoInfo = getRedoInfo();
		
		boolean hasRedos = redoInfo != null;
		boolean hasUndos = undoInfo != null;
		
		for (StateListener l: getStateListener()) {
			l.onStateChanged(hasUndos, hasRedos);
			l.onInfoAvailable(undoInfo, redoInfo);
		}
	}
	
	private String getRedoInfo()
	{
		String redoInfo;
		if (hasRedos()) {
			UndoRedoAble redocmd = (UndoRedoAble)getCommand(position+1);
			redoInfo = redocmd.getDescription();
		}
		else {
			redoInfo = null;
		}
		return redoInfo;
	}
	
	private String getUndoInfo()
	{
		String undoInfo;
		if (hasUndo()) {
			UndoRedoAble undocmd = (UndoRedoAble)getCommand(position);
			undoInfo = undocmd.getDescription();
		}
		else {
			undoInfo = null;
		}
		return undoInfo;
	}
	
	public void add_AndExecuteIfNotYetExecuted(Executable cmd)
	{
		// Redos are removed first so that the next index, the map size, is position+1; e.g. with 5
		// commands at position 2, indices 3 and 4 are dropped and the new command lands at 3.
		removePossibleRedos();
		Integer index = getNextIndex();
		setCommand(index, cmd);
		// A command that has no executor or already ran is only recorded, not executed again.
		if (cmd.hasExecutor() && ! cmd.isExecuted()) {
			cmd.execute();
		}
		setHistoryPosition(index);
	}
	
	private void removePossibleRedos()
	{
		if (hasRedos()) {
			int minIndex = position+1;
			// The upper bound is taken before the loop because each removal shrinks the map.
			int maxIndex = commands.size()-1;
			for (int index=minIndex; index<=maxIndex; index++) {
				setCommand(index, null);
			}
		}
	}
	
	private Integer getNextIndex()
	{
		return commands.size();
	}
	
	public void addUsage(UUID id)
	{
		// Copy-on-write, so the change event carries distinct old and new sets.
		HashSet<UUID> usedByCopy = new HashSet<>(usedBy);
		usedByCopy.add(id);
		setUsedBySet(usedByCopy);
	}
	
	public void removeUsage(UUID id)
	{
		HashSet<UUID> usedByCopy = new HashSet<>(usedBy);
		usedByCopy.remove(id);
		setUsedBySet(usedByCopy);
	}

	public void setUsedBySet(Set<UUID> set)
	{
		Set<UUID> old = usedBy;
		usedBy = set;
		fireChange("usedBySet", old, usedBy);
	}
	
	public Set<UUID> getUsedBySet()
	{
		return usedBy;
	}

	public boolean isUsedBy(UUID id)
	{
		if (id == null) {
			return false;
		}
		// A null set is replaced by an empty one before the lookup.
		if (usedBy == null) {
			usedBy = new HashSet<>();
		}
		return usedBy.contains(id);
	}
	
	/**
	 * Redoes the next command and updates
	 * - the history position and
	 * - the state listeners
	 * @return true if a command was redone, false otherwise.
	 */
	public boolean redo()
	{
		
		
		if (hasRedos()) {
			UndoRedoAble undocmd = (UndoRedoAble)getCommand(position+1);
			// Stroke creation commands record their stroke id; any other command clears it, so
			// lastUndoOrRedoWasAStrokeCommand reflects only the latest call.
			if (undocmd instanceof StrokeCreationCommand) {
				StrokeCreationCommand scc =  (StrokeCreationCommand) undocmd;

				System.out.println("Redo was called in Commandhistory (for a StrokeCreationCommand): \n getDescription: \n"   + scc.getDescription() + " \n getStrokeId: \n" + (scc).getStrokeId() + " \n" );
				undoRedoStrokeInfo = (scc).getStrokeId();
				

				setUndoRedoStrokeInfo(undoRedoStrokeInfo);
			} else {
				setUndoRedoStrokeInfo(null);
			}
			// An exception from the command is printed and the position still advances, so the
			// history moves on regardless.
			try {
				undocmd.redo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			setHistoryPosition(position+1);
			return true;
		}
		return false;
	}
	
	private boolean hasRedos()
	{
		return position < commands.size()-1;
	}
	
	private boolean hasUndo()
	{
		return position >= 0;
	}

	private UUID undoRedoStrokeInfo = null;
	private void setUndoRedoStrokeInfo(UUID undoRedoStrokeInfo2) {
		this.undoRedoStrokeInfo = undoRedoStrokeInfo2;
		
	}

	public boolean lastUndoOrRedoWasAStrokeCommand() {	
		if (undoRedoStrokeInfo != null){
			return true; 
		} 
		return false;
	}
	
	/*
	 * Returns null if the last undo/redo was not a stroke
	 * Call <code>lastUndoOrRedoWasAStrokeCommand</code> to first check if these info are available
	 */
	public UUID getLastUnDoneOrRedoneStrokeCommandInfos() {
		return undoRedoStrokeInfo;
	}
	
	public int getNumberOfPossibleRedos(){
		// With 5 commands at position 2 there are 5-2-1 = 2 redos and 2+1 = 3 undos; the max keeps
		// the redo count from going negative.
		return Math.max(0, commands.size()-position-1);
	}
	public int getNumberOfPossibleUndos(){
		return position+1;
	}

	/**
	 * undo();                                                <br/>
	 * use this method for undoing                            <br/>
	 * It is just a call-through                              <br/>
	 * to the command itself, which defines, what to do       <br/>
	 * (+ updating the history-position and state listeners)  <br/>
	 */
	public boolean undo()
	{
		
		if (hasUndo()) {
			UndoRedoAble undocmd = (UndoRedoAble)getCommand(position);
			try {
				
				if (undocmd instanceof StrokeCreationCommand) {
					StrokeCreationCommand scc =  (StrokeCreationCommand) undocmd;

					System.out.println("Redo was called in Commandhistory (for a StrokeCreationCommand): \n getDescription: \n"   + scc.getDescription() + " \n getStrokeId: \n" + (scc).getStrokeId() + " \n" );
					undoRedoStrokeInfo = (scc).getStrokeId();
					

					setUndoRedoStrokeInfo(undoRedoStrokeInfo);
				} else {
					setUndoRedoStrokeInfo(null);
				}
				
				
				
				undocmd.undo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// As in redo, the position moves back even if the command's undo threw.
			setHistoryPosition(position-1);
			return true;
		}
		return false;
		
	}
	
	
	
	public void clear()
	{
		int minIndex = 0;
		int maxIndex = commands.size()-1;

		// Position is set to -1 before setHistoryPosition, so old and new are equal and no
		// executed flags change; listeners are still told there is nothing to undo or redo.
		position = -1;
		for (int index=minIndex; index<=maxIndex; index++) {
			setCommand(index, null);
		}
		setHistoryPosition(position);
		
		setUndoRedoStrokeInfo(null);
	}
}
