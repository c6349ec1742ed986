package com.quavelin.hyve3d.core.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.core.TransformationOptions;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Commands travel to and from satellites as the JSON of toJSON and come back through
 * CommandFactory.create.
 */
class CommandFactoryTest {

	@Test
	void everyCommandComesBackFromItsJson() throws Exception {
		TransformationOptions txy = new TransformationOptions();
		txy.transformFilter = TransformationOptions.TransformationFilter.TXY;
		Command[] commands = { new UndoRedoCommand(Map.of("steps", "-1", "target", "strokes")),
				new DrawAreaTransformOptionsCommand(txy), new CommandDisconnect(), new CommandHydraState("pair now"),
				new CommandClearSatellite2dCanvas(), new UndoRedoStepsCommand(2, 1),
				new CommandSetStrokeStyle(StrokeInk.StrokeStyle.TriangleStrokeTube),
				new SessionCommand(SessionCommand.SessionCommandCode_JOIN, UUID.randomUUID()),
				new JoinSessionOnHostCommand(UUID.randomUUID(), "localhost", 4711),
				new CommandPairSatelliteWithHydraController("satellite-1", 1) };
		for (Command sent : commands) {
			JSONObject json = new JSONObject(sent.toJSON().toString());
			Command received = CommandFactory.create(json);
			assertEquals(sent.getClass(), received == null ? null : received.getClass(), json.toString());
			assertTrue(sent.toJSON().similar(received.toJSON()), sent.toJSON() + " came back as " + received.toJSON());
		}
		assertEquals(-1, ((UndoRedoCommand) CommandFactory.create(commands[0].toJSON())).getSteps());
		assertEquals(TransformationOptions.TransformationFilter.TXY,
				((DrawAreaTransformOptionsCommand) CommandFactory.create(commands[1].toJSON())).getOptions().transformFilter);
	}

	@Test
	void aNameWithoutACommandClassGivesNoCommand() {
		assertNull(CommandFactory.create(new JSONObject().put("cmd", "setSatelliteName").put("params", new JSONObject())));
		assertNull(CommandFactory.create(new JSONObject().put("cmd", "undoredo")));
	}
}
