package com.quavelin.hyve3di;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelin.hyve3di.DualScreenFocusDemo.MonitorUtil;
import com.quavelin.hyve3di.DualScreenFocusDemo.MonitorUtil.MonitorInfo;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrlClientConnectionListener;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrlTCPSocketConnection;
import com.quavelin.hyve3d.network.transport.appCtrl.AppCtrl_MessageTranslator;
import com.quavelin.hyveclient.SimpleAppControl.CommandCode;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandMessage;
import com.jme3.network.AbstractMessage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Hyve3Di's window jobs. The program runs in its own JVM (the embedded render program binds its
 * fixed ports and has no way to stop), driven by {@link Driver}, which presses the control
 * window's buttons and keys and prints what each job left behind.
 */
@Timeout(120)
class DualScreenFocusDemoTest {

	static Map<String, String> results = new HashMap<>();

	@BeforeAll
	@Timeout(110)
	static void runHyve3Di(@TempDir Path home) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
		if (new File("target/desktop-patch").isDirectory())
			cmd.addAll(List.of("--patch-module", "java.desktop=target/desktop-patch"));
		cmd.addAll(List.of("-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), Driver.class.getName()));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;)
				if (line.startsWith("RESULT "))
					results.put(line.split(" ")[1], line.substring(line.indexOf(' ', 7) + 1));
		} finally {
			p.waitFor(10, TimeUnit.SECONDS);
			p.destroyForcibly();
		}
	}

	@Test
	void stepButtonsMoveAndResizeTheRenderWindow() {
		assertEquals("300 200 400 300", results.get("move+100Right"));
		// Growing leftward keeps the right edge in place.
		assertEquals("290 200 410 300", results.get("resize+10Left"));
	}

	@Test
	void titleBarToggleKeepsThePlace() {
		assertEquals("true 290 200 410 300", results.get("toggle"));
	}

	@Test
	void maximizeCoversTheMonitor() {
		assertEquals(results.get("screen"), results.get("maximize"));
	}

	@Test
	void saveLoadAndDeleteTheWindowStateFile() {
		assertTrue(results.get("save").contains("\"width\": " + results.get("screen").split(" ")[2]), results.get("save"));
		assertEquals(results.get("screen"), results.get("load"));
		assertEquals("false", results.get("deleted"));
	}

	@Test
	void ctrlFResetsMShowsTheControlWindowAndOReportsAMissingMonitor() {
		assertEquals("false 200 200 400 300", results.get("ctrlF"));
		assertEquals("true", results.get("M"));
		assertEquals("No display in direction O found!", results.get("O"));
	}

	@Test
	void embeddedRenderProgramSurvivesTheFullscreenOffCommand() {
		assertEquals("200 200 400 300 alive", results.get("protocolFullscreenOff"));
	}

	@Test
	void neighbourMonitorMustLieWhollyBesideThePrimary() {
		MonitorInfo primary = new MonitorInfo(null, new Rectangle(0, 0, 1920, 1080), 1, 1);
		MonitorInfo right = new MonitorInfo(null, new Rectangle(1920, 0, 1280, 1024), 1, 1);
		MonitorInfo left = new MonitorInfo(null, new Rectangle(-1280, 0, 1280, 1024), 1, 1);
		MonitorInfo below = new MonitorInfo(null, new Rectangle(0, 1080, 1920, 1080), 1, 1);
		MonitorInfo overlapping = new MonitorInfo(null, new Rectangle(1000, -500, 1920, 1080), 1, 1);
		MonitorInfo[] infos = { primary, right, left, below, overlapping };
		assertSame(primary, MonitorUtil.findPrimary(infos));
		assertSame(right, MonitorUtil.findRelativeToPrimary(infos, "r", primary));
		assertSame(left, MonitorUtil.findRelativeToPrimary(infos, "L", primary));
		assertSame(below, MonitorUtil.findRelativeToPrimary(infos, "U", primary));
		assertNull(MonitorUtil.findRelativeToPrimary(infos, "O", primary));
	}

	/** Runs Hyve3Di as a user starts it and does each job through the control window. */
	public static class Driver {
		static Frame control, render;

		public static void main(String[] args) {
			try {
				run(args);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				System.exit(0);
			}
		}

