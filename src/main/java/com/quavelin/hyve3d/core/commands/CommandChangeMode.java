/*
 * Carries a mode name both as raw text and as a parsed SatelliteMode. setModeString stores the
 * text and parses it. An unknown name keeps the text but leaves mode null, so getMode reports
 * Unkown while getModeString returns the raw text. toJSON writes getModeString under "mode". The
 * no-argument constructor leaves both unset.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;
import com.quavelin.utils.JsonHelper;

import com.jme3.network.serializing.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class CommandChangeMode extends Command {

	private static final Logger	logger			= Logger.getLogger(CommandChangeMode.class.getSimpleName());

	@Override
	public JSONObject toJSON() throws JSONException
	{
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("mode", getModeString());
		
		JSONObject j=new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}

	public enum SatelliteMode {
		Unkown, NotConnectedToDrawingArea, Default, Navigation, Drawing, DrawingAreaTransformation, DrawingAreaTransformationWhileSelection, Editing,SelectionTransformation,IpadCalibration
	}

	private String modeStr = null;
	private SatelliteMode mode = null;

	public CommandChangeMode() {
		commandName = CommandNames.changeMode;
	}

	public CommandChangeMode(Map<String, Object> parameter) {
		if (null != parameter) {
			// The value is cast to String, so a non-string "mode" throws ClassCastException; a
			// missing key gives null and no mode.
			setModeString((String) parameter.get("mode"));
		} else {
			logger.warning("No Parameter for ChangeMode-Command");
		}
		commandName = CommandNames.changeMode;

	}

	public CommandChangeMode(SatelliteMode modeToChangeTo) {
		setModeString(modeToChangeTo.toString());
		commandName = CommandNames.changeMode;
	}

	/**
	 * A parsed mode wins over the raw text; e.g. "Foo" returns "Foo" while getMode gives Unkown,
	 * and "Drawing" returns the enum's name.
	 */
	public String getModeString() {
		if (mode == null)
			return this.modeStr;
		return getMode().toString();
	}

	public SatelliteMode getMode() {
		if (null == mode) {
			return SatelliteMode.Unkown;
		}
		return mode;
	}

	public void setMode(SatelliteMode mode) {
		this.mode = mode;
	}
	
	public void setModeString(String modeStr){
		this.modeStr=modeStr;
		try {

			// Null or empty text skips parsing, so a mode set earlier through setMode stays in
			// place.
			if(null!=this.modeStr&& !this.modeStr.isEmpty()){
				setMode(SatelliteMode.valueOf(this.modeStr));
			}
		} catch (IllegalArgumentException iae) {
			logger.warning("Unkown Mode");
			mode = null;
		}
	}


}
