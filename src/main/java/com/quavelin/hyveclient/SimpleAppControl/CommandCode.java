/*
 * Numeric codes carried as plain ints in control messages and turned back into constants by
 * valueOfCode. Negative codes cover quitting, licensing, second-screen output and file commands,
 * and 1 to 22 are two-state switches. The 200s hold mask, shift and sphere camera values, the 400s
 * hub sessions and hosting, and 666 and 777 terminal text.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import java.util.HashMap;
import java.util.Map;

public enum CommandCode {
	License(-3),
	SendToSecondScreen(-4),
	Quit(-1),
	Shoot(100),
	ResetNavigation(50), 
	EraseAll(51), 
	ClearSky(52),

	/**
	 * Consecutive codes pair a switch's two states, e.g. EnableFullscreen 5 and DisableFullscreen
	 * 6.
	 */
	Immersive(1),NonImmersive(2),
	HideRingMask(3), ShowRingMask(4),
	EnableFullscreen(5), DisableFullscreen(6),
	EnableHyvePositionSyncronization(7), DisableHyvePositionSyncronization(8),
	EnableOnlyTCP(9), DisbleOnlyTCP(10),
	EnableDisplayFps(11), DisbleDisplayFps(12),
	EnableDisplayStats(13), DisbleDisplayStats(14),
	EnableAutoExportTimer(15), DisbleAutoExportTimer(16),
	EnableSketchLog(17), DisbleSketchLog(18),
	EnableInertiaNavigation(19), DisableInertiaNavigation(20),
	EnableSnapDuringHinge(21), DisableSnapDuringHinge(22), 
	
	Open(-10), Import(-11),Save(-12),
	
	
	ToggleBackground(100),
	RequestFrameRate(111),
	
	RingRadius(201),
	EllipseWidth(202),
	EllipseHeight(203),
	EllipsePosition(204),
	EllipseBlend(205),
	ShiftVertical(206),
	ShiftHorizontal(207),
	EllipseColor(208),
	RingColor(209),
	
	ChangeSpherecamDistance(220), CameraDistance(221), ChangeSpherecamScale(222),
	SphereScale(223), ChangeSpherecamViewPortRadius(224), ViewPortRadius(225),
	SpherecameraFieldOfViewAngleAlongYInDegrees(226),
	LocalSpaceName(400), JoinSession(401), VisualizeSession(402),
	SynchSession(403),
	CloseHost(404), DisconnectFromHubNode(405), ShareSession(406),
	CreateHost(407), AsynchConnectToHubNode(408),

	TerminalStringCommand(666),
	TerminalStringResponse(777);


	/**
	 * Lookup uses this value, not the ordinal, so reordering constants keeps the codes.
	 */
	public final int code;
	/**
	 * Built once from values(). Shoot and ToggleBackground share code 100: here it maps to
	 * ToggleBackground (sent with its background name), and SimpleCommandMessage, the plain
	 * command without an argument, reads 100 as Shoot.
	 */
	private static final Map<Integer, CommandCode> BY_LABEL = new HashMap<Integer, CommandCode>();
	static {
		// HashMap.put keeps the last constant for a repeated code, so declaration order settles
		// duplicates; unknown codes make valueOfCode return null.
		for (CommandCode e: values()) {
			BY_LABEL.put(e.code, e);
		}
	}
	public static CommandCode valueOfCode(int code) {
		return BY_LABEL.get(code);
	}
	
	private CommandCode(int code) {
	    this.code = code;
	}
}
