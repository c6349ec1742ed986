/*
 * Wraps a session instruction, given by a numeric code such as SessionCommandCode_JOIN, with a
 * session id. Both are kept in a params map that toJSON writes under "params".
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.utils.JsonHelper;
import com.jme3.network.serializing.Serializable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class SessionCommand extends Command {

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject j = new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}

	public static final int SessionCommandCode_JOIN = 1;
	private Map<String, Object> params;

	public SessionCommand() {
		commandName = CommandFactory.CommandNames.session;
		params = new HashMap<String, Object>();
	}

	public SessionCommand(int cmdcode, UUID sessionid) {
		this();
		// The code is stored as a decimal string and getCommandCode parses it back, so 1 is stored
		// as "1" and read back as Integer 1.
		this.params.put("code", String.valueOf(cmdcode));
		this.params.put("sessionid", sessionid.toString());
	}

	public UUID getSessionId() {
		try {
			return UUID.fromString((String) this.params.get("sessionid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null, with a printed stack trace, when the code is absent or not a decimal number.
	 */
	public Integer getCommandCode() {
		try {
			return Integer.valueOf((String) this.params.get("code"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
