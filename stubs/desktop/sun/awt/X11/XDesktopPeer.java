/*
 * Stand-in for the macOS application menu of java.awt.Desktop, for running these macOS programs
 * (Nina, HyveClientControlUI) on Linux.
 *
 * It replaces the JDK 17 Linux desktop peer sun.awt.X11.XDesktopPeer, which supports none of the
 * application actions (about, preferences and quit handlers, quit strategy, default menu bar) and
 * makes java.awt.Desktop throw UnsupportedOperationException for them. Load the compiled class with
 *     java --patch-module java.desktop=<dir holding sun/awt/X11/XDesktopPeer.class> ...
 * XToolkit calls the static isDesktopSupported() and the no-argument constructor; nothing else in
 * the JDK refers to this class.
 *
 * What the macOS peer does, this one does in plain Swing: the JMenuBar given to setDefaultMenuBar
 * is shown in an undecorated frame along the top of the screen, behind an application menu (About,
 * Preferences, Quit) that calls the stored handlers as the macOS menu bar does. Open, mail and
 * browse go to xdg-open when it is on the PATH; edit and print stay unsupported, as in the JDK.
 */
package sun.awt.X11;

import java.awt.BorderLayout;
import java.awt.Desktop.Action;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.desktop.QuitStrategy;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.peer.DesktopPeer;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import sun.util.logging.PlatformLogger;

public class XDesktopPeer implements DesktopPeer {

	private static final PlatformLogger log = PlatformLogger.getLogger("sun.awt.X11.XDesktopPeer");

	/** The application actions of the macOS peer that these programs use. */
	private static final Set<Action> APPLICATION_ACTIONS = EnumSet.of(Action.APP_ABOUT,
			Action.APP_PREFERENCES, Action.APP_QUIT_HANDLER, Action.APP_QUIT_STRATEGY,
			Action.APP_MENU_BAR, Action.APP_OPEN_FILE);

	/** The actions the JDK's Linux peer supports; here they are handed to xdg-open. */
	private static final Set<Action> LAUNCH_ACTIONS = EnumSet.of(Action.OPEN, Action.MAIL, Action.BROWSE);

	private static final String LAUNCHER = "xdg-open";

	private volatile AboutHandler aboutHandler;
	private volatile PreferencesHandler preferencesHandler;
	private volatile QuitHandler quitHandler;
	/** Stored only: Linux has no Finder that would send open-file events. */
	private volatile OpenFilesHandler openFilesHandler;
	/** NORMAL_EXIT is also the macOS default. */
	private volatile QuitStrategy quitStrategy = QuitStrategy.NORMAL_EXIT;

	/** The frame holding the application menu and the default menu bar; touched on the EDT only. */
	private JFrame menuBarFrame;
	private JMenuItem preferencesItem;

	/** XToolkit.createDesktopPeer calls this constructor. */
	XDesktopPeer() {
	}

	/**
	 * XToolkit.isDesktopSupported asks this. The JDK's peer answers false when GTK cannot be
	 * loaded; this one needs no native library, and Desktop.getDesktop rejects headless runs itself.
	 */
	static boolean isDesktopSupported() {
		return true;
	}

	@Override
	public boolean isSupported(Action action) {
		if (APPLICATION_ACTIONS.contains(action)) {
			return true;
		}
		return LAUNCH_ACTIONS.contains(action) && launcherAvailable();
	}

	@Override
	public void open(File file) throws IOException {
		launch(file.getAbsolutePath());
	}

	@Override
	public void edit(File file) throws IOException {
		throw new UnsupportedOperationException("EDIT is not supported on this platform");
	}

	@Override
	public void print(File file) throws IOException {
		throw new UnsupportedOperationException("PRINT is not supported on this platform");
	}

	@Override
	public void mail(URI mailtoURI) throws IOException {
		launch(mailtoURI.toString());
	}

	@Override
	public void browse(URI uri) throws IOException {
		launch(uri.toString());
	}

