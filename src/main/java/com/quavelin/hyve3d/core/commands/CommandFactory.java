/*
 * Rebuilds a Command from received JSON: it reads "cmd" as a CommandNames constant, reads "params"
 * as a map, then dispatches to the matching class. It returns null when "cmd" is absent, when
 * params cannot be read or when a name has no branch. Cmd text that is not a constant throws
 * instead. Several branches read fields directly and throw on missing or mistyped values.
 */
package com.quavelin.hyve3d.core.commands;

import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.utils.JsonHelper;

import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandFactory {

	private static final Logger	logger	= Logger.getLogger(CommandFactory.class.getSimpleName());

	public static Command create(JSONObject cmdJsonObject) {
		Map<String, Object> params;
		String cmdString="";
		try {
			cmdString= cmdJsonObject.getString("cmd");
		} catch (JSONException e) {
			return null;
		}
		
		// valueOf throws an uncaught IllegalArgumentException for text that is not a constant, so
		// callers get an exception rather than null.
		CommandNames commandName=CommandNames.valueOf(cmdString);

		try {
			params = JsonHelper.getMap(cmdJsonObject, "params");
		} catch (JSONException e) {
			logger.severe("Parameter for Command " + cmdString);
			return null;
		}
		Command cmd = null;
		switch (commandName) {
		case changeMode:
			cmd = new CommandChangeMode(params);
			break;
		case changeModeRequest:
			cmd = new CommandChangeModeRequest(params);
			break;
		case drawAreaTransformOptions:
			cmd=new DrawAreaTransformOptionsCommand(params);
			break;
		case disconnect:
			cmd=new CommandDisconnect(params);
			break;
		case undoredo:
			cmd=new UndoRedoCommand(params);
			break;
		case strokeModification:
			cmd=new StrokeModificationCommand(params);
			break;
		case simpleString:
			cmd=new SimpleStringCommand(params);
			break;
		case moveDrawingAreaToBookMark:
			cmd=new CommandMoveDrawingAreaOfSatelliteToBookmark(params);
			break;
		case setBackgroundImage:
			cmd=new CommandSetBackgroundImage(params);
			break;
		case setSatelliteSelectionMode:
			cmd=new SetSatelliteSelectionModeCommand(params);
			break;
		case setFrameColor:
			cmd=new CommandSetFrameColor(params);
			break;
		case hydraState:
			// Only a Boolean true counts as paired; a missing value or the string "true" yields
			// false.
			cmd=new CommandHydraState(Boolean.TRUE.equals(params.get("paired")), (String) params.get("message"));
			break;
		case clearDrawingArea:
			cmd=new CommandClearSatellite2dCanvas();
			break;
		case undoredosteps:
			JSONObject steps=(JSONObject) params.get("steps");
			// The nested "steps" must be a JSONObject, and a missing one throws
			// NullPointerException; a missing undo or redo count reads as 0 through optInt.
			cmd=new UndoRedoStepsCommand(steps.optInt("undo"), steps.optInt("redo"));
			break;
		case setStrokeStyle:
			// A missing "StrokeStyle" throws NullPointerException and an unknown name throws
			// IllegalArgumentException.
			cmd=new CommandSetStrokeStyle(StrokeInk.StrokeStyle.valueOf((String) params.get("StrokeStyle")));
			break;
		case session:
			// With "code" present, code must be a decimal string and "sessionid" a UUID string;
			// without it the no-argument SessionCommand is built.
			cmd=params.containsKey("code") ? new SessionCommand(Integer.parseInt((String) params.get("code")), UUID.fromString((String) params.get("sessionid"))) : new SessionCommand();
			break;
		case joinSessionOnHost:
			// "port" must already be an Integer or the cast throws, and a missing "sessionid"
			// makes UUID.fromString throw.
			cmd=new JoinSessionOnHostCommand(UUID.fromString((String) params.get("sessionid")), (String) params.get("host"), (Integer) params.get("port"));
			break;
		case pairSatelliteWithHydraController:
			cmd=new CommandPairSatelliteWithHydraController(params);
			break;
		// Reached by enum names that have no command class, such as setSatelliteName.
		default:
			logger.severe("can't create Command. Unkown Name: " + cmdString);
			return null;
		}
		return cmd;
	}

	/**
	 * These constant names are the wire text: toJSON writes them and create parses them, so
	 * renaming one changes the protocol on both sides.
	 */
	public static enum CommandNames {
		changeModeRequest, changeMode, hydraState, clearDrawingArea, drawAreaTransformOptions, disconnect, undoredo,undoredosteps,strokeModification,simpleString,moveDrawingAreaToBookMark,setStrokeStyle,session,joinSessionOnHost,setBackgroundImage,pairSatelliteWithHydraController, setSatelliteSelectionMode,setFrameColor,setSatelliteName
	}



}
