/*
 * Describes a change to one stroke, erasing it or setting its visibility, for transport as JSON.
 * toJSON writes the stroke UUID, the modification name and the data as strings, and the map
 * constructor parses those three entries back.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.utils.JsonHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StrokeModificationCommand extends Command {

	public enum Modification {
		ERASE, VISIBILITY;
	}

	private StrokeId strokeId;

	private Modification modification = null;
	private Object data = null;

	public StrokeModificationCommand(Map<String, Object> params) {
		commandName = CommandFactory.CommandNames.strokeModification;
		strokeId = new StrokeId(UUID.fromString((String) params.get("uuid")));
		modification = Modification.valueOf((String) params.get("modification"));
		// Only VISIBILITY reads data: "true" in any letter case gives true and anything else gives
		// false. ERASE leaves data null, which toJSON writes as an empty string.
		switch (modification) {
		case VISIBILITY:
			this.data = Boolean.valueOf((String) params.get("data"));
			break;
		default:
			break;
		}
	}

	/**
	 * Leaves modification null, so setModification must run before toJSON, which calls
	 * modification.toString().
	 */
	public StrokeModificationCommand(StrokeId strokeId) {
		commandName = CommandFactory.CommandNames.strokeModification;
		this.strokeId = strokeId;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", strokeId.getUUID().toString());
		params.put("modification", modification.toString());
		params.put("data", data == null ? "" : data.toString());
		JSONObject j = new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}

	/**
	 * A null data argument keeps any earlier value.
	 */
	public void setModification(Modification mod, Object data) {
		this.modification = mod;
		if (null != data) {
			this.data = data;
		}
	}
}
