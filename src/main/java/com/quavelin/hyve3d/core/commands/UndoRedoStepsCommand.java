/*
 * Reports how many undo and redo steps are available. toJSON nests the two counts as their own
 * JSON object under params "steps", keyed "undo" and "redo".
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.utils.JsonHelper;

import com.jme3.network.serializing.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class UndoRedoStepsCommand extends Command {

	@Override
	public JSONObject toJSON() throws JSONException {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Integer> steps = new HashMap<String, Integer>();
		steps.put("undo", undosteps);
		steps.put("redo", redosteps);
		params.put("steps", JsonHelper.toJSON(steps));
		JSONObject j = new JSONObject();
		j.put("cmd", commandName.toString());
		j.put("params", JsonHelper.toJSON(params));
		return j;
	}

	/**
	 * Both counts default to 0 and are set only by the two-argument constructor; for example (3,
	 * 0) serialises as steps with undo 3 and redo 0.
	 */
	private Integer undosteps = 0;
	private Integer redosteps = 0;

	/**
	 * For jME's serializer, which builds a received command before filling its fields.
	 */
	private UndoRedoStepsCommand() {
		commandName = CommandFactory.CommandNames.undoredosteps;
	}

	public UndoRedoStepsCommand(int undosteps, int redosteps) {
		commandName = CommandFactory.CommandNames.undoredosteps;
		this.undosteps = undosteps;
		this.redosteps = redosteps;
	}

}
