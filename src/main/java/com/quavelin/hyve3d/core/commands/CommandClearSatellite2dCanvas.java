/*
 * Command telling the receiver to clear its drawing area; it carries no data, and CommandFactory
 * builds it without reading params.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;
import com.quavelin.utils.JsonHelper;

import com.jme3.network.serializing.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an empty params object.
 */
@Serializable
public class CommandClearSatellite2dCanvas extends Command {
	public JSONObject toJSON() throws JSONException {
		
		// The empty map still goes through JsonHelper so the output has the same cmd and params
		// shape as the other commands.
		Map<String,Object> params=new HashMap<String, Object>();
		JSONObject j=new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}
	
	public CommandClearSatellite2dCanvas() {
		// clearDrawingArea is the name CommandFactory maps back to this class.
		commandName = CommandNames.clearDrawingArea;
	}

}
