/*
 * Base for controller messages: it carries a ControllerValueType naming which value a subclass
 * holds. The no-argument constructor leaves that type null.
 */
package com.quavelin.hyve3d.network.messages.controlling;

import com.quavelin.hyve3d.controlling.ControllerValueType;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class HisControllerMessage extends AbstractMessage {
	
	protected ControllerValueType type;
	
	public HisControllerMessage() {
		
	}
	
	public HisControllerMessage(ControllerValueType type) {
		this.type = type;
	}
	
	public ControllerValueType getValueType() {
		return type;
	}

}
