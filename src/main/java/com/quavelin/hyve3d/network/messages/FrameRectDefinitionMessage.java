/*
 * Sends a FrameRect definition, and toString adds the rect's JSON, the word null when no rect is
 * set, or an error marker when building the JSON fails.
 */
package com.quavelin.hyve3d.network.messages;

import com.quavelin.hyve3d.core.FrameRect;
import com.jme3.network.serializing.Serializable;

import org.json.JSONException;

@Serializable
public class FrameRectDefinitionMessage extends AbstractHisMessage {

	private FrameRect frameRect;
	
	public FrameRectDefinitionMessage(){		
	}
	
	public FrameRectDefinitionMessage(FrameRect frameRect){
		setFrameRect(frameRect);
	}
	
	public FrameRect getFrameRect(){
		return frameRect;
	}
	public void setFrameRect(FrameRect frameRect) {
		this.frameRect = frameRect;
	}
	
	@Override
	public String toString() {
		String s = this.getClass().getName() + "@" + Integer.toHexString(hashCode());
		String xyz = "";
		try{
			// The null check keeps toString working for a message made with the no-arg
			// constructor, where frameRect is never set.
			xyz = " Framerect: " + (frameRect != null ? frameRect.asJSONObject().toString() : "null");
		} catch(JSONException e){
			xyz = " Framerect: ERROR!";
		}
		s += xyz;
		return s;
	}
}
