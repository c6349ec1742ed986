/*
 * Keeps a list of 2D strokes shown on one satellite. As their status observer, it turns each erase
 * or visibility change into a StrokeModificationCommand sent to that satellite inside a
 * CommandMessage.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.core.commands.StrokeModificationCommand;
import com.quavelin.hyve3d.network.messages.CommandMessage;

import java.util.ArrayList;
import java.util.List;

public class SatelliteStroke2DManager implements StrokeStatusObserver {

	private List<Stroke2D> managedStrokes = new ArrayList<>();
	private Satellite satellite;

	public SatelliteStroke2DManager(Satellite sat) {
		satellite = sat;
	}

	/**
	 * Sends an erase command for the erased stroke to the satellite.
	 */
	@Override
	public void onObservedStrokeErased(AbstractStroke erasedStroke) {
		StrokeModificationCommand cmd = new StrokeModificationCommand(erasedStroke.getStrokeId());
		// ERASE carries no value, hence null, while the VISIBILITY command below passes the new
		// visibility flag.
		cmd.setModification(StrokeModificationCommand.Modification.ERASE, null);
		satellite.sendMessage(new CommandMessage(cmd));
	}

	/**
	 * Sends a visibility command for the observed stroke to the satellite.
	 */
	@Override
	public void onVisibilityOfObservedStrokeChanged(AbstractStroke observedStroke, boolean isVisible) {
		
		StrokeModificationCommand cmd = new StrokeModificationCommand(observedStroke.getStrokeId());
		cmd.setModification(StrokeModificationCommand.Modification.VISIBILITY, isVisible);
		satellite.sendMessage(new CommandMessage(cmd));
		
	}

	/**
	 * Unregisters from every stroke before emptying the list; clearing first would leave the
	 * strokes still calling back into this manager.
	 */
	public void clear() {
		for(Stroke2D rps2d : managedStrokes){
			rps2d.unRegisterStatusObserver(this);
		}
		managedStrokes.clear();
	}

	public void add(List<Stroke2D> strokes) {
		managedStrokes.addAll(strokes);
		// Loops over the whole list after appending, so strokes added earlier are registered again
		// along with the new ones.
		for(Stroke2D rps2d : managedStrokes){
			rps2d.registerStatusObserver(this);
		}
	}

	public void add(Stroke2D stroke2d) {
		managedStrokes.add(stroke2d);
		stroke2d.registerStatusObserver(this);
	}
	

}
