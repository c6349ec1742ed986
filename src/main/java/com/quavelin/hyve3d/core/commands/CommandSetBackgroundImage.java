/*
 * Carries one resource URL, written to JSON under "resourceUrl". The no-argument constructor
 * leaves it as an empty string. The map constructor takes the received value, which replaces that
 * default even when the key is missing and the value is null.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;
import com.quavelin.utils.JsonHelper;

import com.jme3.network.serializing.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class CommandSetBackgroundImage extends Command {
	private static final String			resourceUrlKey					= "resourceUrl";

	private String										resourceUrl							= "";

	
	public String getResourceUrl() {
		return resourceUrl;
	}


	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}


	public JSONObject toJSON() throws JSONException {
		
		Map<String,Object> params=new HashMap<String, Object>();
		params.put(resourceUrlKey, getResourceUrl());
		JSONObject j=new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}
	
	

	public CommandSetBackgroundImage() {
		commandName = CommandNames.setBackgroundImage;
	}

	public CommandSetBackgroundImage(Map<String, Object> params) {
		commandName = CommandNames.setBackgroundImage;
		// The cast throws ClassCastException for a non-string value, and a null map throws
		// NullPointerException.
		this.resourceUrl = (String) params.get(resourceUrlKey);

	}

}
