/*
 * Asks for a satellite to be paired with a controller by index, keeping both values in a params
 * map. toJSON writes the map as it stands. A map given at construction is adopted by reference.
 * Each getter casts on read, and a failed cast or unboxing is printed and turned into -1 or null.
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
public class CommandPairSatelliteWithHydraController extends Command {

	 public CommandPairSatelliteWithHydraController() {
		 params=new HashMap<String, Object>();
		commandName = CommandNames.pairSatelliteWithHydraController;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject j=new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}
	

	Map<String, Object> params;

	public CommandPairSatelliteWithHydraController(String satelliteID, int controllerindex) {
		 params=new HashMap<String, Object>();
		commandName = CommandNames.pairSatelliteWithHydraController;
		params.put("controllerIndex", controllerindex);
		params.put("satelliteID", satelliteID);
		
	}
	
	public CommandPairSatelliteWithHydraController(Map<String, Object> params) {
		commandName = CommandNames.pairSatelliteWithHydraController;
		// No keys are checked here; a map lacking controllerIndex or satelliteID only shows up
		// later through the getter fallbacks.
		this.params = params;
	}

	public int getControllerIndex() {
		try {
			// Unboxing a missing entry or casting a non-Integer one throws, and the catch returns
			// -1 instead.
			return (Integer) params.get("controllerIndex");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public String getSatelliteId() {
		try {
			// A missing key yields null without an exception; a value of another type fails the
			// cast and also yields null.
			return (String) params.get("satelliteID");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
