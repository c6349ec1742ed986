/*
 * Wraps one text string in a jME network message; the no-arg constructor sets an empty string, so
 * getMessage returns null only if null was passed.
 */
package com.quavelin.hyve3d.network.messages;

import com.jme3.network.serializing.Serializable;

/**
 * simple text message for debugging error messages etc.
 * 
 *
 */
@Serializable
public class TextMessage extends AbstractHisMessage {

	private String txt;

	public String getMessage()
	{
		return txt;
	}

	public TextMessage()
	{
		super();
		txt = "";
	}

	public TextMessage(String msg)
	{
		super();
		txt = msg;
	}

	public String toString()
	{
        return "TextMessage(" + txt + ")";
    }
}
