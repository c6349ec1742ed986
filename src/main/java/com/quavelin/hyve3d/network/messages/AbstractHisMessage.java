/*
 * Base for the jME network messages here; it holds the reliability flag that Message requires,
 * which defaults to true and is marked transient so it is not one of the serialized fields.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.network.Message;
import com.jme3.network.serializing.Serializable;

@Serializable
public abstract class AbstractHisMessage implements Message {

	private transient boolean reliable = true;

	
	protected AbstractHisMessage(){
	}

	protected AbstractHisMessage(boolean reliable) {
		this.reliable = reliable;
	}
	
	
	@Override
	public Message setReliable( boolean f ) {
		// Returns this so callers can chain the setter.
		this.reliable = f;
		return this;
	}

	@Override
	public boolean isReliable() {
		return reliable;
	}
}
