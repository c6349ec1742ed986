package com.quavelin.hyve3d;

import com.quavelin.hyve3d.config.ExportToXMLConfiguration;
import com.jme3.math.Quaternion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a rotation as a JSON string with keys x, y, z and w so it can be stored as text. The
 * no-argument constructor stores the identity quaternion.
 */
public class QuaternionJSONRepresentation {

	public String quaternionJSONString = "";
	
	public QuaternionJSONRepresentation( ) {
		quaternionJSONString = QuaternionToJsonString(new Quaternion());
	}
	
	public QuaternionJSONRepresentation( String json ) {
		quaternionJSONString = json;
	}
	
	public String getQuaternionString( ) {
		return quaternionJSONString;
	}
	
	public void setQuaternionString( String s ) {
		quaternionJSONString = s;
	}
	
	public String toString( ) {
		return quaternionJSONString;
	}
	
	/**
	 * Converts a jME Quaternion to a String containing a json object with keys: 
	 * x, y, z, w
	 * 
	 * @param q
	 * @return json as String
	 */
	public static String QuaternionToJsonString( Quaternion q ) {
		String s = "";
		JSONObject jo = new JSONObject();
		// If a JSONException occurs, the result stays the empty string.
		try {
			jo.put("x", (double) q.getX());
			jo.put("y", (double) q.getY());
			jo.put("z", (double) q.getZ());
			jo.put("w", (double) q.getW());
			s = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Components are read as doubles and narrowed to float. Missing keys or unparsable text,
	 * including the empty string, yield the identity quaternion instead of an exception.
	 */
	public static Quaternion jsonStringToQuaternion( String json ) {
		float x, y, z, w;
		try {
			JSONObject jo = new JSONObject(json);
			x = (float) jo.getDouble("x");
			y = (float) jo.getDouble("y");
			z = (float) jo.getDouble("z");
			w = (float) jo.getDouble("w");
			Quaternion q = new Quaternion(x,y,z,w);
			return q;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Quaternion();
	}

	/**
	 * Retrieves a jME quanternion from the json representation
	 * 
	 * @return the quanternion representation
	 */
	@ExportToXMLConfiguration(false)
	public Quaternion getQuaternion() {
		return jsonStringToQuaternion(quaternionJSONString);
	}

	/**
	 * Set json store from a jME quanternion
	 * 
	 * @param q
	 */
	@ExportToXMLConfiguration(false)
	public void setQuaternion(Quaternion q) {
		this.quaternionJSONString = QuaternionToJsonString(q);
	}
}
