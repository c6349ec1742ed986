package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;
import com.jme3.network.serializing.Serializable;

import java.util.HashMap;

/**
 * Setup message of an application control session. The server sends one as soon as a connection
 * is established; clients may fill it with named string settings.
 */
@Serializable
public class ApplicationControlSessionSetupMessage extends AbstractHisMessage {

	/**
	 * A HashMap, which the jME serializer knows, so the settings travel with the message.
	 */
	private HashMap<String, String> strings = new HashMap<String, String>();

	/**
	 * Starts with no settings. Also used by the serializer.
	 */
	public ApplicationControlSessionSetupMessage() {
		super();
	}

	/**
	 * Sets the setting with the given name, replacing an earlier value under that name.
	 */
	public void setString(String name, String value) {
		strings.put(name, value);
	}

	@Override
	public String toString() {
		return "ApplicationControlSessionSetupMessage " + strings;
	}
}
