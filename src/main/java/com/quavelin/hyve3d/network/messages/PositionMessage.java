/*
 * Sends a single Vector3f position; it extends jME's AbstractMessage directly, and its no-arg
 * constructor starts at the origin so toString has a value to print.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.math.Vector3f;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class PositionMessage extends AbstractMessage {

	private Vector3f position;
	
	public Vector3f getPosition(){
		return position;
	}
	
	public PositionMessage(){
		position = new Vector3f(0,0,0);
	}

	public PositionMessage(Vector3f pos){
		position = pos;
	}

	@Override
	public String toString() {
		return "PositionMessage" + position.toString();
	}
	
}
