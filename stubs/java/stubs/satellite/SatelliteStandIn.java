/*
 * Stand-in for the tablet satellite apps (the iPad app speaking FAB8 over TCP and the Android app
 * speaking jME SpiderMonkey), which are outside programs and not part of this tree. It connects to
 * the satellite servers that SatelliteCenter starts in Nina or HyveClientApplication, sends the
 * session setup message, and then turns each line typed on stdin into a satellite message built
 * from the project's own message and command classes.
 */
package stubs.satellite;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.core.TransformationOptions;
import com.quavelin.hyve3d.core.commands.CommandChangeModeRequest;
import com.quavelin.hyve3d.core.commands.CommandDisconnect;
import com.quavelin.hyve3d.core.commands.CommandSetFrameColor;
import com.quavelin.hyve3d.core.commands.DrawAreaTransformOptionsCommand;
import com.quavelin.hyve3d.core.commands.SetSatelliteSelectionModeCommand;
import com.quavelin.hyve3d.core.commands.SimpleStringCommand;
import com.quavelin.hyve3d.core.commands.UndoRedoCommand;
import com.quavelin.hyve3d.network.messages.CommandMessage;
import com.quavelin.hyve3d.network.messages.FrameRectDefinitionMessage;
import com.quavelin.hyve3d.network.messages.Matrix3fMessage;
import com.quavelin.hyve3d.network.messages.Move2DMessage;
import com.quavelin.hyve3d.network.messages.Move3DMessage;
import com.quavelin.hyve3d.network.messages.PinchPointsMessage;
import com.quavelin.hyve3d.network.messages.Pointing2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;
import com.quavelin.hyve3d.network.messages.TextMessage;
import com.quavelin.hyve3d.network.messages.TouchEventMessage;
import com.quavelin.hyve3d.network.messages.TransformMessage;
import com.quavelin.hyve3d.network.messages.ZoomMessage;
import com.quavelin.hyve3d.scenemanipulation.SelectionModificationMode;
import com.jme3.input.event.TouchEvent;
import com.jme3.network.Message;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Matrix3f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The satellite client. Arguments: {@code -server fab8|spidermonkey -port N [-host H] [-id ID]
 * [-name NAME] [-version V]}; the ports are printed by the program at start ("Start
 * FAB8BasedSatelliteServer at port ..."). Type {@code help} for the input lines.
 */
public class SatelliteStandIn {

	/**
	 * One transport to a satellite server.
	 */
	public interface Link {
		/** Sends the session setup message; the FAB8 link does it when the server greets it. */
		void open() throws Exception;

		void send(Message message) throws Exception;

		/** Sends each part of a stroke, in order. */
		void sendStroke(List<Stroke2DTransmissionPartMessage> parts) throws Exception;

		/** The URL of the last background image (rendered drawing area) the server announced. */
		String lastImageUrl();

		void close();
	}

	static final String HELP = String.join("\n",
			"input lines:",
			"  stroke x,y,p x,y,p ...      a stroke: BEGIN, ADD, END (p: pressure 0..32767)",
			"  complete x,y,p x,y,p ...    the same stroke as one COMPLETE message",
			"  move2d begin|move|end dx dy [fingers]   drawing-area move (Move2D)",
			"  move3d x y z                Move3D (relative, hydra based)",
			"  zoom begin|change|end value zoom around the current frame",
			"  rotate yaw pitch roll       tablet rotation in degrees (Transform)",
			"  pinch begin|ongoing|end x1 y1 x2 y2 cx1 cy1 cx2 cy2   pinch points",
			"  frame width height          frame-rect definition",
			"  point begin|add|end x y     pointing (cursor)",
			"  undo | redo                 undo/redo command",
			"  mode NAME                   changeModeRequest (Drawing, Navigation, DrawingAreaTransformation, Editing, ...)",
			"  options FILTER              drawAreaTransformOptions (RXYZ_TGXYZ, TXY, TZ, ...)",
			"  framecolor r g b a          setFrameColor",
			"  select on|off [ADDSTROKE|REMOVESTROKE]   setSatelliteSelectionMode",
			"  copy | delete | unselect | pull        COPYPASTE, DELETESELECTION, UNSELECTALL, pullDrawAreas",
			"  seltrans begin|end          begin/end SelectionTransformation",
			"  tilt true|false | tiltangle DEG | name NAME   simpleString commands",
			"  string TEXT                 any simpleString command",
			"  disconnect                  disconnect command",
			"  text TEXT                   text message (spidermonkey)",
			"  touch down|move|up x y      touch event (spidermonkey)",
			"  matrix yaw pitch roll       rotation matrix in degrees (spidermonkey)",
			"  png [file]                  fetch the drawing area's rendered PNG over HTTP",
			"  quit");

	/**
	 * The lines whose messages the SpiderMonkey satellite server registers and handles (setup,
	 * stroke parts, Move2D, text, touch and rotation matrix), besides png and quit.
	 */
	static final List<String> SPIDERMONKEY_LINES = Arrays.asList("stroke", "complete", "move2d", "text", "touch",
			"matrix", "png", "quit");

	/**
	 * The help for a link: for SpiderMonkey only the lines that its server handles.
	 */
	static String help(Link link) {
		if (!(link instanceof SpiderMonkeySatelliteLink)) {
			return HELP;
		}
		return HELP.lines().filter(l -> !l.startsWith("  ") || SPIDERMONKEY_LINES.contains(l.trim().split("\\s+")[0]))
				.collect(Collectors.joining("\n"));
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> a = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			a.put(args[i].replaceFirst("^-+", ""), args[i + 1]);
		}
		String server = a.getOrDefault("server", "fab8");
		String host = a.getOrDefault("host", "localhost");
		if (!a.containsKey("port")) {
			System.err.println("usage: -server fab8|spidermonkey -port N [-host H] [-id ID] [-name NAME] [-version V]");
			System.exit(2);
		}
		int port = Integer.parseInt(a.get("port"));
		String id = a.getOrDefault("id", "standin-" + server);
		String name = a.getOrDefault("name", "Stand-in " + server);

		Link link = "spidermonkey".equals(server)
				? new SpiderMonkeySatelliteLink(host, port, id, name, a.getOrDefault("version", "stand-in"))
				: new Fab8SatelliteLink(host, port, id, name, a.get("version"));
		link.open();
		System.out.println("connected to " + server + " satellite server " + host + ":" + port + " as " + id + " (type help)");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.equals("quit")) {
				break;
			}
			try {
				if (!handle(link, line)) {
					System.out.println(help(link));
				}
			} catch (Exception e) {
				System.out.println("could not send '" + line + "': " + e);
			}
		}
		link.close();
		System.exit(0);
	}

	/**
	 * Sends what one input line stands for. Returns false for a line it does not know, or that the
	 * link's server does not handle.
	 */
	public static boolean handle(Link link, String line) throws Exception {
		String[] w = line.split("\\s+");
		if (link instanceof SpiderMonkeySatelliteLink && !SPIDERMONKEY_LINES.contains(w[0])) {
			return false;
		}
		String rest = line.substring(w[0].length()).trim();
		switch (w[0]) {
		case "stroke":
			link.sendStroke(strokeParts(rest));
			return true;
		case "complete": {
			Points p = points(rest);
			link.send(new Stroke2DTransmissionPartMessage(new StrokeId(), p.points, p.pressures,
					Stroke2DTransmissionPartMessage.SubType.COMPLETE));
			return true;
		}
		case "move2d": {
			Move2DMessage.Type type = w.length > 4 ? Move2DMessage.Type.getFromShort(Short.parseShort(w[4]))
					: Move2DMessage.Type.ONE_FINGER;
			link.send(new Move2DMessage(type, new Vector2f(f(w[2]), f(w[3])),
					Move2DMessage.State.valueOf(w[1].toUpperCase())));
			return true;
		}
		case "move3d":
			link.send(new Move3DMessage(Move3DMessage.Type.TYPE_RELATIVE_HYDRA_BASED,
					new Vector3f(f(w[1]), f(w[2]), f(w[3]))));
			return true;
		case "zoom": {
			ZoomMessage.SubType st = ZoomMessage.SubType.valueOf("ZOOM_" + w[1].toUpperCase());
			ZoomMessage z = new ZoomMessage(0, ZoomMessage.Type.ZOOM_1D, st);
			z.setZoomValue(f(w[2]));
			z.setFrameRect(new FrameRect(4f / 3f).mult(2f));
			link.send(z);
			return true;
		}
		case "rotate":
			link.send(new TransformMessage(rotation(w).clone()));
			return true;
		case "pinch": {
			PinchPointsMessage m = new PinchPointsMessage(PinchPointsMessage.Type.FOURPOINTS_AND_PHASE);
			m.setPhase(PinchPointsMessage.Phase.valueOf("INTERACTION_" + w[1].toUpperCase()));
			m.initiatingTouch1Position = new Vector2f(f(w[2]), f(w[3]));
			m.initiatingTouch2Position = new Vector2f(f(w[4]), f(w[5]));
			m.currentTouch1Position = new Vector2f(f(w[6]), f(w[7]));
			m.currentTouch2Position = new Vector2f(f(w[8]), f(w[9]));
			link.send(m);
			return true;
		}
		case "frame": {
			FrameRect r = new FrameRect();
			r.setWidthAndHeight(f(w[1]), f(w[2]));
			link.send(new FrameRectDefinitionMessage(r));
			return true;
		}
		case "point":
			link.send(new Pointing2DTransmissionPartMessage(new Vector2f[] { new Vector2f(f(w[2]), f(w[3])) },
					Pointing2DTransmissionPartMessage.SubType.valueOf(w[1].toUpperCase())));
			return true;
		case "undo":
		case "redo": {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("steps", w[0].equals("undo") ? "-1" : "1");
			params.put("target", "strokes");
			link.send(new CommandMessage(new UndoRedoCommand(params)));
			return true;
		}
		case "mode": {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mode", w[1]);
			link.send(new CommandMessage(new CommandChangeModeRequest(params)));
			return true;
		}
		case "options": {
			TransformationOptions o = new TransformationOptions();
			o.transformFilter = TransformationOptions.TransformationFilter.valueOf(w[1]);
			link.send(new CommandMessage(new DrawAreaTransformOptionsCommand(o)));
			return true;
		}
		case "framecolor":
			link.send(new CommandMessage(new CommandSetFrameColor(new ColorRGBA(f(w[1]), f(w[2]), f(w[3]), f(w[4])))));
			return true;
		case "select":
			link.send(new CommandMessage(new SetSatelliteSelectionModeCommand(null, w[1].equals("on"),
					SelectionModificationMode.valueOf(w.length > 2 ? w[2] : "ADDSTROKE"))));
			return true;
		case "copy":
			return string(link, "COPYPASTE");
		case "delete":
			return string(link, "DELETESELECTION");
		case "unselect":
			return string(link, "UNSELECTALL");
		case "pull":
			return string(link, "pullDrawAreas");
		case "seltrans":
			return string(link, w[1] + " SelectionTransformation");
		case "tilt":
			return string(link, "tilt:" + w[1]);
		case "tiltangle":
			return string(link, "tiltAngleInDegrees:" + w[1]);
		case "name":
			return string(link, "drawingAreaName=" + rest);
		case "string":
			return string(link, rest);
		case "disconnect":
			link.send(new CommandMessage(new CommandDisconnect()));
			return true;
		case "text":
			link.send(new TextMessage(rest));
			return true;
		case "touch":
			link.send(new TouchEventMessage(f(w[2]), f(w[3]), 1024, 768, 1f, TouchEvent.Type.valueOf(w[1].toUpperCase())));
			return true;
		case "matrix":
			link.send(new Matrix3fMessage(Matrix3fMessage.MatrixType.RotationMatrix, rotation(w).toRotationMatrix()));
			return true;
		case "png":
			ImageFetch.fetch(link.lastImageUrl(), w.length > 1 ? w[1] : "drawingarea.png");
			return true;
		default:
			return false;
		}
	}

	private static boolean string(Link link, String s) throws Exception {
		link.send(new CommandMessage(new SimpleStringCommand(s)));
		return true;
	}

	private static Quaternion rotation(String[] w) {
		return new Quaternion().fromAngles(f(w[2]) * FastMath.DEG_TO_RAD, f(w[1]) * FastMath.DEG_TO_RAD,
				f(w[3]) * FastMath.DEG_TO_RAD);
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	static class Points {
		Vector2f[] points;
		short[] pressures;
	}

	/**
	 * Reads "x,y,p" triples; a missing pressure is taken as half of the maximum.
	 */
	static Points points(String text) {
		String[] t = text.trim().split("\\s+");
		Points p = new Points();
		p.points = new Vector2f[t.length];
		p.pressures = new short[t.length];
		for (int i = 0; i < t.length; i++) {
			String[] c = t[i].split(",");
			p.points[i] = new Vector2f(f(c[0]), f(c[1]));
			p.pressures[i] = c.length > 2 ? Short.parseShort(c[2]) : (short) 16000;
		}
		return p;
	}

	/**
	 * A stroke as the tablet sends it while the pen moves: BEGIN with the first point, ADD with the
	 * points in between, END with the last point, all under one new stroke id.
	 */
	public static List<Stroke2DTransmissionPartMessage> strokeParts(String text) {
		Points p = points(text);
		StrokeId sid = new StrokeId();
		int n = p.points.length;
		List<Stroke2DTransmissionPartMessage> parts = new ArrayList<Stroke2DTransmissionPartMessage>();
		parts.add(new Stroke2DTransmissionPartMessage(sid, new Vector2f[] { p.points[0] },
				new short[] { p.pressures[0] }, Stroke2DTransmissionPartMessage.SubType.BEGIN));
		if (n > 2) {
			Vector2f[] mid = new Vector2f[n - 2];
			short[] midp = new short[n - 2];
			System.arraycopy(p.points, 1, mid, 0, n - 2);
			System.arraycopy(p.pressures, 1, midp, 0, n - 2);
			parts.add(new Stroke2DTransmissionPartMessage(sid, mid, midp, Stroke2DTransmissionPartMessage.SubType.ADD));
		}
		parts.add(new Stroke2DTransmissionPartMessage(sid, new Vector2f[] { p.points[n - 1] },
				new short[] { p.pressures[n - 1] }, Stroke2DTransmissionPartMessage.SubType.END));
		return parts;
	}
}
