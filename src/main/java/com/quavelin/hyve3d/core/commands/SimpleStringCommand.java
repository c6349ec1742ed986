/*
 * Sends one free-form string as a command. The text is kept in a single field and is wrapped in a
 * params map under "string" only when toJSON runs.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.utils.JsonHelper;
import com.jme3.network.serializing.Serializable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class SimpleStringCommand extends Command {

	@Override
	public JSONObject toJSON() throws JSONException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("string", commandString);
		JSONObject j = new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}

	/**
	 * Stays empty for the no-argument constructor; the map constructor sets it to null when
	 * "string" is absent.
	 */
	private String commandString = "";

	public SimpleStringCommand() {
		commandName = CommandFactory.CommandNames.simpleString;
	}

	public SimpleStringCommand(Map<String, Object> params) {
		commandName = CommandFactory.CommandNames.simpleString;
		commandString = (String) params.get("string");
	}

	public SimpleStringCommand(String string) {
		commandName = CommandFactory.CommandNames.simpleString;
		commandString = string;
	}

	public String getCommandString() {
		return commandString;
	}
}
