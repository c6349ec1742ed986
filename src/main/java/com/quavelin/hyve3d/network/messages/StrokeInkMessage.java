/*
 * Converts stroke ink between StrokeInk, this jME network message and a JSON string. The public
 * fields hold the colour channels, thickness, pressure factor and style. toStrokeInk and
 * fromStrokeInk copy every one of those fields except subType.
 */
package com.quavelin.hyve3d.network.messages;

import com.quavelin.hyve3d.core.StrokeInk;
import com.jme3.math.ColorRGBA;
import com.jme3.network.serializing.Serializable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class StrokeInkMessage extends AbstractHisMessage {

	/**
	 * Uses the same code values as Stroke2DTransmissionPartMessage.SubType; none of the
	 * conversions below read or write it.
	 */
	public short subType = 0; // BEGIN = 0x01 , ADD = 0x11 , END = 0x10
	public float red = 1;
	public float green = 1;
	public float blue = 1;
	public float alpha = 1;
	public float thickness = -1;
	public float pressurefactor = 3;
	public StrokeInk.StrokeStyle style=StrokeInk.StrokeStyle.Line;

	public StrokeInkMessage(){
		super();
	}

	public String toString()
	{
		String s=this.getClass().getName() + "@" +
				Integer.toHexString(hashCode());
		s += String.format(Locale.ENGLISH," red %.2f, green %.2f, blue %.2f, alpha %.2f, thickness %.2f", red,green,blue,alpha,thickness);
		return s;
	}

	// json
	private static final String KEY_COLOR = "color";
	/**
	 * The JSON built below is shaped like
	 * {"color":{"r":1,"g":1,"b":1,"a":1},"width":-1,"pressurefactor":3,"style":"Line"}.
	 */
	private static final String KEY_THICKNESS= "width";
	private static final String KEY_PRESSUREFACTOR= "pressurefactor";
	private static final String KEY_RED = "r";
	private static final String KEY_GREEN = "g";
	private static final String KEY_BLUE = "b";
	private static final String KEY_ALPHA= "a";
	private static final String KEY_STYLE = "style";

	public static String toJSONString(StrokeInkMessage m)
	{
		try
		{
			JSONObject jo = new JSONObject();
			JSONObject c = new JSONObject();
			c.put(KEY_ALPHA, m.alpha);
			c.put(KEY_RED, m.red);
			c.put(KEY_GREEN, m.green);
			c.put(KEY_BLUE, m.blue);

			jo.put(KEY_COLOR, c);
			jo.put(KEY_THICKNESS, m.thickness);
			jo.put(KEY_PRESSUREFACTOR, m.pressurefactor);
			jo.put(KEY_STYLE, m.style.toString());
			return jo.toString();
		}
		catch (JSONException e)
		{
			// The "{}" fallback has no color key, so fromJSONString on it stops at once and
			// returns a message with every default.
			e.printStackTrace();
			return "{}";
		}

	}

	public static StrokeInkMessage fromJSONString(String inkJson)
	{
		StrokeInkMessage m = new StrokeInkMessage();
		try
		{
			// Fields are read in order, and the first missing required key ends the reading:
			// values already read stay, and the rest keep the field defaults.
			JSONObject jo = new JSONObject(inkJson);
			JSONObject c = jo.getJSONObject(KEY_COLOR);

			m.alpha = (float) c.getDouble(KEY_ALPHA);
			m.red = (float) c.getDouble(KEY_RED);
			m.green = (float) c.getDouble(KEY_GREEN);
			m.blue = (float) c.getDouble(KEY_BLUE);

			m.thickness = (float) jo.getDouble(KEY_THICKNESS);
			try
			{
				// A missing pressurefactor gives 1, not the field default of 3.
				m.pressurefactor = (float) jo.getDouble(KEY_PRESSUREFACTOR);
			}
			catch (JSONException e)
			{
				m.pressurefactor = 1;
			}
			// An unknown style name raises IllegalArgumentException from valueOf, which the
			// JSONException handler does not catch.
			m.style=StrokeInk.StrokeStyle.valueOf(jo.getString(KEY_STYLE));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return m;
	}

	public static StrokeInk toStrokeInk(StrokeInkMessage im) {
		StrokeInk ink = new StrokeInk();
		ink.setColor(new ColorRGBA(im.red, im.green, im.blue, im.alpha));
		ink.setStyle(im.style);
		ink.setThickness(im.thickness);
		ink.setPressureFactor(im.pressurefactor);
		return ink;
	}

	public static StrokeInkMessage fromStrokeInk(StrokeInk ink) {
		StrokeInkMessage m = new StrokeInkMessage();
		ColorRGBA c = ink.getColor();
		m.alpha = c.a;
		m.red = c.r;
		m.green = c.g;
		m.blue = c.b;
		m.thickness = ink.getThickness();
		m.style=ink.getStyle();
		m.pressurefactor = ink.getPressureFactor();
		return m;
	}

}
