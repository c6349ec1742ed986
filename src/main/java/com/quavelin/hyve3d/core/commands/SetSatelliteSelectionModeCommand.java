/*
 * Tells a satellite to switch a selection mode on or off. The values live in a params map keyed
 * "satelliteID", "enabled" and "SelectionModificationMode". toJSON emits that map, and the getters
 * read it whether it was filled here or handed in by the map constructor.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.scenemanipulation.SelectionModificationMode;
import com.quavelin.utils.JsonHelper;
import com.jme3.network.serializing.Serializable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class SetSatelliteSelectionModeCommand extends Command{
	Map<String, Object> params = new HashMap<String, Object>();
	public SetSatelliteSelectionModeCommand() {
		commandName = CommandFactory.CommandNames.setSatelliteSelectionMode;
	}
	
	public SetSatelliteSelectionModeCommand(String satelliteId, boolean enabled, SelectionModificationMode mode) {
		this();
		params.put("SelectionModificationMode", mode.toString());
		params.put("enabled", enabled);
		params.put("satelliteID", satelliteId);
	}
	
	/**
	 * Keeps the caller's map itself rather than a copy, so setSatelliteId writes into it and the
	 * caller's later changes show through.
	 */
	public SetSatelliteSelectionModeCommand(Map<String, Object> params) {
		this();
		this.params = params;
	}
	
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject j = new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}

	/**
	 * Accepts the flag as a Boolean or as its string form. If the entry is absent, unboxing the
	 * null fails and Boolean.parseBoolean(null) gives false, so a missing flag means disabled.
	 */
	public boolean getIsSelectionModeEnabled() {
		boolean enabled = false;
		try {
			enabled = (Boolean)(params.get("enabled"));
		} catch(Exception e){
			try {
				enabled = Boolean.parseBoolean((String) params.get("enabled"));
			} catch(Exception e2) {
				e2.printStackTrace();
			}
		}
		return enabled;
	}
	
	/**
	 * Throws when the entry is absent or is not the name of an enum constant.
	 */
	public SelectionModificationMode getModificationMode() {
		String m = (String) params.get("SelectionModificationMode");
		return SelectionModificationMode.valueOf(m);
	}
	
	public void setSatelliteId(String id) {
		params.put("satelliteID", id);
	}
	
	public String getSatelliteId() {
		try {
			return (String) params.get("satelliteID");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
