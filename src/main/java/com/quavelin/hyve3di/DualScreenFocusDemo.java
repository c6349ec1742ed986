/*
 * Sets up two Swing windows on the event dispatch thread: a control window, and a render window
 * that hosts the canvas of the client application. At startup it lists the monitors and checks for
 * a JSON state file holding a monitor ID and a position relative to that monitor. If the file
 * exists, the control window starts hidden and the render window is placed from the file. Buttons
 * and key dispatchers move, resize, redecorate or save the render window. The client application
 * gets a WindowController so it can trigger the same placements. All handlers share the captured
 * secondFrame, infos and primary values.
 */
package com.quavelin.hyve3di;

import com.quavelin.hyveclient.HyveClientApplication;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.json.JSONObject;

/**
 * Steuerfenster zum schrittweisen Verschieben/Skalieren des Render-Fensters
 * und Speicherung pro Display (ID + relative Pos).
 */
public class DualScreenFocusDemo {

	/**
	 * Assigned once inside main's EDT task and then used by the save handler to pass the saved
	 * JSON to the client application.
	 */
	static HyveClientApplication app;

	/**
	 * Callback interface handed to the client application so it can reset the render window, bring
	 * back the control window or move the render window to the monitor right of the primary one,
	 * without holding any Swing references itself.
	 */
	public interface WindowController {
		void resetSecondWindowToDefault();

		void showMainWindow();

		void placeOnSecondscreen();
	}

	/* -------------------------------------------------------
	   Monitor Utility
	   ------------------------------------------------------- */
	public static class MonitorUtil {
		/**
		 * Snapshot of one screen device taken when getMonitors runs; bounds are in virtual-desktop
		 * coordinates, and the scales come from the default transform (for example 2.0 on a HiDPI
		 * display). Only toString reads the scales.
		 */
		public static class MonitorInfo {
			public final GraphicsDevice device;
			public final Rectangle bounds;
			public final double scaleX, scaleY;

			public MonitorInfo(GraphicsDevice d, Rectangle b, double sx, double sy) {
				device = d;
				bounds = b;
				scaleX = sx;
				scaleY = sy;
			}

			@Override
			public String toString() {
				return String.format("%s: pos=(%d,%d) size=%dx%d scale=(%.2f,%.2f)",
						device.getIDstring(), bounds.x, bounds.y, bounds.width, bounds.height, scaleX, scaleY);
			}
		}

		/**
		 * Returns one entry per screen device in the order GraphicsEnvironment reports them, read
		 * from each device's default configuration; later display changes are not reflected in the
		 * array.
		 */
		public static MonitorInfo[] getMonitors() {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] devices = ge.getScreenDevices();
			MonitorInfo[] infos = new MonitorInfo[devices.length];

			for (int i = 0; i < devices.length; i++) {
				GraphicsConfiguration config = devices[i].getDefaultConfiguration();
				Rectangle bounds = config.getBounds();
				AffineTransform tx = config.getDefaultTransform();
				infos[i] = new MonitorInfo(devices[i], bounds, tx.getScaleX(), tx.getScaleY());
			}
			return infos;
		}

		/**
		 * Treats the monitor whose bounds start at the desktop origin (0,0) as primary and
		 * otherwise falls back to the first entry, so the array must not be empty; main checks
		 * this before calling.
		 */
		public static MonitorInfo findPrimary(MonitorInfo[] infos) {
			for (MonitorInfo m : infos)
				if (m.bounds.x == 0 && m.bounds.y == 0)
					return m;
			return infos[0];
		}

		/**
		 * Matches by the device ID string, which is also what the save handler stores; returns
		 * null when no device has that ID, and callers then fall back to the primary monitor.
		 */
		public static MonitorInfo findById(MonitorInfo[] infos, String id) {
			for (MonitorInfo m : infos)
				if (m.device.getIDstring().equals(id))
					return m;
			return null;
		}