	/** Whether xdg-open is an executable file in one of the PATH directories. */
	private static boolean launcherAvailable() {
		String path = System.getenv("PATH");
		if (path == null) {
			return false;
		}
		for (String dir : path.split(File.pathSeparator)) {
			if (!dir.isEmpty() && new File(dir, LAUNCHER).canExecute()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts xdg-open on the argument and does not wait for it; the desktop's own application
	 * takes over from there.
	 */
	private static void launch(String argument) throws IOException {
		if (!launcherAvailable()) {
			throw new IOException(LAUNCHER + " was not found on the PATH, cannot open " + argument);
		}
		new ProcessBuilder(LAUNCHER, argument)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD)
				.start();
	}

	@Override
	public void setAboutHandler(AboutHandler aboutHandler) {
		this.aboutHandler = aboutHandler;
	}

	/** As on macOS, the Preferences item is enabled only while a handler is set. */
	@Override
	public void setPreferencesHandler(PreferencesHandler preferencesHandler) {
		this.preferencesHandler = preferencesHandler;
		onEventThread(() -> {
			if (preferencesItem != null) {
				preferencesItem.setEnabled(this.preferencesHandler != null);
			}
		});
	}

	@Override
	public void setQuitHandler(QuitHandler quitHandler) {
		this.quitHandler = quitHandler;
	}

	@Override
	public void setQuitStrategy(QuitStrategy strategy) {
		this.quitStrategy = strategy != null ? strategy : QuitStrategy.NORMAL_EXIT;
	}

	@Override
	public void setOpenFileHandler(OpenFilesHandler openFileHandler) {
		this.openFilesHandler = openFileHandler;
	}

	/**
	 * Shows the menu bar at the top of the screen after the application menu, replacing the one
	 * shown before. null takes the menu bar frame away.
	 */
	@Override
	public void setDefaultMenuBar(JMenuBar menuBar) {
		onEventThread(() -> showMenuBar(menuBar));
	}

	private static void onEventThread(Runnable task) {
		if (EventQueue.isDispatchThread()) {
			task.run();
		} else {
			EventQueue.invokeLater(task);
		}
	}

	private void showMenuBar(JMenuBar menuBar) {
		if (menuBar == null) {
			if (menuBarFrame != null) {
				menuBarFrame.dispose();
				menuBarFrame = null;
				preferencesItem = null;
			}
			return;
		}
		if (menuBarFrame == null) {
			menuBarFrame = createMenuBarFrame();
		}
		JPanel bars = (JPanel) menuBarFrame.getContentPane();
		BorderLayout layout = (BorderLayout) bars.getLayout();
		if (layout.getLayoutComponent(BorderLayout.CENTER) != null) {
			bars.remove(layout.getLayoutComponent(BorderLayout.CENTER));
		}
		bars.add(menuBar, BorderLayout.CENTER);

		// A full-width strip along the top of the screen, as high as the menus need.
		Rectangle screen = menuBarFrame.getGraphicsConfiguration().getBounds();
		menuBarFrame.setBounds(screen.x, screen.y, screen.width, bars.getPreferredSize().height);
		menuBarFrame.validate();
		menuBarFrame.repaint();
		menuBarFrame.setVisible(true);
	}

	private JFrame createMenuBarFrame() {
		String name = applicationName();
		JFrame frame = new JFrame(name);
		frame.setUndecorated(true);
		frame.setAutoRequestFocus(false);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		JPanel bars = new JPanel(new BorderLayout());
		bars.add(createApplicationMenuBar(name), BorderLayout.WEST);
		frame.setContentPane(bars);
		return frame;
	}

	/** The menu macOS puts first, named after the application. */
	private JMenuBar createApplicationMenuBar(String name) {
		int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

		JMenu appMenu = new JMenu(name);
		appMenu.setFont(appMenu.getFont().deriveFont(Font.BOLD));

		JMenuItem aboutItem = new JMenuItem("About " + name);
		aboutItem.addActionListener(e -> about(name));
		appMenu.add(aboutItem);
		appMenu.addSeparator();

		preferencesItem = new JMenuItem("Preferences...");
		preferencesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, shortcut));
		preferencesItem.setEnabled(preferencesHandler != null);
		preferencesItem.addActionListener(e -> preferences());
		appMenu.add(preferencesItem);
		appMenu.addSeparator();

		JMenuItem quitItem = new JMenuItem("Quit " + name);
		quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, shortcut));
		quitItem.addActionListener(e -> quit());
		appMenu.add(quitItem);

		JMenuBar appBar = new JMenuBar();
		appBar.add(appMenu);
		return appBar;
	}

	/**
	 * The name macOS shows: the apple.awt.application.name property, else the main class's simple
	 * name or the jar's name from the launch command.
	 */
	private static String applicationName() {
		String name = System.getProperty("apple.awt.application.name");
		if (name != null && !name.isBlank()) {
			return name;
		}
		String command = System.getProperty("sun.java.command", "").trim();
		if (!command.isEmpty()) {
			String main = command.split("\\s+")[0];
			if (main.endsWith(".jar")) {
				main = new File(main).getName();
				return main.substring(0, main.length() - ".jar".length());
			}
			return main.substring(main.lastIndexOf('.') + 1);
		}
		return "Java";
	}

	/** With no handler, macOS shows a plain about panel; this shows a plain message. */
	private void about(String name) {
		AboutHandler handler = aboutHandler;
		if (handler != null) {
			handler.handleAbout(new AboutEvent());
		} else {
			JOptionPane.showMessageDialog(null, name + "\nJava " + System.getProperty("java.version"),
					"About " + name, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void preferences() {
		PreferencesHandler handler = preferencesHandler;
		if (handler != null) {
			handler.handlePreferences(new PreferencesEvent());
		}
	}

	/**
	 * Asks the quit handler, which answers through the response; performQuit then quits by the
	 * quit strategy and cancelQuit leaves everything running. Without a handler the strategy
	 * applies at once.
	 */
	private void quit() {
		QuitHandler handler = quitHandler;
		if (handler == null) {
			performQuit();
			return;
		}
		handler.handleQuitRequestWith(new QuitEvent(), new QuitResponse() {
			@Override
			public void performQuit() {
				XDesktopPeer.this.performQuit();
			}

			@Override
			public void cancelQuit() {
				log.fine("quit was cancelled by the quit handler");
			}
		});
	}

	/**
	 * NORMAL_EXIT ends the JVM. CLOSE_ALL_WINDOWS sends every frame, shown or hidden, a
	 * window-closing event, as macOS does, so the program's own closing code runs and ends the program.
	 */
	private void performQuit() {
		if (quitStrategy == QuitStrategy.CLOSE_ALL_WINDOWS) {
			onEventThread(this::closeAllWindows);
		} else {
			System.exit(0);
		}
	}

	private void closeAllWindows() {
		// X11 gives no stacking order here; the newest frame is closed first.
		Frame[] frames = Frame.getFrames();
		for (int i = frames.length - 1; i >= 0; i--) {
			Frame frame = frames[i];
			if (frame != menuBarFrame) {
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		}
		// On macOS the menu bar is no window and does not keep the program alive; once the
		// program's windows are gone, this frame goes too, so the JVM can end by itself.
		for (Window window : Window.getWindows()) {
			if (window != menuBarFrame && window.isDisplayable()) {
				return;
			}
		}
		if (menuBarFrame != null) {
			menuBarFrame.dispose();
		}
	}
}
