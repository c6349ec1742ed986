/*
 * Carries a TransformationOptions whose transform filter travels as an integer mask under
 * "transformFilter". toJSON writes only that mask. The map constructor starts from fresh options
 * and sets just the filter from the mask. The options constructor keeps the given object itself,
 * so later changes to it appear in getOptions and toJSON.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.TransformationOptions;
import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;
import com.quavelin.utils.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawAreaTransformOptionsCommand extends Command {
	
	
	
	public JSONObject toJSON() throws JSONException {
		
		Map<String,Object> params=new HashMap<String, Object>();
		// mask() turns the filter into the integer that getFromMask turns back in the map
		// constructor.
		params.put("transformFilter", options.transformFilter.mask());
		
		JSONObject j=new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}
	private TransformationOptions options;
	
	

	public DrawAreaTransformOptionsCommand() {
		options=new TransformationOptions();
		commandName = CommandNames.drawAreaTransformOptions;
	}

	public DrawAreaTransformOptionsCommand(Map<String, Object> params) {
		options=new TransformationOptions();
		commandName = CommandNames.drawAreaTransformOptions;
		
		// Takes the filter as an Integer (as toJSON writes it) or its decimal string; non-numeric
		// text makes Integer.valueOf throw NumberFormatException.
		String trfFilterString=String.valueOf(params.get("transformFilter"));
		// A missing key reaches here as the text "null" from String.valueOf, which also throws
		// NumberFormatException.
		Integer trfFilter=Integer.valueOf(trfFilterString);
		// Only the filter is replaced; every other option keeps the value of a new
		// TransformationOptions.
		this.options.transformFilter=TransformationOptions.TransformationFilter.getFromMask(trfFilter);
	
	}
	
	public DrawAreaTransformOptionsCommand(TransformationOptions transformOptions) {
		commandName = CommandNames.drawAreaTransformOptions;
		// The object is stored by reference, not copied.
		this.options=transformOptions;
	}

	/**
	 * Returns the transform filter itself, the same value toJSON writes as a mask.
	 */
	public TransformationOptions.TransformationFilter getRotationOptions() {
		return options.transformFilter;
	}
	
	public TransformationOptions getOptions(){
		return options;
	}
	

}
