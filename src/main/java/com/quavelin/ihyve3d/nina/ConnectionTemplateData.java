/*
 * Keeps a list of connection templates and a selected index, and converts them to and from JSON
 * using the keys selected, entries, title, host and port. If parsing fails, fromJSONString returns
 * the shared Default object, which holds one preset entry with index 0, so changes made to a
 * fallback result also change Default for every later fallback.
 */
package com.quavelin.ihyve3d.nina;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionTemplateData {
	
	public List<ConnectionTemplate> templateEntries = new ArrayList<ConnectionTemplate>();
	/**
	 * -1 means nothing is selected.
	 */
	public int selectedindex = -1;
	
	public List<ConnectionTemplate> getTemplates() {
		return this.templateEntries;
	}
	
	private static String  KEY_SELECTED = "selected";
	private static String  KEY_ENTRIES = "entries"; 
	
	private static String  KEY_TITLE = "title";
	private static String  KEY_HOST = "host";
	private static String  KEY_PORT= "port";
	

	
	public static String toJSONString(ConnectionTemplateData data) {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_SELECTED, data.selectedindex);
			JSONArray entries = new JSONArray();

			for(ConnectionTemplate template: data.templateEntries) {
				JSONObject entry = new JSONObject();
				entry.put(KEY_TITLE,template.getTitle());
				entry.put(KEY_HOST, template.getHost());
				entry.put(KEY_PORT,template.getPort());
				
				entries.put(entry);
			}
			json.put(KEY_ENTRIES, entries);
			
			
			
			// The JSON is pretty-printed with two-space indentation.
			return json.toString(2);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "{}" has no selected key, so fromJSONString would fail on getInt and return Default.
		return "{}";
	}
	
	
	
	public static ConnectionTemplateData fromJSONString(String json) {
		try {
			ConnectionTemplateData data = new ConnectionTemplateData();
			
			JSONObject root = new JSONObject(json);
			
			// Any missing or mistyped key throws JSONException, and the partly filled object is
			// discarded in favour of Default.
			data.selectedindex = root.getInt(KEY_SELECTED);
			
			JSONArray entries = root.getJSONArray(KEY_ENTRIES);
			for(int i = 0; i < entries.length();i++) {
				JSONObject entry = entries.getJSONObject(i);
				String title = entry.getString(KEY_TITLE);
				String host = entry.getString(KEY_HOST);
				int port = entry.getInt(KEY_PORT);
				
				data.templateEntries.add(new ConnectionTemplate(title,host,port));
			}
			
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Default;
	}
	
	/**
	 * Built once in the static block from the preset server constant.
	 */
	public static ConnectionTemplateData Default;
	static {
		List<ConnectionTemplate> list = new ArrayList<ConnectionTemplate>();
		list.add(ConnectionTemplate.MontrealServer);
		Default = new ConnectionTemplateData();
		Default.templateEntries = list;
		Default.selectedindex = 0;
	}

	/**
	 * Hosts are compared ignoring case and ports exactly; the title plays no part.
	 */
	public boolean hasEntryLike(String host, int hostport) {
		for(ConnectionTemplate template: templateEntries) {
			if(		template.getPort() == hostport 
				&&	template.getHost().equalsIgnoreCase(host)) return true;
		}
		
		return false;
	}

	/**
	 * indexOf relies on identity equality, so an entry parsed from JSON is never found by passing
	 * a preset constant, and -1 comes back.
	 */
	public int getIndexOf(ConnectionTemplate ct) {
		return templateEntries.indexOf(ct);
	}
}
