/*
 * Carries one touch sample as a jME network message: x, y, pressure and the touch event type,
 * together with the width and height of the sending device.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.input.event.TouchEvent;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class TouchEventMessage extends AbstractMessage {

	private float x;
	private float y; 
	private float pressure;
	private TouchEvent.Type type;
	private int deviceWidth;
	private int deviceHeight;
	
	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getPressure() {
		return pressure;
	}

	public int getDeviceWidth() {
		return deviceWidth;
	}

	public int getDeviceHeight() {
		return deviceHeight;
	}

	public TouchEvent.Type getType() {
		return type;
	}

	public TouchEventMessage() {
		
	}

	/**
	 * Width and height come before pressure and type in the argument list.
	 */
	public TouchEventMessage(float x, float y, int width, int height, float pressure, TouchEvent.Type type) {
		this.x=x;
		this.y=y;
		this.pressure=pressure;
		this.deviceHeight = height;
		this.deviceWidth = width;
		this.type=type;
	}
	
	/**
	 * No separator follows the class name, and the default locale picks the decimal mark, e.g.
	 * "TouchEventMessagex 12.0000 y 30.0000 w 1080 h 1920 p 0.5000".
	 */
	public String toString() {
		return TouchEventMessage.class.getSimpleName() +
				String.format("x %.4f y %.4f w %d h %d p %.4f", x, y, deviceWidth, deviceHeight, pressure);
		
	}
}
