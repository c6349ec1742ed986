/*
 * Base for commands sent as JSON; the subclasses here set commandName in their constructors and
 * write it as "cmd" beside a "params" object.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;
import com.jme3.network.serializing.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public abstract class Command
{
	protected CommandNames commandName = null;

	public CommandNames getCommandName()
	{
		return commandName;
	}

	abstract public JSONObject toJSON() throws JSONException;
}
