/*
 * Builds undo/redo executors for edit commands and attaches them to those commands. attachExecutor
 * picks a builder by the command's runtime type, resolves the command's ids to data through the
 * Session, and passes the result to the command's setExecutor. The public factory methods let
 * callers that already hold the data, scene selector, satellite or drawing area build executors
 * directly. Each concrete executor extends AbstractCommandExecutor and checks the executed flag
 * first, so a second execute, or an undo with no prior execute, returns without changing anything.
 * Execute applies the command's after state by adding, removing or transforming items, and undo
 * restores the before state.
 */
package com.quavelin.hyve3d.data;

import com.quavelin.hyve3d.core.Satellite;
import com.quavelin.hyve3d.core.commands.CommandChangeMode;
import com.quavelin.hyve3d.data.domainobjects.CopyAble;
import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Selectable;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;
import com.quavelin.hyve3d.hyve.undoredo.AbstractCommandExecutor;
import com.quavelin.hyve3d.hyve.undoredo.CommandExecutor;
import com.quavelin.hyve3d.hyve.undoredo.CopyCommand;
import com.quavelin.hyve3d.hyve.undoredo.DrawingAreaTransformationCommand;
import com.quavelin.hyve3d.hyve.undoredo.DrawingAreaTransformerState;
import com.quavelin.hyve3d.hyve.undoredo.EraseCommand;
import com.quavelin.hyve3d.hyve.undoredo.Executable;
import com.quavelin.hyve3d.hyve.undoredo.ReleaseSelectionCommand;
import com.quavelin.hyve3d.hyve.undoredo.SelectionCommand;
import com.quavelin.hyve3d.hyve.undoredo.SelectionTransformationCommand;
import com.quavelin.hyve3d.hyve.undoredo.StrokeCreationCommand;
import com.quavelin.hyve3d.hyve.undoredo.TransformerState;
import com.quavelin.hyve3d.scenemanipulation.SceneElementSelector;
import com.jme3.math.Transform;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

public class CommandExecutorHelper {

	/**
	 * Attaches an executor to the given command in place. The instanceof tests run in order and
	 * only the first match is used, so a command type that passes several tests gets the earlier
	 * branch's executor. Any other type gets no executor but is still logged.
	 */
	public static void attachExecutor(Executable e, Session session)
	{
		if(e instanceof EraseCommand){
			EraseCommand cmd = (EraseCommand) e;
			// This overload passes no selector or satellite, so the erase executor it builds
			// changes only the session, not the selection or the mode.
			CommandExecutor cex = createExecutor(cmd, session);
			cmd.setExecutor(cex);
		}
		
		else if (e instanceof CopyCommand){
			CopyCommand cmd = (CopyCommand) e;
			CommandExecutor cex = createExecutor(cmd, session);
			cmd.setExecutor(cex);
		}
		
		else if(e instanceof StrokeCreationCommand){
			StrokeCreationCommand cmd = (StrokeCreationCommand) e;
			CommandExecutor cex = createExecutor(cmd, session);
			cmd.setExecutor(cex);
		}
		
		else if(e instanceof SelectionTransformationCommand){
			SelectionTransformationCommand cmd = (SelectionTransformationCommand) e;
			CommandExecutor cex = createSelectionTransformationExecutor(cmd, session);
			cmd.setExecutor(cex);
		}
		
		else if (e instanceof SelectionCommand){
			SelectionCommand cmd = (SelectionCommand) e;
			CommandExecutor cex = createSelectionExecutor(cmd, session);
			cmd.setExecutor(cex);
		}
		
		// A null command fails every instanceof test and is only logged as "null".
		String cmdToString = (e == null ? "null" : e.toString());
		Logger.getAnonymousLogger().info(cmdToString);
	}