		/**
		 * Picks a monitor lying fully beyond one edge of the primary: "R" needs its left edge at
		 * or past the primary's right edge, "L" its right edge at or before the primary's left
		 * edge, "U" its top at or below the primary's bottom, and "O" its bottom at or above the
		 * primary's top. The loops keep the last match in array order, not the nearest one. Any
		 * other direction string leaves best null.
		 */
		public static MonitorInfo findRelativeToPrimary(MonitorInfo[] infos, String direction, MonitorInfo primary) {
			MonitorInfo best = null;
			switch (direction.toUpperCase()) {
				case "R" -> {
					int rightEdge = primary.bounds.x + primary.bounds.width;
					for (MonitorInfo m : infos) {
						if (m.bounds.x >= rightEdge && m != primary)
							best = m;
					}
				}
				case "L" -> {
					int leftEdge = primary.bounds.x;
					for (MonitorInfo m : infos) {
						if (m.bounds.x + m.bounds.width <= leftEdge && m != primary)
							best = m;
					}
				}
				case "U" -> {
					int bottom = primary.bounds.y + primary.bounds.height;
					for (MonitorInfo m : infos) {
						if (m.bounds.y >= bottom && m != primary)
							best = m;
					}
				}
				case "O" -> {
					int top = primary.bounds.y;
					for (MonitorInfo m : infos) {
						if (m.bounds.y + m.bounds.height <= top && m != primary)
							best = m;
					}
				}
			}
			return best;
		}
	}

	/* -------------------------------------------------------
	   WINDOW-STATE-FILE PATH (macOS Application Support)
	   ------------------------------------------------------- */
	static Path getWindowStateFilePath() {
		// Resolves the per-user Application Support folder and creates it if needed, so that later
		// reads and writes of window_state.json have a parent directory.
		String appName = "Hyve3D";
		String userHome = System.getProperty("user.home");
		Path dir;

		String bundleId = System.getenv("APP_SANDBOX_CONTAINER_ID");

		// When the sandbox container variable is set, the path goes through the container's
		// Data/Library tree instead of the home Library.
		if (bundleId != null && !bundleId.isEmpty()) {
			dir = Paths.get(userHome, "Library", "Containers", bundleId,
					"Data", "Library", "Application Support", appName);
		} else {
			dir = Paths.get(userHome, "Library", "Application Support", appName);
		}

		try {
			// A failure here is only logged; the path is still returned, so the later Files calls
			// on it report their own errors.
			Files.createDirectories(dir);
		} catch (IOException e) {
			System.err.println("\u26a0\ufe0f Konnte Verzeichnis nicht erstellen: " + dir);
		}

		return dir.resolve("window_state.json");
	}

	/* -------------------------------------------------------
	   MAIN
	   ------------------------------------------------------- */
	public static void main(String[] args) {
		// Everything below runs as one task on the event dispatch thread, so the Swing objects it
		// creates and the lambdas that capture them are all touched from that thread.
		SwingUtilities.invokeLater(() -> {

			MonitorUtil.MonitorInfo[] infos = MonitorUtil.getMonitors();
			if (infos.length == 0) {
				JOptionPane.showMessageDialog(null, "No monitors detected!");
				return;
			}

			MonitorUtil.MonitorInfo primary = MonitorUtil.findPrimary(infos);
			Path stateFile = getWindowStateFilePath();
			System.out.println("\ud83d\uddc2\ufe0f Window state file path: " + stateFile.toAbsolutePath());

			/* ----------- GUI ----------- */
			JFrame mainFrame = new JFrame("Hyve3D Render Window Placement");
			mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			mainFrame.setSize(850, 650);
			// Both default positions are offsets from the primary monitor's origin, so on a
			// primary at (0,0) the control window opens at (100,100) and the render window at
			// (200,200).
			mainFrame.setLocation(primary.bounds.x + 100, primary.bounds.y + 100);

			JTextArea infoArea = new JTextArea();
			infoArea.setEditable(false);
			infoArea.setFont(new Font("Monospaced", Font.PLAIN, 14));
			mainFrame.add(new JScrollPane(infoArea), BorderLayout.CENTER);

			JLabel hint = new JLabel(
					"<html><b>Controls:</b> R/L/O/U \u2192 Fullscreen on other display <br>" +
							"Use buttons below to move rendering window, resize, save, etc.</html>",
					SwingConstants.CENTER);
			mainFrame.add(hint, BorderLayout.NORTH);

			/* -------- JME Window -------- */
			JFrame secondFrame = new JFrame("Hyve3D Render Window");
			secondFrame.setSize(400, 300);
			secondFrame.setLocation(primary.bounds.x + 200, primary.bounds.y + 200);
			secondFrame.getContentPane().setBackground(Color.BLACK);

			// The application supplies the rendering canvas; it is sized to the frame's default
			// 400x300 and fills the center of the render window.
			app = HyveClientApplication.createHyveClientApplication();
			Canvas jmeCanvas = app.getCanvas();
			jmeCanvas.setSize(400, 300);
			secondFrame.add(jmeCanvas, BorderLayout.CENTER);

			// Determine whether config file exists and hide main window accordingly
			boolean hideMain = Files.exists(stateFile);
			mainFrame.setVisible(!hideMain);

			// Load state if present and position second frame accordingly
			if (hideMain) {
				try {
					String json = Files.readString(stateFile);
					JSONObject obj = new JSONObject(json);

					String monId = obj.optString("monitorId", "");
					int x = obj.getInt("x");
					int y = obj.getInt("y");
					int w = obj.getInt("width");
					int h = obj.getInt("height");
					boolean undec = obj.getBoolean("undecorated");

					// An unknown or empty monitorId (optString returns "" when the key is absent)
					// falls back to the primary monitor.
					MonitorUtil.MonitorInfo targetMon = MonitorUtil.findById(infos, monId);
					if (targetMon == null)
						targetMon = primary;

					// The saved x/y are offsets from the monitor's origin. Example: a monitor at
					// (1920,0) sized 1920x1080 with saved x=100, y=50, w=800, h=600 gives
					// (2020,50). If the rectangle does not fit inside the monitor, it is centered
					// instead: w=2000 gives x = 1920 + (1920-2000)/2 = 1880.
					Rectangle bounds = new Rectangle(targetMon.bounds.x + x, targetMon.bounds.y + y, w, h);
					if (!targetMon.bounds.contains(bounds)) {
						bounds.setLocation(targetMon.bounds.x + (targetMon.bounds.width - w) / 2,
								targetMon.bounds.y + (targetMon.bounds.height - h) / 2);
					}

					// setUndecorated is only allowed while the frame is not displayable, so
					// dispose comes first; the same dispose, change and reshow sequence appears
					// wherever decoration changes.
					secondFrame.dispose();
					secondFrame.setUndecorated(undec);
					secondFrame.setBounds(bounds);

				} catch (Exception ex) {
					// On a missing key or bad JSON, the render window keeps its default 400x300
					// bounds and is still shown below.
					System.err.println("Error loading window data: " + ex.getMessage());
				}
			}

			// Ensure second frame is visible
			secondFrame.setVisible(true);

			/* --------------------------------------------------------------------
			   Update info
			   -------------------------------------------------------------------- */
			Runnable updateInfo = () -> {
				Rectangle r = secondFrame.getBounds();
				GraphicsDevice dev = secondFrame.getGraphicsConfiguration().getDevice();
				infoArea.setText(
						String.format(
								"Second window:\n" +
										"  Monitor: %s\n" +
										"  Position: (%d, %d)\n" +
										"  Size: %dx%d\n" +
										"  Titlebar hidden: %s\n",
								dev.getIDstring(), r.x, r.y, r.width, r.height, secondFrame.isUndecorated()));
			};
			// Keeps the text area in step with moves and resizes made by the user dragging the
			// frame, not only with changes made by the buttons.
			secondFrame.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent e) {
					updateInfo.run();
				}

				@Override
				public void componentResized(ComponentEvent e) {
					updateInfo.run();
				}
			});

			// Rebuilds the default placement: decorated, 400x300, at (200,200) from the primary
			// origin. The Swing work is queued with invokeLater so that a caller on another
			// thread, such as the client application through WindowController, still changes the
			// frame on the EDT.
			Runnable resetSecondWindow = () -> {
				Rectangle startBounds = new Rectangle(
						primary.bounds.x + 200,
						primary.bounds.y + 200,
						400, 300);
				SwingUtilities.invokeLater(() -> {
					secondFrame.dispose();
					secondFrame.setUndecorated(false);
					secondFrame.setBounds(startBounds);
					secondFrame.setVisible(true);
					secondFrame.toFront();
					if (updateInfo != null)
						updateInfo.run();
				});
			};

			// Always targets the monitor to the right of the primary one; when none exists, the
			// dialog is shown and nothing is queued. Otherwise the frame becomes undecorated and
			// is stretched to that monitor's full bounds.
			Runnable placeOnSecondWindow = () -> {
				MonitorUtil.MonitorInfo target = MonitorUtil.findRelativeToPrimary(infos, "R", primary);
				if (target == null) {
					JOptionPane.showMessageDialog(mainFrame, "No monitor in direction right to primary found!");
					return;
				}
				SwingUtilities.invokeLater(() -> {
					secondFrame.dispose();
					secondFrame.setUndecorated(true);
					secondFrame.setBounds(target.bounds);
					secondFrame.setVisible(true);
					secondFrame.toFront();
					if (updateInfo != null)
						updateInfo.run();
				});
			};

			/* ------------------------------------------------------------------
				   Hyve3D - Application Setup
				   ------------------------------------------------------------------ */
			app.setRenderWindowPositionController(new WindowController() {
				@Override
				public void resetSecondWindowToDefault() {
					resetSecondWindow.run();
				}

				@Override
				public void showMainWindow() {
					SwingUtilities.invokeLater(() -> {
						mainFrame.setVisible(true);
						mainFrame.toFront();
					});
				}

				@Override
				public void placeOnSecondscreen() {
					placeOnSecondWindow.run();
				}
			});

			/* -----------------------------------------------------------
			   Hotkey: STRG+F \u2192 Reset second window only
			   ----------------------------------------------------------- */
			KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.addKeyEventDispatcher(e -> {
						// Only key presses are handled; returning false passes the event on
						// unchanged.
						if (e.getID() != KeyEvent.KEY_PRESSED)
							return false;
						char c = Character.toUpperCase(e.getKeyChar());

						// The menu shortcut mask is Command on macOS and Ctrl on other platforms,
						// so this hotkey follows the platform convention.
						if ((e.getModifiersEx()
								& Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) != 0) {

							if (e.getKeyCode() == KeyEvent.VK_F) {
								resetSecondWindow.run();
								return true;
							}
						}
						return false;
					});

			/* -----------------------------------------------------------
				   Steuerpanel unten
				   ----------------------------------------------------------- */
			JPanel controlPanel = new JPanel(new GridLayout(6, 1, 10, 10));

			// --- Richtung ---
			JPanel dirPanel = new JPanel();
			dirPanel.setBorder(BorderFactory.createTitledBorder("Direction"));
			ButtonGroup dirGroup = new ButtonGroup();
			JRadioButton up = new JRadioButton("Up");
			JRadioButton down = new JRadioButton("Down");
			JRadioButton left = new JRadioButton("Left");
			JRadioButton right = new JRadioButton("Right", true);
			dirGroup.add(up);
			dirGroup.add(down);
			dirGroup.add(left);
			dirGroup.add(right);
			dirPanel.add(up);
			dirPanel.add(down);
			dirPanel.add(left);
			dirPanel.add(right);

			// --- Modus ---
			JPanel modePanel = new JPanel();
			modePanel.setBorder(BorderFactory.createTitledBorder("Mode"));
			ButtonGroup modeGroup = new ButtonGroup();
			JRadioButton moveMode = new JRadioButton("Move", true);
			JRadioButton sizeMode = new JRadioButton("Resize");
			modeGroup.add(moveMode);
			modeGroup.add(sizeMode);
			modePanel.add(moveMode);
			modePanel.add(sizeMode);

			// --- Step Size ---
			JPanel stepPanel = new JPanel();
			stepPanel.setBorder(BorderFactory.createTitledBorder("Step Size"));
			// Each step size gets a minus/plus button pair sharing one listener, which recovers
			// the signed delta from the button text: "-10" has both signs stripped to 10, then
			// becomes -10 because the text starts with "-".
			int[] steps = { 100, 10, 1 };
			for (int step : steps) {
				JButton plus = new JButton("+" + step);
				JButton minus = new JButton("-" + step);
				stepPanel.add(minus);
				stepPanel.add(plus);
				ActionListener mod = e -> {
					int delta = Integer.parseInt(((JButton) e.getSource()).getText().replace("+", "").replace("-", ""));
					if (((JButton) e.getSource()).getText().startsWith("-"))
						delta = -delta;
					Rectangle r = secondFrame.getBounds();
					// Up maps to "O" and Down to "U", the same codes findRelativeToPrimary uses;
					// the final else covers Down.
					String dir = right.isSelected() ? "R" : left.isSelected() ? "L" : up.isSelected() ? "O" : "U";
					if (moveMode.isSelected()) {
						switch (dir) {
							case "R" -> r.x += delta;
							case "L" -> r.x -= delta;
							case "O" -> r.y -= delta;
							case "U" -> r.y += delta;
						}
					} else {
						// For "L" and "O", resizing grows toward the left or top by shifting the
						// origin against the size change. Example: x=200, width=400 with delta +10
						// gives width 410, x 190, so the right edge stays at 600.
						switch (dir) {
							case "R" -> r.width += delta;
							case "L" -> {
								r.width += delta;
								r.x -= delta;
							}
							case "O" -> {
								r.height += delta;
								r.y -= delta;
							}
							case "U" -> r.height += delta;
						}
					}
					// A minimum of 50 pixels per side stops a negative delta from shrinking the
					// frame to nothing or a negative size.
					if (r.width < 50)
						r.width = 50;
					if (r.height < 50)
						r.height = 50;
					secondFrame.setBounds(r);
					updateInfo.run();
				};
				plus.addActionListener(mod);
				minus.addActionListener(mod);
			}

			// --- Live-Info ---
			JLabel liveLabel = new JLabel("Position: - | Size: -", SwingConstants.CENTER);
			liveLabel.setFont(new Font("Monospaced", Font.BOLD, 13));
			// A Swing Timer fires on the EDT every 500 ms and polls the frame, so the label
			// updates even for changes that go through none of the handlers here.
			javax.swing.Timer liveUpdate = new javax.swing.Timer(500, e -> {
				Rectangle r = secondFrame.getBounds();
				GraphicsDevice dev = secondFrame.getGraphicsConfiguration().getDevice();
				liveLabel.setText(
						String.format("Display: %s | Pos: (%d,%d) | Size: %dx%d | Titlebar: %s",
								dev.getIDstring(), r.x, r.y, r.width, r.height,
								secondFrame.isUndecorated() ? "hidden" : "visible"));
			});
			liveUpdate.start();

			// --- Buttons ---
			JPanel actionPanel = new JPanel();
			actionPanel.setBorder(BorderFactory.createTitledBorder("Actions"));
			JButton toggleDecor = new JButton("Toggle Titlebar Visibility");
			JButton saveBtn = new JButton("Save");
			JButton loadBtn = new JButton("Load");
			JButton maximizeBtn = new JButton("Maximize (current display)");

			// Bounds are captured before dispose and reapplied afterward, so flipping the title
			// bar keeps the window where it was.
			toggleDecor.addActionListener(e -> {
				Rectangle r = secondFrame.getBounds();
				boolean newState = !secondFrame.isUndecorated();
				secondFrame.dispose();
				secondFrame.setUndecorated(newState);
				secondFrame.setBounds(r);
				secondFrame.setVisible(true);
				updateInfo.run();
			});

			// Save (Display-bezogen)
			saveBtn.addActionListener(e -> {
				try {
					Rectangle r = secondFrame.getBounds();
					GraphicsDevice dev = secondFrame.getGraphicsConfiguration().getDevice();
					MonitorUtil.MonitorInfo mi = MonitorUtil.findById(infos, dev.getIDstring());
					JSONObject obj = new JSONObject();
					obj.put("monitorId", dev.getIDstring());
					obj.put("x", r.x - mi.bounds.x);
					obj.put("y", r.y - mi.bounds.y);
					obj.put("width", r.width);
					obj.put("height", r.height);
					obj.put("undecorated", secondFrame.isUndecorated());
					String json = obj.toString(2);

					// The JSON goes to the client application before it is written to disk; if
					// that call throws, the file is left unchanged.
					app.sendWindowStateToUI(json);
					Files.writeString(stateFile, json);
					JOptionPane.showMessageDialog(mainFrame,
							"Window state saved to file:\n" + stateFile.toAbsolutePath());
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(mainFrame, "Error saving: " + ex.getMessage());
				}
			});

			// Load
			loadBtn.addActionListener(e -> {
				if (!Files.exists(stateFile)) {
					JOptionPane.showMessageDialog(mainFrame, "No saved file found.");
					return;
				}
				try {
					String json = Files.readString(stateFile);
					JSONObject obj = new JSONObject(json);
					String monId = obj.optString("monitorId", "");
					int x = obj.getInt("x");
					int y = obj.getInt("y");
					int w = obj.getInt("width");
					int h = obj.getInt("height");
					boolean undec = obj.getBoolean("undecorated");
					MonitorUtil.MonitorInfo targetMon = MonitorUtil.findById(infos, monId);
					if (targetMon == null)
						targetMon = primary;
					Rectangle bounds = new Rectangle(targetMon.bounds.x + x, targetMon.bounds.y + y, w, h);
					if (!targetMon.bounds.contains(bounds)) {
						bounds.setLocation(targetMon.bounds.x + (targetMon.bounds.width - w) / 2,
								targetMon.bounds.y + (targetMon.bounds.height - h) / 2);
					}
					secondFrame.dispose();
					secondFrame.setUndecorated(undec);
					secondFrame.setBounds(bounds);
					secondFrame.setVisible(true);
					updateInfo.run();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(mainFrame, "Error loading: " + ex.getMessage());
				}
			});

			// Maximize
			maximizeBtn.addActionListener(e -> {
				GraphicsDevice dev = secondFrame.getGraphicsConfiguration().getDevice();
				MonitorUtil.MonitorInfo mon = MonitorUtil.findById(infos, dev.getIDstring());
				if (mon == null)
					mon = primary;
				Rectangle r = mon.bounds;
				secondFrame.setBounds(r);
				updateInfo.run();
			});

			JButton deleteConfigBtn = new JButton("Delete config file");
			// After deletion, the next start finds no state file, so the control window is shown
			// and the render window keeps its default placement.
			deleteConfigBtn.addActionListener(e -> {
				if (!Files.exists(stateFile)) {
					JOptionPane.showMessageDialog(mainFrame, "No config file to delete.");
					return;
				}

				int confirm = JOptionPane.showConfirmDialog(
						mainFrame,
						"Delete configuration file?\n" + stateFile.toAbsolutePath(),
						"Confirm Delete",
						JOptionPane.YES_NO_OPTION);

				if (confirm == JOptionPane.YES_OPTION) {
					try {
						Files.delete(stateFile);
						JOptionPane.showMessageDialog(
								mainFrame,
								"Configuration deleted:\n" + stateFile.toAbsolutePath());
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(
								mainFrame,
								"Error deleting file: " + ex.getMessage(),
								"Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			});

			actionPanel.add(toggleDecor);
			actionPanel.add(maximizeBtn);
			actionPanel.add(saveBtn);
			actionPanel.add(loadBtn);
			actionPanel.add(deleteConfigBtn);

			controlPanel.add(dirPanel);
			controlPanel.add(modePanel);
			controlPanel.add(stepPanel);
			controlPanel.add(actionPanel);
			controlPanel.add(liveLabel);

			mainFrame.add(controlPanel, BorderLayout.SOUTH);

			// Fills the text area once, because no component event has fired yet for the initial
			// bounds.
			updateInfo.run();
			mainFrame.setVisible(!hideMain);

			// Replaces the EXIT_ON_CLOSE set above: closing the control window hides it, and the
			// M key brings it back. Once neither window is visible, the process exits.
			mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			mainFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					// Hauptfenster nur verstecken
					mainFrame.setVisible(false);
					// The process only exits when closing this window leaves neither window
					// visible.
					if (!secondFrame.isVisible())
						System.exit(0);
				}
			});
			// A JFrame's default close operation hides it, so closing the render window while the
			// control window is visible leaves the process running.
			secondFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					if (!mainFrame.isVisible())
						System.exit(0);
				}
			});

			MonitorUtil.MonitorInfo finalPrimary = primary;
			// These keys act on key presses from either window; M and R/L/O/U are checked without
			// looking at modifiers, so they also fire with Shift or the shortcut key held.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
				if (e.getID() != KeyEvent.KEY_PRESSED)
					return false;
				char c = Character.toUpperCase(e.getKeyChar());

				// Strg+F \u2192 Resets secondWindow to its default bounds on the primary screen
				if ((e.getModifiersEx() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) != 0) {
					// Sets the same default bounds as resetSecondWindow, but runs directly on the
					// EDT instead of queuing the work.
					if (c == 'F') { // Strg+F
						Rectangle startBounds = new Rectangle(
								finalPrimary.bounds.x + 200,
								finalPrimary.bounds.y + 200,
								400, 300);

						secondFrame.dispose();
						secondFrame.setUndecorated(false);
						secondFrame.setBounds(startBounds);
						secondFrame.setVisible(true);
						secondFrame.toFront();
						updateInfo.run();
						return true;
					}
				}

				// M \u2192 Main window visible again
				if (c == 'M') {
					mainFrame.setVisible(true);
					mainFrame.toFront();
					return true;
				}

				// R/L/O/U \u2192 secondWindow fullscreen on the display in that direction from primary
				if (c == 'R' || c == 'L' || c == 'O' || c == 'U') {
					// The typed letter doubles as the direction code, so Up is O and Down is U, as
					// in the radio buttons.
					MonitorUtil.MonitorInfo target = MonitorUtil.findRelativeToPrimary(infos, String.valueOf(c),
							finalPrimary);
					if (target == null) {
						JOptionPane.showMessageDialog(mainFrame,
								"No display in direction " + c + " found!");
						// Returning true consumes the key even when no monitor lies in that
						// direction, so the letter never reaches the focused component.
						return true;
					}

					// This is borderless window placement over the target monitor's bounds, not
					// exclusive full-screen mode.
					secondFrame.dispose();
					secondFrame.setUndecorated(true);
					secondFrame.setBounds(target.bounds);
					secondFrame.setVisible(true);
					updateInfo.run();
					return true;
				}
				return false;
			});
		});
	}
}
