/*
 * Sends JSON as its string form, which is the only thing stored; getJsonObject parses that string
 * again on each call and throws JSONException when the text is not a JSON object.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.network.serializing.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class JsonMessage extends AbstractHisMessage {

	private String json;
	
	public String getJsonString(){
		return this.json;
	}
	
	public JsonMessage(){
		json = "";
	}
	public JsonMessage(String msg){
		this.json = msg;
	}
	public JsonMessage(JSONObject j){
		setJson(j);		
	}
	
	protected void setJson(JSONObject j){
		this.json = j.toString();
	}
	
	@Override
	public String toString() {
		return "JsonWrappedMessage(" + json + ")";
	}
	
	public JSONObject getJsonObject() throws JSONException{
		return new JSONObject(json);
	}
}
