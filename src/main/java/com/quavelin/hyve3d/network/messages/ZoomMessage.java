/*
 * Describes one step of a one-dimensional zoom gesture: an id, a gesture kind, a begin, change or
 * end phase, a zoom factor and an optional frame rectangle. Id, type and phase are fixed at
 * construction through private setters, while the zoom value and frame rectangle can be set
 * afterwards. toString gathers all of these into one line for logging.
 */
package com.quavelin.hyve3d.network.messages;

import com.quavelin.hyve3d.core.FrameRect;
import com.jme3.network.serializing.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class ZoomMessage extends AbstractHisMessage {

	public enum Type {
		ZOOM_1D
	}
	
	public enum SubType {
		ZOOM_BEGIN,
		ZOOM_CHANGE,
		ZOOM_END
	}
	
	private int id;
	private Type t;
	private SubType st;
	/**
	 * Starts at 1.0, so a message whose value is never set reads as a factor of one.
	 */
	private float zoomValue = 1.0f;
	private FrameRect frameRect;
		
	public ZoomMessage() {
		super();
	}

	public ZoomMessage(int id, Type type, SubType subType) {
		super();
		this.setId(id);
		this.setType(type);
		this.setSubType(subType);
	}

	public int getId() {
		return id;
	}

	private void setId(int id) {
		this.id = id;
	}

	public Type getType() {
		return t;
	}

	private void setType(Type t) {
		this.t = t;
	}

	public SubType getSt() {
		return st;
	}

	private void setSubType(SubType st) {
		this.st = st;
	}

	public float getZoomValue() {
		return zoomValue;
	}

	public void setZoomValue(float z) {
		this.zoomValue = z;
	}
	
	public FrameRect getFrameRect() {
		return frameRect;
	}

	public void setFrameRect(FrameRect frameRect) {
		this.frameRect = frameRect;
	}
	
	@Override
	public String toString() {
		
		String s = getClass().getName() + "@" + Integer.toHexString(hashCode());
		// The no-argument constructor leaves t and st null, so this line needs a message built
		// with the three-argument constructor.
		s = s + " Type: " + t.toString();
		s = s + " SubType: " + st.toString();
		s = s + String.format(" id: %d", id);
		if (frameRect != null) {
			try {
				JSONObject o = frameRect.asJSONObject();
				s = s + " Framerect: " + o.toString();
			} catch (JSONException e) {
				s = s + " Framerect: ERROR!"; 
			}
		}
		s = s + String.format(" zoomValue: %.2f", zoomValue);
		return s;
	}

}
