package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandDisconnect extends Command {

	/**
	 * Unlike the other commands, no "params" key is written, and the map given on construction is
	 * ignored.
	 */
	public JSONObject toJSON() throws JSONException {
		
		JSONObject j=new JSONObject();
		j.put("cmd", commandName.toString());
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
