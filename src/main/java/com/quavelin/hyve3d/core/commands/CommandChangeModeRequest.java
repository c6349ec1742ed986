/*
 * Same payload and parsing as CommandChangeMode, but named changeModeRequest; setting the name
 * after super overrides changeMode.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.commands.CommandFactory.CommandNames;

import java.util.Map;

public class CommandChangeModeRequest extends CommandChangeMode {

	public CommandChangeModeRequest(Map<String, Object> parameter) {
		super(parameter);
		commandName = CommandNames.changeModeRequest;
	}

}
