package com.quavelin.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper
{
	/**
	 * One JSON member per map entry. Values are wrapped the org.json way: numbers, strings and
	 * booleans stay JSON values, JSONObjects are nested as they are, other maps become nested
	 * objects. Entries with a null value are left out.
	 */
	public static JSONObject toJSON(Map<String, ?> map)
	{
		return new JSONObject(map);
	}

	/**
	 * Reads the object stored under key into a map of its members. Values keep their JSON types:
	 * a whole number that fits is an Integer, text a String, true/false a Boolean, nested objects
	 * and arrays stay JSONObject and JSONArray. JSON null becomes null.
	 * 
	 * @throws JSONException
	 *             if there is no object under key
	 */
	public static Map<String, Object> getMap(JSONObject object, String key) throws JSONException
	{
		JSONObject jsonMap = object.getJSONObject(key);
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jsonMap.keys();
		while (keys.hasNext())
		{
			String k = keys.next();
			Object value = jsonMap.get(k);
			map.put(k, JSONObject.NULL.equals(value) ? null : value);
		}
		return map;
	}
}