	private static CommandExecutor createSelectionExecutor(
			SelectionCommand cmd, Session session) {
		CommandExecutor cex = new CommandExecutor() {
			@Override
			public void undo() {
				Logger.getAnonymousLogger().severe("Unimplemented SelectionExecutor");
				
			}	
			@Override
			public void setIsExecuted(boolean b) {
				Logger.getAnonymousLogger().severe("Unimplemented SelectionExecutor");
				
			}
			@Override
			public void redo() {
				Logger.getAnonymousLogger().severe("Unimplemented SelectionExecutor");
				
			}
			
			@Override
			public boolean isExecuted() {
				Logger.getAnonymousLogger().severe("Unimplemented SelectionExecutor");
				return false;
			}
			
			@Override
			public void execute() {
				Logger.getAnonymousLogger().severe("Unimplemented SelectionExecutor");
				
			}
		};
		return cex;
	}

	/**
	 * Resolves the erase ids to session data. An empty result still yields an executor that erases
	 * nothing, while a null result throws.
	 */
	private static CommandExecutor createExecutor(EraseCommand cmd, Session session)
	{
		Set<UUID> ids = cmd.getEraseItems();
		Set<HyveData> all = session.getWithIDs(ids);
		if(all!=null)
			return createEraseExecutor(session, all);
		throw new RuntimeException("cannot create EraseAllExecutor");
	}
	
	/**
	 * Does the same lookup as the two-argument overload, but the executor it builds also dismisses
	 * and regains the selection and switches the satellite mode.
	 */
	private static CommandExecutor createExecutor(EraseCommand cmd, Session session, SceneElementSelector selector, Satellite satellite)
	{
		Set<UUID> ids = cmd.getEraseItems();
		Set<HyveData> all = session.getWithIDs(ids);
		if(all!=null)
			return createEraseExecutor(session, all, selector, satellite);
		throw new RuntimeException("cannot create EraseAllExecutor");
	}
	
	private static CommandExecutor createExecutor(StrokeCreationCommand cmd, Session session)
	{
		UUID strokeid = cmd.getStrokeId();
		// The session is queried with the string form of the UUID, so a command with a null stroke
		// id throws a NullPointerException here.
		Stroke stroke = session.getWithID(strokeid.toString(), Stroke.class);
		if(stroke!=null)
			return createStrokeCreationExecutor(session, stroke);
		throw new RuntimeException("cannot create StrokeCreationExecutor");
	}
	
	private static CommandExecutor createExecutor(CopyCommand cmd, Session session)
	{
		// Keys are the ids of the originals and values are the ids the copies get. Only the keys
		// are looked up, since the copies do not exist yet.
		Map<UUID,UUID> ids = cmd.getItemsToCopyMap();
		Set<HyveData> toCopy = session.getWithIDs(ids.keySet());
		if(toCopy!=null)
			return createCopyExecutor(session, toCopy, ids);
		throw new RuntimeException("cannot create CopyExecutor");
	}
	
	public static CommandExecutor createStrokeCreationExecutor(Session session, Stroke stroke)
	{
		return new StrokeCreationExecutor(session, stroke);
	}

	public static CommandExecutor createEraseExecutor(Session erasingSession, Set<HyveData> all) {
		return new EraseExecutor(erasingSession, all);
	}
	public static CommandExecutor createEraseExecutor(Session erasingSession, Set<HyveData> all, SceneElementSelector selector, Satellite satellite) {
		return new EraseExecutor(erasingSession, all, selector, satellite);
	}

	public static CommandExecutor createReleaseAllExecutor(
			SceneElementSelector selector, Satellite satellite,
			ReleaseSelectionCommand releaseSelectionCommand) {
		return new ReleaseAllExecutor(selector, satellite, releaseSelectionCommand);
	}
	
	public static CommandExecutor createCopyExecutor(Session session, Set<HyveData> copyItems, Map<UUID,UUID> ids) {
		return new CopyExecutor(session, copyItems, ids);
	}
	
