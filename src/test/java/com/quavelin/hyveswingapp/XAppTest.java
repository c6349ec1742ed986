package com.quavelin.hyveswingapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelin.hyve3d.data.domainobjects.DrawingArea;
import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** XApp started with its options, and the window jobs that need no second program. */
@Timeout(60)
class XAppTest {

	static final UUID SESSION = UUID.randomUUID();
	static final UUID HUBNODE = UUID.randomUUID();
	static XUIWindow window;

	@BeforeAll
	@Timeout(30)
	static void startXApp() throws Exception {
		PrintStream err = System.err;
		XApp.main(new String[] { "-appId", "XAppTest", "-localSessionUUID", SESSION.toString(), "-hubNodeUUID",
				HUBNODE.toString(), "-hyveName", "my", "hyve", "-hostport", "none", "-connectto", "41234" });
		System.setErr(err);
		while (window == null || onEdt(() -> all(window.getCanvas(), SwingSpaceVisualization.class)).isEmpty()) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f instanceof XUIWindow w && f.isShowing() && "XAppTest".equals(f.getTitle()))
					window = w;
		}
	}

	@AfterAll
	static void closeWindow() throws Exception {
		SwingUtilities.invokeAndWait(() -> window.dispose());
	}

	@Test
	void optionsReachTheWindowAndADefaultReplacesABadPort() throws Exception {
		assertEquals(SESSION.toString(), onEdt(() -> window.getSessionLabel().getText()));
		assertEquals(List.of("40000", "localhost", "41234"), onEdt(() -> all(window, JTextField.class).stream().map(JTextField::getText).toList()));
		assertTrue(onEdt(() -> window.getInterConnectivityTextField().getText()).contains(HUBNODE.toString()));
		// The words after -hyveName are joined without a space.
		assertTrue(onEdt(() -> all(window.getCanvas(), JTextPane.class).stream().anyMatch(t -> t.getText().endsWith("\nmyhyve"))));
	}

	@Test
	void sessionVisualizerListsAndShowsTheSessionsSpace() throws Exception {
		assertEquals(1, onEdt(() -> entities(Space.class).size()));
		assertEquals(1, onEdt(() -> all(window.getCanvas(), SwingSpaceVisualization.class).size()));
	}

	@Test
	void drawingOnTheCanvasMakesAStroke() throws Exception {
		Canvas canvas = window.getCanvas();
		SwingUtilities.invokeAndWait(() -> {
			mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 200);
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, 130, 250);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, 130, 250);
		});
		List<Stroke> strokes = onEdt(() -> entities(Stroke.class));
		assertEquals(1, strokes.size());
		// Mouse pixels are scaled by 0.1.
		assertEquals(List.of(new Vector2f(10, 20), new Vector2f(13, 25)),
				strokes.get(0).getAllPoints().stream().map(p -> p.getPoint()).toList());
	}

	@Test
	void newDrawingAreaFollowsItsPanelAndSlider() throws Exception {
		SwingUtilities.invokeAndWait(() -> all(window, JButton.class).stream()
				.filter(b -> b.getText().equals("New DrawingArea")).findFirst().get().doClick());
		DrawingArea da = onEdt(() -> entities(DrawingArea.class).get(0));
		SwingDrawingAreaVisualization panel;
		while ((panel = onEdt(() -> all(window.getCanvas(), SwingDrawingAreaVisualization.class)).stream().findFirst().orElse(null)) == null)
			Thread.sleep(50);
		SwingDrawingAreaVisualization p = panel;
		assertEquals(1, onEdt(() -> all(p, SwingRotationValueVisualizer.class).size()), "the panel shows the rotation");
		java.awt.Point at = onEdt(() -> p.getLocation());
		SwingUtilities.invokeAndWait(() -> {
			mouse(p, MouseEvent.MOUSE_PRESSED, 5, 5);
			mouse(p, MouseEvent.MOUSE_DRAGGED, 15, 30);
			all(p, JSlider.class).get(0).setValue(100);
		});
		// Pixels and slider steps are 0.4 world units.
		assertEquals(new Vector3f((at.x + 10) * 0.4f, 40f, (at.y + 25) * 0.4f), da.getTransformation().getPosition());
		assertEquals(new java.awt.Point(at.x + 10, at.y + 25), onEdt(() -> p.getLocation()));
	}

	static void mouse(Component c, int id, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static <T> List<T> entities(Class<T> type) {
		List<T> found = new ArrayList<>();
		HyveDataTableModel m = window.getTableModel();
		for (int row = 0; row < m.getRowCount(); row++)
			if (type.isInstance(m.getValueAt(row, 1)))
				found.add(type.cast(m.getValueAt(row, 1)));
		return found;
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container cc)
				found.addAll(all(cc, type));
		}
		return found;
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}
}
