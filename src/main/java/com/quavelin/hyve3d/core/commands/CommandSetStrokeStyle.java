/*
 * Carries a stroke style as text under "StrokeStyle", defaulting to Line with no argument.
 * getStyle parses the text back and returns null when that fails.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;
import com.quavelin.utils.JsonHelper;
import com.jme3.network.serializing.Serializable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class CommandSetStrokeStyle extends Command {

	Map<String, Object> params=new HashMap<String, Object>();
	public CommandSetStrokeStyle() {
		this(StrokeInk.StrokeStyle.Line);
	}

	public CommandSetStrokeStyle(StrokeInk.StrokeStyle style) {
		
		commandName = CommandNames.setStrokeStyle;
		
		// The style is stored as text at construction, so a null style throws NullPointerException
		// here.
		params.put("StrokeStyle", style.toString());
	
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject j=new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}

	

	public StrokeInk.StrokeStyle getStyle() {
		try {
			// A missing or unrecognised name makes valueOf throw, which is printed and turned into
			// null.
			return StrokeInk.StrokeStyle.valueOf((String) params.get("StrokeStyle"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


}