	/**
	 * Adds copies of the given items to the session, each under the id mapped from the original's id.
	 */
	private static class CopyExecutor extends AbstractCommandExecutor {
		private Session session;
		private Set<HyveData> dataToCopy; //This is the set of items selected for copy
		/**
		 * Stays null until the first execute builds it, and is reused afterwards, so redo re-adds
		 * the same copy objects instead of making new ones.
		 */
		private Set<HyveData> copies;	//This is the set of precomputed copies
		private Map<UUID, UUID> idMap;
		
		
		public CopyExecutor(Session session, Set<HyveData> copyItems, Map<UUID, UUID> ids)
		{
			this.session = session;
			this.dataToCopy = copyItems;
			this.idMap = ids;
		}

		
		@Override
		public void execute() {
			if(isExecuted())
				return;
			setIsExecuted(true);
			//on first execution precompute the bunch of copies of the selected objects;
			if(copies == null)
			{
				copies = new HashSet<HyveData>(dataToCopy.size());
				for(HyveData data : dataToCopy)
				{
					if(data instanceof CopyAble)
					{
						CopyAble cd = (CopyAble) data;
						UUID idForCopy = idMap.get(data.getId());
						HyveData copy = cd.createCopy(idForCopy);
						copies.add(copy);
					}
				}
			}
			
			//add all copies
			for(HyveData copy : copies)
			{
				// A failed add is printed and the loop goes on with the next copy. The executed
				// flag is already set, so a later undo still runs over every copy.
				try {
					session.add(copy);
				} catch (ConcurrentAddException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void undo() {
			if(!isExecuted())
				return;
			setIsExecuted(false);
			
			// Reached only when the executed flag was set without this object's execute building
			// the copies. The copies are then fetched from the session by the mapped ids.
			if(copies == null)
			{
				copies = session.getWithIDs(new HashSet<UUID>(idMap.values()));
			}
			
			for(HyveData copy : copies)
				session.remove(copy);
		}
		
	}
	
	/**
	 * Adds one already built stroke to the session on execute, and removes that same stroke object
	 * on undo.
	 */
	private static class StrokeCreationExecutor extends AbstractCommandExecutor{
		private Session session;
		private Stroke stroke;
		public StrokeCreationExecutor(Session session, Stroke stroke)
		{
			this.stroke = stroke;
			this.session = session;
		}
		
		@Override
		public void undo() {
			if(!isExecuted())
				return;
			setIsExecuted(false);
			session.remove(stroke);
		}
		
		@Override
		public void execute() {
			if(isExecuted())
				return;
			setIsExecuted(true);
			try {
				session.add(stroke);
			} catch (ConcurrentAddException e) {
				// The stroke is not added, but the executor still counts as executed.
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Removes a fixed set of items from the session and puts them back on undo. Selector and
	 * satellite are optional and are skipped when null.
	 */
	private static class EraseExecutor extends AbstractCommandExecutor{
		
		private Session erasingSession;
		private Set<HyveData> dataToErase;
		private SceneElementSelector selector;
		private Satellite satellite;
		
		public EraseExecutor(Session erasingSession, Set<HyveData> dataToErase, SceneElementSelector selector, Satellite satellite)
		{
			this.erasingSession = erasingSession;
			this.dataToErase = dataToErase;
			this.selector = selector;
			this.satellite=satellite;
		}
		
		public EraseExecutor(Session erasingSession, Set<HyveData> dataToErase)
		{
			this.erasingSession = erasingSession;
			this.dataToErase = dataToErase;
		}		
		
		@Override
		public void undo() {
			if(!isExecuted())
				return;
			setIsExecuted(false);
			
			Set<UUID> ids = new HashSet<UUID>();
			// Each id is recorded only after its add succeeds, so items that fail to come back are
			// left out of the regained selection.
			for(HyveData data : dataToErase) {
				try {
					erasingSession.add(data);
					ids.add(data.getId());
				} catch (ConcurrentAddException e) {
					e.printStackTrace();
				}
			}
			// Selection is restored only after all items are back in the session, and the mode
			// returns to Editing, mirroring execute.
			if(selector!=null)
				selector.regainSelection(ids);
			if(satellite!=null)
				satellite.setCurrentMode(CommandChangeMode.SatelliteMode.Editing);
		}
		@Override
		public void execute() {
			if(isExecuted())
				return;
			setIsExecuted(true);
			// The selection is dismissed and the mode set to Drawing before the items are removed.
			if(selector!=null)
				selector.dismissSelection();
			if(satellite!=null){
				satellite.setCurrentMode(CommandChangeMode.SatelliteMode.Drawing);
			}
			for(HyveData data : dataToErase)
				erasingSession.remove(data);
		}	
		
	}
	
	/**
	 * Unlike EraseExecutor, it uses selector and satellite without null checks, so both must be
	 * non-null before execute or undo is called.
	 */
	private static class ReleaseAllExecutor extends AbstractCommandExecutor{
		
		private ReleaseSelectionCommand releaseSelectionCommand;
		private SceneElementSelector selector;
		private Satellite satellite;
		
		public ReleaseAllExecutor(SceneElementSelector selector, Satellite satellite, ReleaseSelectionCommand relSelCmd)
		{
			this.selector = selector;
			this.satellite = satellite;
			this.releaseSelectionCommand = relSelCmd;
		}

		@Override
		public void undo() {
			if(!isExecuted())
				return;
			setIsExecuted(false);
			// Regains the ids stored on the release command, so undo reselects exactly what that
			// command released.
			this.selector.regainSelection(this.releaseSelectionCommand.getIds());
			this.satellite.setCurrentMode(CommandChangeMode.SatelliteMode.Editing);
			
		}

		@Override
		public void execute() {
			if(isExecuted())
				return;
			setIsExecuted(true);
			this.selector.dismissSelection();
			this.satellite.setCurrentMode(CommandChangeMode.SatelliteMode.Drawing);
		}
		
	}
	
	/**
	 * Moves each selected item between the command's before and after transforms, looked up by the
	 * item's id. When a drawing area is given, it is also updated from the command's transformer
	 * state.
	 */
	private static class SelectionTransformationExecutor extends AbstractCommandExecutor{
		private Set<Selectable> selectables;
		private SelectionTransformationCommand cmd;
		private DrawingArea transformer;
		
		public SelectionTransformationExecutor(Set<Selectable> selected, SelectionTransformationCommand selectionTrfCommand) {
			selectables = selected;
			cmd = selectionTrfCommand;
		}
		
		public SelectionTransformationExecutor(
				Set<Selectable> selected,
				SelectionTransformationCommand selectionTrfCommand,
				DrawingArea drawingArea) {
			this(selected, selectionTrfCommand);
			this.transformer = drawingArea;
		}

		@Override
		public void execute() {
			if(isExecuted())
				return;
			setIsExecuted(true);
			for(Selectable s : selectables)
			{
				Transform trf = cmd.getAfterTransformation(s.getId());
				// A null transform means the command has no entry for this item, which then keeps
				// its current transform.
				if(trf!=null)
					s.setTransformation(trf);
			}
			
			if(transformer!=null){
				TransformerState trfState = cmd.getTrfStateAfter();
				// Only a DrawingAreaTransformerState carries a transformation and a frame. Any
				// other state type, or null, leaves the drawing area as it is.
				if(trfState instanceof DrawingAreaTransformerState){
					DrawingAreaTransformerState dastate = (DrawingAreaTransformerState) trfState;
					transformer.setTransformation(dastate.getTransformation());
					transformer.setFrame(dastate.getFrame());
				}
			}
		}

		@Override
		public void undo() {
			if(!isExecuted())
				return;
			setIsExecuted(false);
			for(Selectable s : selectables)
			{
				// Mirrors execute using the before transforms, so an undo after execute returns
				// each item to where it was.
				Transform trf = cmd.getBeforeTransformation(s.getId());
				if(trf!=null)
					s.setTransformation(trf);
			}
			if(transformer!=null){
				TransformerState trfState = cmd.getTrfStateBefore();
				if(trfState instanceof DrawingAreaTransformerState){
					DrawingAreaTransformerState dastate = (DrawingAreaTransformerState) trfState;
					transformer.setTransformation(dastate.getTransformation());
					transformer.setFrame(dastate.getFrame());
				}
			}
		}
		
	}

	/**
	 * Builds an executor with no drawing area, which then only moves the selected items.
	 */
	public static CommandExecutor createSelectionTransformationExecutor(
			Set<Selectable> selected,
			SelectionTransformationCommand selectionTrfCommand) {
		return new SelectionTransformationExecutor(selected, selectionTrfCommand);
	}
	
	
	private static CommandExecutor createSelectionTransformationExecutor(SelectionTransformationCommand cmd,
			Session session) {
		CommandExecutor cex = new CommandExecutor() {
			@Override
			public void undo() {
				Logger.getAnonymousLogger().severe("Unimplemented SelectionTransformationExecutor");				
			}	
			@Override
			public void setIsExecuted(boolean b) {
				Logger.getAnonymousLogger().severe("Unimplemented SelectionTransformationExecutor");
				
			}
			@Override
			public void redo() {
				Logger.getAnonymousLogger().severe("Unimplemented SelectionTransformationExecutor");
				
			}
			
			@Override
			public boolean isExecuted() {
				Logger.getAnonymousLogger().severe("Unimplemented SelectionTransformationExecutor");
				return false;
			}
			
			@Override
			public void execute() {
				Logger.getAnonymousLogger().severe("Unimplemented SelectionTransformationExecutor");
				
			}
		};
		return cex;
	}

	public static CommandExecutor createSelectionTransformationExecutor(
			DrawingArea drawingArea,
			Set<Selectable> selected,
			SelectionTransformationCommand selectionTrfCommand) {
		return new SelectionTransformationExecutor(selected, selectionTrfCommand, drawingArea);
	}
	
	/**
	 * Applies the drawing area's after state on execute and its before state on undo. A null
	 * drawing area makes both calls change only the executed flag.
	 */
	private static class DrawingAreaTransformationCommandExecutor extends AbstractCommandExecutor{
		private DrawingAreaTransformationCommand cmd;
		private DrawingArea drawingarea;
		
		public DrawingAreaTransformationCommandExecutor(DrawingAreaTransformationCommand cmd, DrawingArea drawingArea){
			this.cmd = cmd;
			this.drawingarea = drawingArea;
		}

		@Override
		public void execute() {
			if(isExecuted())
				return;
			setIsExecuted(true);
			if(this.drawingarea != null){
				TransformerState trfState = this.cmd.getTrfStateAfter();
				if(trfState instanceof DrawingAreaTransformerState){
					DrawingAreaTransformerState dastate = (DrawingAreaTransformerState) trfState;
					drawingarea.setTransformation(dastate.getTransformation());
					drawingarea.setFrame(dastate.getFrame());
				}
			}
		}

		@Override
		public void undo() {
			if(!isExecuted())
				return;
			setIsExecuted(false);
			if(this.drawingarea != null){
				TransformerState trfState = this.cmd.getTrfStateBefore();
				if(trfState instanceof DrawingAreaTransformerState){
					DrawingAreaTransformerState dastate = (DrawingAreaTransformerState) trfState;
					drawingarea.setTransformation(dastate.getTransformation());
					drawingarea.setFrame(dastate.getFrame());
				}
			}
			
		}
	}

	public static CommandExecutor createDrawingAreaTransformationCommandExecutor(DrawingArea drawingArea, DrawingAreaTransformationCommand daCmd) {
		// The factory takes the drawing area first, while the constructor takes the command first.
		return new DrawingAreaTransformationCommandExecutor(daCmd, drawingArea);
	}
	
}
