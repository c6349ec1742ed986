/*
 * Asks a satellite to move its drawing area to a bookmark, keeping the satellite ID and bookmark
 * index in a params map. toJSON writes that map unchanged. The map constructor keeps the received
 * map as is without checking it. The getters cast on each read and fall back to -1 or null when
 * the cast or unboxing fails.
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
public class CommandMoveDrawingAreaOfSatelliteToBookmark extends Command {

	 public CommandMoveDrawingAreaOfSatelliteToBookmark() {
		 params=new HashMap<String, Object>();
		commandName = CommandNames.moveDrawingAreaToBookMark;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject j=new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}
	

	Map<String, Object> params;

	public CommandMoveDrawingAreaOfSatelliteToBookmark(String satelliteID, int bookmarkindex) {
		 params=new HashMap<String, Object>();
		commandName = CommandNames.moveDrawingAreaToBookMark;
		params.put("bookmarkIndex", bookmarkindex);
		params.put("satelliteID", satelliteID);
		
	}
	
	public CommandMoveDrawingAreaOfSatelliteToBookmark(Map<String, Object> params) {
		commandName = CommandNames.moveDrawingAreaToBookMark;
		// The given map is kept by reference, so later changes to it show up in the getters and
		// toJSON.
		this.params = params;
	}

	public int getBookMarkIndex() {
		try {
			// A missing index fails on unboxing null and a non-Integer value fails the cast; both
			// are caught and give -1.
			return (Integer) params.get("bookmarkIndex");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public String getSatelliteId() {
		try {
			// A missing ID returns null directly, and a non-string value fails the cast and also
			// gives null.
			return (String) params.get("satelliteID");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
