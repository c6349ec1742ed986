package com.quavelin.hyve3d.core.commands;

import com.quavelin.utils.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UndoRedoCommand extends Command {

	@Override
	public JSONObject toJSON() throws JSONException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("steps", steps);
		// STROKES is the only target, so "target" is always written as "strokes".
		switch (target) {
		case STROKES:
			params.put("target", "strokes");
			break;
		default:
			break;
		}
		JSONObject j = new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}

	public enum Target {
		STROKES
	}

	private Integer steps = 0;
	private Target target = Target.STROKES;

	public UndoRedoCommand() {
		commandName = CommandFactory.CommandNames.undoredo;
	}

	/**
	 * Throws if "steps" is missing or not a whole number (an Integer as toJSON writes it, or its
	 * decimal string). An unrecognised target keeps the default STROKES.
	 */
	public UndoRedoCommand(Map<String, Object> params) {
		commandName = CommandFactory.CommandNames.undoredo;
		this.steps = Integer.valueOf(String.valueOf(params.get("steps")));
		if ("strokes".equals((String) params.get("target"))) {
			this.target = Target.STROKES;
		}
	}

	public Target getTarget() {
		return target;
	}

	public int getSteps() {
		return steps;
	}
}
