/*
 * Reports whether a controller is paired, with an optional message, written as "paired" and
 * "message". The no-argument constructor means paired, the String one means unpaired with
 * instruction text, and the two-argument one sets both.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;
import com.quavelin.utils.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandHydraState extends Command {

	@Override
	public JSONObject toJSON() throws JSONException {
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("paired", isPaired);
		// A null message is written as an empty string, so a round trip through CommandFactory
		// returns "" rather than null.
		params.put("message", message==null?"":message);
		
		JSONObject j=new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}
	
	public CommandHydraState() {
		commandName = CommandNames.hydraState;
		isPaired = true;
	}

	public CommandHydraState(String pairInstructionMessage){
		commandName = CommandNames.hydraState;
		isPaired = false;
		message   = pairInstructionMessage;
	}

	public CommandHydraState(boolean pairingState, String message) {
		commandName = CommandNames.hydraState;
		isPaired = pairingState;
		this.message   = message;
	}

	/**
	 * These initializers run before every constructor body; isPaired is always overwritten, while
	 * a null message remains only after the no-argument constructor.
	 */
	private boolean isPaired = false;
	private String message = null;

}
