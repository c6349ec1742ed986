package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandDisconnect extends Command {

	/**
	 * An empty "params" object is written, which CommandFactory.create requires; the map given on
	 * construction is ignored.
	 */
	public JSONObject toJSON() throws JSONException {
		
		JSONObject j=new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", new JSONObject());
		return j;
	}
	
	public CommandDisconnect() {
		this(null);
	}

	public CommandDisconnect(Map<String, Object> parameter)
	{
		commandName = CommandNames.disconnect;
	}

}
