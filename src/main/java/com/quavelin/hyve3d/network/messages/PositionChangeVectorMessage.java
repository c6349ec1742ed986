/*
 * Extends Vector3fMessage with a Start, Intermediate or Finished tag for a position change, and
 * passes the vector to the parent constructor; the no-arg constructor leaves the tag null.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class PositionChangeVectorMessage extends Vector3fMessage {

	public static enum PositionChangeType {
		Start,
		Intermediate,
		Finished		
	};
	
	private PositionChangeType positionChangeType;
	
	public PositionChangeType getPositionChangeType(){
		return this.positionChangeType;
	}	
	
	public PositionChangeVectorMessage(){
		
	}
	public PositionChangeVectorMessage(PositionChangeType positionChangeType, Vector3f upVector){
		super(upVector);
		this.positionChangeType = positionChangeType;
	}

}
