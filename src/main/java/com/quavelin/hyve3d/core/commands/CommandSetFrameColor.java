/*
 * Carries a frame color stored in params as a JSON string under "framecolorJson" through
 * JsonConversion. getColor converts it back on every call. The map constructor adopts a non-null
 * map in place of the empty default, and toJSON writes whatever params holds.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;
import com.quavelin.utils.JsonConversion;
import com.quavelin.utils.JsonHelper;
import com.jme3.math.ColorRGBA;
import com.jme3.network.serializing.Serializable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class CommandSetFrameColor extends Command {
	private Map<String, Object>		params						= new HashMap<String, Object>();
	private static final String		framecolorJsonKey	= "framecolorJson";

	public CommandSetFrameColor() {
		commandName = CommandNames.setFrameColor;
	}

	public CommandSetFrameColor(Map<String, Object> parameter) {
		// Chaining to this() first sets the command name and keeps the empty default map when the
		// parameter is null.
		this();
		if (null != parameter)
			params = parameter;
	}

	public CommandSetFrameColor(ColorRGBA color) {

		this();
		setColor(color);

	}

	public ColorRGBA getColor() {

		// A missing key passes null to the converter, and a non-string value fails the cast.
		ColorRGBA c = JsonConversion.JSONString2ColorRGBA((String) params.get(framecolorJsonKey));
		return c;
	}

	public void setColor(ColorRGBA color) {

		params.put(framecolorJsonKey, JsonConversion.ColorRGBAtoJSONString(color));
	}

	public JSONObject toJSON() throws JSONException {

		JSONObject j = new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}

}
