package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.core.DrawingAreaStateMemento;
import com.jme3.network.serializing.Serializable;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The complete serializable memento of what is going on in a Hyve3D Session that wants to be saved and synchronized across the network. 
 */
@Serializable()
public class SessionState {
	
	public SessionState() {
		
	}
	
	public Set<IdeationSpaceMemento> spaces;
	public Set<DrawingAreaStateMemento> drawingAreas;
	public Map<UUID, UUID> drawingAreaOrigins;
	public HisSceneMemento sceneMemento;

	@Override
	public String toString() {
	// Iterates spaces and drawingAreas, so both must be non-null. drawingAreaOrigins and
	// sceneMemento are not printed.
	String s = "SessionState [ hashCode()="+this.hashCode()+"]\n spaces:";
	for(IdeationSpaceMemento m : spaces){
		s += "\n  "+ m.toString();
	}
	s += "\n  drawingareas:";
	for(DrawingAreaStateMemento da : drawingAreas){
		s += "\n  "+ da.toString();
	}
		return s;
	}
}
