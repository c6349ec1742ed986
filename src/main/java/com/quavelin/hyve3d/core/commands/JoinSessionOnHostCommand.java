/*
 * Carries a request to join a session on a given host and port. The three-argument constructor
 * fills a params map, toJSON writes that map under "params" beside the command name, and the
 * getters read the same keys back.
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
public class JoinSessionOnHostCommand extends Command {
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject j = new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}

	private Map<String, Object> params;

	public JoinSessionOnHostCommand() {
		commandName = CommandFactory.CommandNames.joinSessionOnHost;
		params = new HashMap<String, Object>();
	}

	/**
	 * The session id is stored as its string form and parsed again by getSessionId, so a null
	 * sessionid throws here.
	 */
	public JoinSessionOnHostCommand(UUID sessionid, String host, int port) {
		this();
		this.params.put("sessionid", sessionid.toString());
		this.params.put("port", port);
		this.params.put("host", host);
	}

	/**
	 * Returns null and prints the stack trace when the stored value is absent or not a parseable
	 * UUID string.
	 */
	public UUID getSessionId() {
		try {
			return UUID.fromString((String) this.params.get("sessionid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getHost() {
		try {
			return (String) this.params.get("host");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Integer getPort() {
		try {
			return (Integer)this.params.get("port");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
