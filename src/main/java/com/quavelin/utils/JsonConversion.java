/*
 * Converts jME ColorRGBA values to and from JSON objects keyed red, green, blue and alpha. Errors
 * print a stack trace and fall back to an empty JSON object or to ColorRGBA.White.
 */
package com.quavelin.utils;

import com.jme3.math.ColorRGBA;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConversion
{

	private final static String jsonKey_Red   = "red";
	private final static String jsonKey_Green = "green";
	private final static String jsonKey_Blue  = "blue";
	private final static String jsonKey_Alpha = "alpha";

	public static String ColorRGBAtoJSONString(ColorRGBA color)
	{
		return ColorRGBAtoJSON(color).toString();
	}

	public static JSONObject ColorRGBAtoJSON(ColorRGBA color)
	{
		JSONObject jc = new JSONObject();
		try
		{
			// Each float component is stored as a JSON number; the order of the put calls does not
			// affect the result, because lookups go by key.
			jc.put(JsonConversion.jsonKey_Red, color.getRed());
			jc.put(JsonConversion.jsonKey_Blue, color.getBlue());
			jc.put(JsonConversion.jsonKey_Green, color.getGreen());
			jc.put(JsonConversion.jsonKey_Alpha, color.getAlpha());

			return jc;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return new JSONObject();
	}

	public static ColorRGBA JSONString2ColorRGBA(String json)
	{
		try
		{
			// A string that is not valid JSON throws JSONException here, and the method returns
			// white.
			return JSON2ColorRGBA(new JSONObject(json));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ColorRGBA.White;
	}

	public static ColorRGBA JSON2ColorRGBA(JSONObject color)
	{
		try
		{
			// All four keys must be present and numeric; any that is missing or non-numeric throws
			// JSONException, so the whole color falls back to white.
			ColorRGBA c = new ColorRGBA((float) color.getDouble(JsonConversion.jsonKey_Red),
			        (float) color.getDouble(JsonConversion.jsonKey_Green),
			        (float) color.getDouble(JsonConversion.jsonKey_Blue),
			        (float) color.getDouble(JsonConversion.jsonKey_Alpha));
			return c;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ColorRGBA.White;
	}
}
