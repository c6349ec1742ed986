/*
 * Sends a Command over the network, and toString shows the command as its JSON text, or an error
 * marker with the exception text when the JSON conversion fails.
 */
package com.quavelin.hyve3d.network.messages;

import com.quavelin.hyve3d.core.commands.Command;
import com.jme3.network.serializing.Serializable;

import org.json.JSONException;

@Serializable
public class CommandMessage extends AbstractHisMessage {

	private Command cmd;

	/**
	 * The no-arg constructor leaves cmd null; jME's serializer creates instances through it before
	 * filling in the fields.
	 */
	public CommandMessage(){
	}
	
	public CommandMessage(Command cmd){
		setCommand(cmd);
	}

	public Command getCommand(){
		return cmd;
	}
	public void setCommand(Command cmd) {
		this.cmd = cmd;
	}

	@Override
	public String toString() {
		String cmdstring = "";
		try {
			cmdstring = cmd.toJSON().toString();
		} catch (JSONException e) {
			cmdstring = "!! JSONException !! : " + e.getMessage();
		}
		String s =  this.getClass().getName() + "@" + Integer.toHexString(hashCode()) + " / Command: " + cmdstring;
		return s;
	}
	
}