		static void run(String[] args) throws Exception {
			Hyve3Di.main(args);
			long end = System.currentTimeMillis() + 60000;
			while ((control == null || render == null || !render.isShowing()) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
				for (Frame f : Frame.getFrames()) {
					if ("Hyve3D Render Window Placement".equals(f.getTitle()))
						control = f;
					if ("Hyve3D Render Window".equals(f.getTitle()))
						render = f;
				}
			}
			Path stateFile = DualScreenFocusDemo.getWindowStateFilePath();
			onEdt(() -> click("Move", "Right", "+100"));
			report("move+100Right", bounds());
			onEdt(() -> click("Resize", "Left", "+10"));
			report("resize+10Left", bounds());
			onEdt(() -> click("Toggle Titlebar Visibility"));
			report("toggle", onEdt(() -> render.isUndecorated()) + " " + bounds());
			onEdt(() -> click("Toggle Titlebar Visibility", "Maximize (current display)"));
			Rectangle s = render.getGraphicsConfiguration().getBounds();
			report("screen", s.x + " " + s.y + " " + s.width + " " + s.height);
			report("maximize", bounds());
			clickAndAnswer("Save", JOptionPane.OK_OPTION);
			report("save", Files.readString(stateFile).replace('\n', ' '));
			onEdt(() -> click("Move", "Right", "-100"));
			onEdt(() -> click("Load"));
			report("load", bounds());
			clickAndAnswer("Delete config file", JOptionPane.YES_OPTION);
			answer(JOptionPane.OK_OPTION);
			report("deleted", String.valueOf(Files.exists(stateFile)));

			onEdt(() -> key(KeyEvent.VK_F, '\u0006', InputEvent.CTRL_DOWN_MASK));
			Thread.sleep(500);
			report("ctrlF", onEdt(() -> render.isUndecorated()) + " " + bounds());
			onEdt(() -> control.dispatchEvent(new WindowEvent(control, WindowEvent.WINDOW_CLOSING)));
			onEdt(() -> key(KeyEvent.VK_M, 'm', 0));
			report("M", String.valueOf(onEdt(() -> control.isVisible())));
			SwingUtilities.invokeLater(() -> key(KeyEvent.VK_O, 'o', 0));
			report("O", answer(JOptionPane.OK_OPTION));

			// Fullscreen off over the control protocol: the frame goes back to its default place,
			// and the program must still be running a moment later.
			onEdt(() -> click("Maximize (current display)"));
			AppCtrlTCPSocketConnection conn = connect();
			conn.send(SimpleCommandMessage.createWith(CommandCode.DisableFullscreen));
			Thread.sleep(3000);
			report("protocolFullscreenOff", bounds() + " alive");
		}

		/**
		 * The control port opens before the render program is ready to greet a client, so this
		 * connects again until the welcome message arrives.
		 */
		static AppCtrlTCPSocketConnection connect() throws Exception {
			for (int i = 0; i < 60; i++) {
				CountDownLatch welcome = new CountDownLatch(1);
				try {
					Socket socket = new Socket("127.0.0.1", 4711);
					AppCtrlTCPSocketConnection conn = new AppCtrlTCPSocketConnection(null, socket, new AppCtrlClientConnectionListener() {
						public void onAbstractMessageReceived(AbstractMessage message, AppCtrlTCPSocketConnection connection) {
							welcome.countDown();
						}
						public void onMessageReceived(SimpleCommandMessage message, AppCtrlTCPSocketConnection connection) {}
						public void onConnectionLost(AppCtrlTCPSocketConnection connection) {}
						public void onConnectionEstablished(AppCtrlTCPSocketConnection connection) {}
					}, new AppCtrl_MessageTranslator());
					Thread reader = new Thread(conn);
					reader.setDaemon(true);
					reader.start();
					if (welcome.await(1, TimeUnit.SECONDS))
						return conn;
					socket.close();
				} catch (java.net.ConnectException e) {
					Thread.sleep(500);
				}
			}
			throw new IllegalStateException("no welcome on port 4711");
		}

		static void report(String key, String value) {
			System.err.println("RESULT " + key + " " + value);
		}

		static String bounds() throws Exception {
			Rectangle r = onEdt(() -> render.getBounds());
			return r.x + " " + r.y + " " + r.width + " " + r.height;
		}

		static void click(String... texts) {
			for (String t : texts)
				find(control, t).doClick();
		}

		static AbstractButton find(Container c, String text) {
			for (Component child : c.getComponents()) {
				if (child instanceof AbstractButton b && text.equals(b.getText()))
					return b;
				if (child instanceof Container cc && find(cc, text) != null)
					return find(cc, text);
			}
			return null;
		}

		static void key(int code, char c, int modifiers) {
			control.dispatchEvent(new KeyEvent(control, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, c));
		}

		static void clickAndAnswer(String button, int answer) throws Exception {
			SwingUtilities.invokeLater(() -> click(button));
			answer(answer);
		}

		/** Waits for the program's dialog, answers it and returns its message. */
		static String answer(int value) throws Exception {
			for (int i = 0; i < 100; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog d && d.isShowing()) {
						JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
						SwingUtilities.invokeAndWait(() -> pane.setValue(value));
						Thread.sleep(300);
						return String.valueOf(pane.getMessage());
					}
			}
			return null;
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

		static void onEdt(Runnable r) throws Exception {
			SwingUtilities.invokeAndWait(r);
		}
	}
}
