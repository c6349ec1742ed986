/*
 * Wraps a DrawingAreaTransformation for sending; unlike most messages here it extends jME's
 * AbstractMessage directly, so reliability follows that class rather than AbstractHisMessage.
 */
package com.quavelin.hyve3d.network.messages;

import com.quavelin.hyve3d.core.DrawingAreaTransformation;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class DrawAreaTransformStateMessage extends AbstractMessage {

	private DrawingAreaTransformation t;
	
	public DrawAreaTransformStateMessage(){
	}
	
	public DrawAreaTransformStateMessage(DrawingAreaTransformation t){
		this.t = t;		
	}
	
	public DrawingAreaTransformation get(){
		return t;
	}
}
