/*
 * Runs a jME3 application inside Swing windows. It embeds the jME canvas in a viewer frame and
 * shows a dark, undecorated background window over the default screen, which carries progress, the
 * FPS text and the begin button. The constructor reads the screen layout first, because fullscreen
 * and spherical start mode depend on it, then builds settings and the windows. Swing work is
 * queued with invokeLater and render-thread work with enqueue. simpleInitApp creates the scene
 * manager, session visualizer and dual-viewport renderer, and simpleUpdate drives them each frame.
 * Methods that delegate to dvRenderer need simpleInitApp to have run.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.config.MaskProperties;
import com.quavelin.hyve3d.config.RingMaskProperties;
import com.quavelin.hyve3d.config.ShiftHVProperties;
import com.quavelin.hyve3d.core.HisSphericalRendererApplication;
import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.core.animation.AnimationTrigger;
import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.OrthoShooter;
import com.quavelin.hyve3d.hyve.SessionVisualizer;
import com.quavelin.hyve3d.rendering.ErrorVisualizer;
import com.quavelin.hyve3d.rendering.Jme3HyveSceneManager;
import com.quavelin.hyve3d.rendering.Jme3SessionVisualizer;
import com.quavelin.hyve3d.rendering.Jme3ThreadingHelper;
import com.quavelin.hyve3d.rendering.ProgressVisualizer;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.licensing.Feature;
import com.quavelin.licensing.LicenseKey;
import com.jme3.app.SimpleApplication;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.renderer.Camera;
import com.jme3.renderer.ViewPort;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeCanvasContext;
import com.jme3.system.JmeSystem;
import com.jme3.texture.FrameBuffer;
import com.jme3.texture.Image;
import com.jme3.texture.TextureCubeMap;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 *
 * Wrapper class for JME3 SimpleApplication[1] and AWT Window/Frame
 * creation/interoperation.
 *
 * [1] com.jme3.app.SimpleApplication
 */
@Deprecated
public class Jme3ApplicationWindow extends SimpleApplication implements Jme3ThreadingHelper {

	private String windowTitle = "Jme3Window";
	/**
	 * Set from the default screen's display mode in obtainScreenSizeInformations and used to size
	 * the background window.
	 */
	private Dimension dimensionsOfDefaultScreen;
	/**
	 * Size of the viewer window and canvas in fullscreen, and the initial jME resolution.
	 */
	private Dimension windowSize = new Dimension(800, 600);
	/**
	 * The constructor overwrites this with a square of sizeNonFullscreen on both sides, for
	 * example 600 giving 600x600.
	 */
	private Dimension windowSizeNonFullscreen = new Dimension(800, 600);
	/**
	 * The constructor forces this to false when only one screen is found, so a single-screen setup
	 * always starts windowed.
	 */
	private boolean fullscreen = true;
	/**
	 * Replaced by the origin of the chosen display device's bounds in
	 * obtainScreenSizeInformations.
	 */
	private Point windowPosition = new Point(0, 0);
	private Point windowPositionNonFullScreen = new Point(100, 100);
    private BackGroundWindow backWin;
    private JFrame viewerWindow;
    private QuitHandler quitHandler;
    private HyveApplication app;
    private Jme3HyveSceneManager sceneManager;
    private Jme3SessionVisualizer sessionVisualizer;
	/**
	 * Assigned in simpleInitApp; isThreadEqualToRenderThread dereferences it, so it needs
	 * initialization to have happened.
	 */
	private Thread renderThread;
	/**
	 * Null until simpleInitApp runs. enabledChanged checks for null, while the other delegating
	 * methods dereference it directly.
	 */
	private Jme3DualViewPortRenderer dvRenderer;
    private CalibrationConfiguration calibrationConfiguration;
    /**
     * True as soon as any screen device differs from the default device.
     */
    private boolean moreThanOneScreenAvailable = false;
    private JmeUpdateFrameTrigger animationTrigger;
	/**
	 * Replaced by the licensed features passed to the constructor before any check reads it.
	 */
	private Set<Feature> features = Collections.emptySet();

    /**
     * Until the background window exists, progress text is only printed; createBackGroundWindow
     * then replaces this with the window itself.
     */
    private ProgressVisualizer progVis = new ProgressVisualizer(){

		@Override
		public void setProgressText(String id, String txt) {
			System.out.println(txt);
		}

		@Override
		public void setProgressComplete(String id) {
		}
	};

	/**
	 * Both methods put the cause's text on a second line when a cause exists and show the result
	 * as a dialog via msgbox.
	 */
	private ErrorVisualizer errorVisualizer =  new ErrorVisualizer() {
		@Override
		public void showReasonOfException(Exception e) {
			// For example, an exception wrapping an IOException shows the outer exception's
			// toString and then the cause's toString below it.
			Throwable t = e.getCause();
			msgbox(e.toString() + (t != null ? "\n"+t.toString() : ""));
		}

		@Override
		public void showReasonOfExceptionWithoutExceptionName(Exception e) {
			Throwable t = e.getCause();
			msgbox(e.getLocalizedMessage() + (t != null ? "\n"+t.getLocalizedMessage() : ""));
		}
	};

	public ErrorVisualizer getErrorVisualizer(){
		return errorVisualizer;
	}

	/**
	 * Shown later on the event thread, so a caller such as the render thread, which holds the AWT
	 * lock while the canvas renders, goes on at once.
	 */
	private void msgbox(String s) {
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, s));
	}


	/**
	 * A null key and a key not marked valid both disable rendering. If the renderer does not exist
	 * yet, the flag is applied later when simpleInitApp calls dvRenderer.setEnabled.
	 */
	public void setLicense(LicenseKey license) {
		if (license == null) {
			setDisabled();
		} else if (license.hasBeenMarkedValid()) {
			setEnabled();
		} else {
			setDisabled();
		}
	}

	private void setFeatures(Set<Feature> features) {
		this.features = features;
	}
	
	/**
	 * Starts false, so rendering stays disabled until a valid license is set.
	 */
	private boolean enabled=false;
	private MaskProperties maskProperties;
    private final Integer cubeTextureResolution;
    private Map<TextureCubeMap.Face, Boolean> enabledFaces;
    private RingMaskProperties ringMaskProperties;
    private boolean startInSphericalMode = false;
    private ShiftHVProperties shiftProperties;
    private Nina.BeginAdapter beginAdapter;
    /**
     * Kept in step with the background window's visibility by setBackGroundWindowVisibility on the
     * event thread.
     */
    protected JFrame dialogParentWindow;

    public boolean isStartInSphericalMode(){
    	return this.startInSphericalMode;
    }

	private void setDisabled() {
		enabled = false;
		enabledChanged();
	}

	/**
	 * Pushes the current flag to the renderer only once simpleInitApp has created it.
	 */
	private void enabledChanged() {
		if(dvRenderer != null)
			dvRenderer.setEnabled(isEnabled());
	}

	private void setEnabled() {
		enabled = true;
		enabledChanged();
	}
	
	private boolean isEnabled() {
		return enabled;
	}

	// TODO: own class, one class per file!
    private class JmeUpdateFrameTrigger implements AnimationTrigger{
		/**
		 * Being a set, registering the same listener twice gives a single callback per frame.
		 */
		private Set<AnimationTrigger.TriggerListener> listener
			= new HashSet<AnimationTrigger.TriggerListener>();

		/**
		 * Called from simpleUpdate on the render thread once per frame, with the frame time in
		 * seconds.
		 */
		public void update(float tpf) {
			// Listeners are notified while the lock is held, from a copy of the set, so a listener
			// may add or remove listeners from onUpdate.
			synchronized (listener) {
				// Because the lock is held during the callbacks, add and remove calls from other
				// threads wait until every listener of this frame has returned.
				for(AnimationTrigger.TriggerListener l : new ArrayList<AnimationTrigger.TriggerListener>(listener))
					l.onUpdate(tpf);
			}
		}

		@Override
		public void addTriggerListener(TriggerListener l) {
			synchronized (listener) {
				listener.add(l);
			}
		}

		@Override
		public void removeTriggerListener(TriggerListener l) {
			synchronized (listener) {
				listener.remove(l);
			}
		}
	};

	/**
	 * The constructor may show a message, schedule an exit and throw instead of building windows.
	 * Otherwise it queues creation of the background window on the event thread and creates the
	 * viewer window and canvas directly.
	 */
	public Jme3ApplicationWindow(String windowTitle,
								 boolean fullscreen,
								 int sizeNonFullscreen,
								 CalibrationConfiguration calibrationConfiguration,
								 ShiftHVProperties shiftProperties,
								 MaskProperties maskProperties,
								 RingMaskProperties ringmaskproperties,
								 QuitHandler quitHandler,
								 HyveApplication app,
								 Integer cubeTextureResolution,
								 Map<TextureCubeMap.Face,Boolean> enabledFaces,
								 Set<Feature> featuresLicensed,
								 Nina.BeginAdapter beginAdapter) throws Exception{

		// Turns off jME's low-permission mode before any context is created.
		JmeSystem.setLowPermissions(false);

		setFeatures(featuresLicensed);

		this.beginAdapter = beginAdapter;
		this.cubeTextureResolution = cubeTextureResolution;
		animationTrigger = new JmeUpdateFrameTrigger();
		this.enabledFaces = enabledFaces;
		this.app = app;
		this.quitHandler = quitHandler;
		this.fullscreen = fullscreen;
		this.windowTitle = windowTitle;
		windowSizeNonFullscreen.setSize(sizeNonFullscreen, sizeNonFullscreen);
		this.calibrationConfiguration = calibrationConfiguration;
		this.maskProperties = maskProperties;
		this.shiftProperties = shiftProperties;
		this.ringMaskProperties = ringmaskproperties;
		// TODO: Dimension ermitteln aus screen configuration und title bar offset

		// [1] figure out the size of the supported monitors
		obtainScreenSizeInformations();

		if(moreThanOneScreenAvailable == false)
			this.fullscreen = false;

		// Spherical start needs both the IMMERSIVE feature and a second screen; with IMMERSIVE
		// licensed but one screen, the renderer starts in FRUSTUM mode.
		startInSphericalMode = features.contains(Feature.IMMERSIVE) && moreThanOneScreenAvailable;

		// [2] create JME3 settings separated from the com.jme3.app.SimpleApplication logic.
		// we do this to separate the JME3 app settings from the JME3 rendering logic.
		AppSettings settings = new AppSettings(true);
		settings.setBitsPerPixel(32);
		settings.setVSync(true);
		settings.setTitle(this.windowTitle);
        settings.setResolution(windowSize.width, windowSize.height);
        settings.setResolution(windowSize.width, windowSize.height);
		settings.setSamples(1);
		// Selects jME's LWJGL OpenGL 2 renderer for the canvas context.
		settings.setRenderer("LWJGL-OpenGL2");

        // Suppresses jME's settings dialog so that the values built here are used as they are.
        setShowSettings(false);

		// createCanvas in createViewerWindow reads this field, so it must be assigned before the
		// viewer window is created.
		this.settings = settings;

		for(Map.Entry<String, Object> entry : settings.entrySet()){
			System.out.println(entry.getKey() + " = " + entry.getValue().toString());
		}

		boolean checkFeatures = true;
		boolean featuresvalid = false;
		if(checkFeatures){
			// One screen with immersive allowed quits only when non-immersive use is not also
			// licensed.
			if(moreThanOneScreenAvailable == false && FeatureValidator.mayActivateImmersive(features)){
				if(FeatureValidator.mayActivateNonImmersive(features) == false)
					quitAfterMessage("You have to connect a projector to run Hyve-3D immersive.");
			}

            featuresvalid = true;
        }

		if(!featuresvalid && checkFeatures){
			quitAfterMessage("Application quit due to insufficient license key.");
		}else{
			// [3] create an independant window to show the gui and messages
			createBackGroundWindow();

			// [4] create the main viewer window which is controlled by AWT or SWING
			createViewerWindow();
		}
	}

	/**
	 * The message dialog is queued on the event thread, the exit is scheduled one second later,
	 * and the thrown exception aborts the constructor. The delay lets the dialog appear before the
	 * JVM ends.
	 */
	private void quitAfterMessage(String string) throws Exception{
		Exception e = new Exception(string);
		errorVisualizer.showReasonOfExceptionWithoutExceptionName(e);
		systemExitDelayed(1000);
        throw e;
	}

	/**
	 * java.util.Timer rejects a negative delay with IllegalArgumentException. A delay of zero
	 * skips the notice and exits at once on the timer thread.
	 */
	private void systemExitDelayed(int millis){
		Timer timer = new Timer();
		long delay = millis;
		if(millis > 0)
			System.out.println("sheduling 'System.exit(0))' to be called in " + String.valueOf(millis) + " Milliseconds ...");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.out.println("calling 'System.exit(0))' from within " + Jme3ApplicationWindow.class.getName() + " now!");
				System.exit(0);
			}

		}, delay);
	}

	/**
	 * Immersive mode also switches to fullscreen, whereas non-immersive mode leaves the fullscreen
	 * state unchanged.
	 */
	public void enableImmersiveMode(){
		dvRenderer.enableImmersiveMode();
		if(!this.fullscreen){
			setFullscreen(true);
		}
	}

	public void enableNonImmersiveMode() {
		dvRenderer.enableNonImmersiveMode();
		// leave fullscreen mode unchanged in this case!
		// in non immersive mode, the user may or may not use the fullscreen option.
		// therefore the fullscreen value should be managed independent from immersive mode!
	}

	public void toggleAppMode(){
		this.dvRenderer.toggleAppMode();
	}

    public void toggleFullScreen() {
        setFullscreen(!this.fullscreen);
    }

    public boolean isFullScreen() {
        return this.fullscreen;
    }

    /**
     * The background window is shown only in fullscreen with a second screen. Toggling back to
     * windowed mode hides it and moves focus handling to the viewer window.
     */
    public void setFullscreen(boolean full) {
        this.fullscreen = full;

        // When going fullscreen, show the background window, and hide it otherwise
        setBackGroundWindowVisibility(this.fullscreen && moreThanOneScreenAvailable);

        // Remove decoration (like resize handles, title bar) in fullscreen mode
		// The shown frame is disposed first: decorations change only while it is not displayable.
		if(viewerWindow.isUndecorated() != this.fullscreen){
			viewerWindow.dispose();
			viewerWindow.setUndecorated(this.fullscreen);
		}

        // Place main window
        placeViewerWindow();

    } // setFullscreen

	/**
	 * Runs on the render thread through enqueue, since flyCam belongs to the jME update loop.
	 * Drag-to-rotate follows the same flag.
	 */
	public void setFlyCamInteractionEnabled(final boolean enabled) {
			enqueue(new Callable<Object>(){
				@Override
				public Object call() throws Exception {
					flyCam.setEnabled(enabled);
					flyCam.setDragToRotate(enabled);
					return null;
				}
			});

	}

	@Override
	public void start() {
		// jME renders into the canvas of the viewer window, which is shown with the context.
		startCanvas();
		// Placement touches Swing components and makes the frame visible, so it is queued on the
		// event thread after the canvas context has started.
		SwingUtilities.invokeLater(this::placeViewerWindow);
	}

	@Override
	public void stop() {
		// Both windows are hidden and disposed before jME shuts its context down.
		backWin.setVisible(false);
		backWin.dispose();
		viewerWindow.setVisible(false);
		viewerWindow.dispose();
		super.stop();
	}

	/**
	 * Called once on the render thread after the canvas context starts. The scene manager is built
	 * first because the session visualizer and the renderer both take it.
	 */
	public void simpleInitApp() {
		renderThread = Thread.currentThread();

	    // setup take screen shot function 
    	NScreenshotAppState screenShotState = new NScreenshotAppState();
        stateManager.attach(screenShotState);

        // The space key is mapped to the screenshot state, which also receives the action.
        inputManager.addMapping("ScreenShot", new Trigger[] {new KeyTrigger(KeyInput.KEY_SPACE)});
        inputManager.addListener(screenShotState, new String[] {"ScreenShot"});

		// prevent stop callback for hidden window
		setPauseOnLostFocus(false);

		// show main window on top of background
		boolean showBackGroundWindowInAnyCaseForDebugPurposes = false;
		// The same rule as in setFullscreen: the background window is visible only in fullscreen
		// with more than one screen.
		setBackGroundWindowVisibility((fullscreen && moreThanOneScreenAvailable) || showBackGroundWindowInAnyCaseForDebugPurposes);

		// disable stat view and fly cam
		setDisplayStatView(false);
		setDisplayFps(true);
		flyCam.setEnabled(false);
		inputManager.setCursorVisible(true);


		// One folder per local session id, for example "/tmp/hyvesession-<id>/". If creating it
		// fails, the error is shown and initialization goes on.
		String tempFolder = "/tmp/hyvesession-" + app.getLocalSessionId().toString() + "/";
		try {
			FileUtils.forceMkdir(new File(tempFolder));
		} catch (IOException e1) {
            errorVisualizer.showReasonOfException(e1);
            e1.printStackTrace();
		}
		
		sceneManager = new Jme3HyveSceneManager(assetManager, this, errorVisualizer, tempFolder);

		// Gets whatever progVis holds right now. If the background window is created later,
		// createBackGroundWindow passes it on because sessionVisualizer is then non-null.
		sessionVisualizer = new Jme3SessionVisualizer(this, app, sceneManager, progVis);
		sessionVisualizer.simpleInit();

		sceneManager.getSceneNode().attachChild(sessionVisualizer.getSessionVisualizationRootNode());

        System.out.println("viewerWindow.getSize(): "+viewerWindow.getSize().toString());
		// The renderer receives the viewer window size as it is at this moment; later sizes reach
		// it through the resize listener below.
		dvRenderer = new Jme3DualViewPortRenderer(assetManager,
                renderManager,
                rootNode,
                sceneManager.getSceneNode(),
                flyCam,
                cam,
                sceneManager,
                this,
                calibrationConfiguration,
                shiftProperties,
                maskProperties,
                ringMaskProperties,
                viewerWindow.getSize(),
				startInSphericalMode ? HisSphericalRendererApplication.AppMode.SPHERICAL
						: HisSphericalRendererApplication.AppMode.FRUSTUM,
				cubeTextureResolution,
				enabledFaces);
		dvRenderer.simpleInit();

		// A second resize listener that informs the renderer, alongside ResizeListener, which
		// re-places the canvas.
		viewerWindow.addComponentListener(new ComponentAdapter(){
			@Override
			public void componentResized(ComponentEvent e) {
				dvRenderer.onWindowResized(viewerWindow.getSize());
			}
		});

		// Applies any license state set before the renderer existed.
		dvRenderer.setEnabled(isEnabled());

		shiftProperties.addPropertyChangeListener(
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent e) {
						// Only shiftH and shiftV changes from this properties object move the
						// canvas; other properties are ignored here.
						if(e.getSource() == shiftProperties
								&& (e.getPropertyName().equals("shiftH") ||
									e.getPropertyName().equals("shiftV"))
								){
							placeCanvas();
						}
				}
		});

		vpinfo();
	}

	/**
	 * Collects the main, pre and post views and prints each one's name, camera and color buffer
	 * format. The format stays null when there is no output frame buffer or no color buffer.
	 */
	public void vpinfo(){
		System.out.println("--------------------\nViewport info\n--------------------");
		List<ViewPort> allvps = new ArrayList<ViewPort>();
		allvps.addAll(this.renderManager.getMainViews());
		allvps.addAll(this.renderManager.getPreViews());
		allvps.addAll(this.renderManager.getPostViews());
		for(ViewPort vp : allvps){
			String n = vp.getName();
			Camera c = vp.getCamera();
			FrameBuffer fb = vp.getOutputFrameBuffer(); // may be null
			Image.Format f = null;
			if(fb != null){
				FrameBuffer.RenderBuffer cb = fb.getColorBuffer(); // may be null
				if(cb != null){
					f = cb.getFormat();
				}
			}

			System.out.println(String.format("vp: %s, cam: %s, format=%s",n,c,f));
		}
	}

	public Jme3HyveSceneManager getSceneManager(){
		return sceneManager;
	}

	/**
	 * Fails fast with a RuntimeException when called before simpleInitApp has created the
	 * renderer.
	 */
	public Transformable getCameraRig(){
		if(dvRenderer==null)
			throw new RuntimeException("Unallowed Access before correct initialization!");
		return dvRenderer.getCameraRig();
	}

	@Override
	public void simpleUpdate(float tpf) {
		// Animation listeners run first, then the session visualizer, then the renderer, so the
		// renderer draws state already changed in this frame.
		animationTrigger.update(tpf);
		sessionVisualizer.simpleUpdate(tpf);
		dvRenderer.simpleUpdate(tpf);
		super.simpleUpdate(tpf);
	}

    BackGroundWindow getBackgroundWindow() {
        return backWin;
    }

	/**
	 * Runs on the event thread. createBackGroundWindow queued its runnable earlier from the
	 * constructor, so backWin already exists when this runs.
	 */
	private void setBackGroundWindowVisibility(final boolean visible) {

		final Runnable createBackgroundRunner = new Runnable() {
			@Override
			public void run() {
				backWin.setVisible(visible);

				// simulate a click on the (swing) button, so that the background
				// has the keyboard focus. This is done, because a KeyTrigger used in jme3 is associated
				// with a concrete input device which is given by the underlying window system.
				if (visible) {
					// Dialogs are parented to whichever window is in front: the background window
					// when visible, otherwise the viewer.
					dialogParentWindow = backWin;
				} else {
					dialogParentWindow = viewerWindow;
				}
				// The click is queued again so that it runs after the visibility change has been
				// processed.
				SwingUtilities.invokeLater(clickSimulator);
			}
		};

		SwingUtilities.invokeLater(createBackgroundRunner);
	}


	/**
	 * Dereferences backWin, so it may only run after the background window has been created.
	 */
	final Runnable clickSimulator = new Runnable() {
		@Override
		public void run() {
			JButton b = backWin.getForeGroundButton();
			b.doClick();
		}
	};
	/**
	 * The middle of the default screen's bounds; a 1920x1080 screen at (0,0) gives (960,540).
	 */
	private Point centerOfDefaultScreen ;
	private JPanel canvasPanel;
	private Canvas canvas;

	/**
	 * Builds the window on the event thread and covers the default screen from (0,0) with the size
	 * of its display mode.
	 */
	private void createBackGroundWindow() {

		final Runnable createBackgroundRunner = new Runnable() {

			@Override
			public void run() {
				backWin = new BackGroundWindow(new BackGroundWindow.BeginClickCallback(){

					@Override
					public void beginWasClicked() {
						System.out.println("begin was clicked ...");
						beginAdapter.beginWasclicked();
					}}, isFullScreen()
				);
				backWin.setBackground(Color.DARK_GRAY);
				backWin.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

				backWin.setUndecorated(true);


				backWin.setSize(dimensionsOfDefaultScreen.width, dimensionsOfDefaultScreen.height);
				backWin.setLocation(new Point(0,0));

				// From here on, progress goes to the background window. If simpleInitApp has not
				// run yet, sessionVisualizer is null and simpleInitApp hands over this value
				// itself.
				progVis = backWin;
				System.out.println("setting progVis to:"+progVis);
				if(sessionVisualizer != null)
					sessionVisualizer.setProgressVisualizer(progVis);


				// when the window was placed, simulate button click
				SwingUtilities.invokeLater(clickSimulator);
			}

		};

		SwingUtilities.invokeLater(createBackgroundRunner);
    }

    public ProgressVisualizer getProgressVisualizer() {
        return progVis;
    }

    public Jme3DualViewPortRenderer.MaskModifier getMaskModifier(){
		return dvRenderer.getMaskModifier();
	}

	public ProjectionCalibrator getProjectionCalibrator() {
		return dvRenderer.getProjectionCalibrator();
	}
	
    /**
     * displayDevice ends up as the last non-default device in the array order. With screens
     * [default, B, C] it is C, and with one screen it stays the default device.
     */
    private void obtainScreenSizeInformations() {
        // 1 if more than one screen is connected
        // 2 height and width of the primary screen
        // 3 position of the secondary screen (wrt to primary)
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();

        GraphicsDevice[] screens = environment.getScreenDevices();
        int numScreens = screens.length;
        int screenWidth;
        int screenHeight;
        
        GraphicsDevice defaultScreenDevice = environment.getDefaultScreenDevice();
        GraphicsDevice displayDevice = defaultScreenDevice;
        
        for (int i = 0; i < numScreens; i++) {
            GraphicsDevice screen = screens[i];
            System.out.println("screenid="+i+" idString="+screen.getIDstring());

            DisplayMode mode = screen.getDisplayMode();
            screenWidth = mode.getWidth();
            screenHeight = mode.getHeight();

            if(defaultScreenDevice != screen){
    			displayDevice = screen;
                moreThanOneScreenAvailable = true;
            }
            if(defaultScreenDevice == screen){
            	this.dimensionsOfDefaultScreen = new Dimension(screenWidth, screenHeight);
            }
        }
        
        // For a secondary screen to the right of a 1920-wide primary, this gives a window position
        // of (1920,0).
        Rectangle  gcBounds = displayDevice.getDefaultConfiguration().getBounds();
        this.windowPosition = new Point(gcBounds.x, gcBounds.y);
        
        Rectangle defaultScreenBounds = defaultScreenDevice.getDefaultConfiguration().getBounds();
		this.centerOfDefaultScreen = new Point(defaultScreenBounds.x + defaultScreenBounds.width / 2, defaultScreenBounds.y + defaultScreenBounds.height / 2);
    }
    
    public Point getCenterOfDefaultScreen(){
    	return this.centerOfDefaultScreen;
    }

    /**
     * Close requests are routed to quitHandler instead of closing the frame. The canvas sits in a
     * panel without layout, so placeCanvas alone sets its bounds.
     */
    private void createViewerWindow() {

		// setup window with swing
		viewerWindow = new JFrame(windowTitle);

		viewerWindow.setBackground(Color.BLACK);
		viewerWindow.setBackground(Color.MAGENTA);

		// enable catching the close event
		viewerWindow.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
				System.out.println("calling 'quitHandler.quit()' from within " + Jme3ApplicationWindow.class.getName());
				quitHandler.quit(QuitHandler.Source.Window);
			}

		});

		viewerWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// put canvas into panel
		canvasPanel = new JPanel();
		// null layout lets us specify a custom location
		canvasPanel.setLayout(null);
		viewerWindow.add(canvasPanel);
		createCanvas();
		// createCanvas has just created a canvas context, so the cast holds and the canvas is
		// available.
		canvas = ((JmeCanvasContext) getContext()).getCanvas();
		canvasPanel.add(canvas);
		viewerWindow.addComponentListener(new ResizeListener());

		// Set while the frame is not yet displayable, so no dispose is needed here, unlike in
		// setFullscreen.
		viewerWindow.setUndecorated(fullscreen);
    }

	/**
	 * An explicit parent wins; otherwise the visible background window is used, and the viewer
	 * window is the last resort.
	 */
	public JFrame getDialogParentWindow() {
		if(dialogParentWindow != null){
			return dialogParentWindow;
		}
		else if(backWin.isVisible())
			return backWin;
		else
			return viewerWindow;
	}

	// re-places the canvas whenever the viewer window is resized
	private class ResizeListener extends ComponentAdapter {
	  @Override
	  public void componentResized(ComponentEvent e) {
	    placeCanvas();
	  }
	}

	/**
	 * The shift is truncated to int and added both to the position and to the size. For example,
	 * shiftH=10 and shiftV=-20 in a windowed 800x600 frame give bounds (10,-20,810,580).
	 */
	private void placeCanvas() {
		debugOutput("---- placeCanvas was called ... ");
		debugOutput("----   fullscreen = " + String.valueOf(fullscreen));
		int canvasX;
		int canvasY;
		int canvasWidth;
		int canvasHeight;
		Point canvasShift = new Point((int)shiftProperties.getShiftH(), (int)shiftProperties.getShiftV());
		if (fullscreen) {
			canvasX = canvasShift.x;
			canvasY = canvasShift.y;
			debugOutput("----    windowSize = " + windowSize.toString());
			canvasWidth = windowSize.width + canvasShift.x;
			canvasHeight = windowSize.height + canvasShift.y;
		} else {
			Dimension dim = viewerWindow.getSize();
			canvasX = 0 + canvasShift.x;
			canvasY = 0 + canvasShift.y;
			debugOutput("----    dim = " + dim.toString());
			canvasWidth = dim.width + canvasShift.x;
			canvasHeight = dim.height + canvasShift.y;
		}
		if(canvas != null)
			canvas.setBounds(canvasX, canvasY, canvasWidth, canvasHeight);
		debugOutput("----    canvasX = " + String.valueOf(canvasX));
		debugOutput("----    canvasY = "  + String.valueOf(canvasY));
		debugOutput("----    canvasWidth = " + String.valueOf(canvasWidth));
		debugOutput("----    canvasHeight = " + String.valueOf(canvasHeight));
	}

	private void debugOutput(String s) {
		System.out.println(s);
		
	}

	/**
	 * Sets size and position for the current mode, re-places the canvas and only then makes the
	 * frame visible. start queues it on the event thread; setFullscreen calls it on the caller's
	 * thread.
	 */
	private void placeViewerWindow() {
		debugOutput("---- placeViewerWindow was called ... ");
		debugOutput("----   fullscreen = " + String.valueOf(fullscreen));
		if (fullscreen) {
			debugOutput("----   windowSize = " + windowSize.toString());
			debugOutput("----   windowPosition = "+windowPosition.toString());
			viewerWindow.setSize(windowSize.width, windowSize.height);
			viewerWindow.setLocation(windowPosition);
			placeCanvas();
		} else {
			debugOutput("----   windowSizeNonFullscreen = " + windowSizeNonFullscreen
					.toString());
			debugOutput("----   windowPositionNonFullScreen = "+windowPositionNonFullScreen.toString());
			viewerWindow.setSize(windowSizeNonFullscreen.width, windowSizeNonFullscreen.height);
			viewerWindow.setLocation(windowPositionNonFullScreen);
			placeCanvas();
		}
		viewerWindow.setVisible(true);
	}

	public SessionVisualizer getSessionVisualizer() {
		return sessionVisualizer;
	}

	@Override
	public boolean isThreadEqualToRenderThread(Thread currentThread){
		return renderThread.equals(currentThread);
	}

	public void updateFPSVisualization() {
		// "%1f" prints six decimals, so a rate of 60 shows as "60.000000".
		backWin.setFPSText(String.format("frames per second: %1f", super.timer.getFrameRate()));
	}

	public void updateProgressVisualization() {
		backWin.updateProgressVisualization();
	}

	public void connectCameraAdapter(Hyve.CameraAdapter ca) {
		dvRenderer.connectCameraAdapter(ca);
	}

	public OrthoShooter getOrthoShooter() {
		return dvRenderer;
	}

	public AnimationTrigger getAnimationTrigger() {
		return animationTrigger;
	}

	public ImmersionMode getMode(){
		return dvRenderer.getImmersionMode();
	}

	/**
	 * The change is enqueued so that the renderer is touched only on the render thread; hideHello
	 * does the same.
	 */
	public void showHello(){
		enqueue(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				dvRenderer.setHelloVisibility(true);
				return null;
			}
		});
	}

	public void hideHello(){
		enqueue(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				dvRenderer.setHelloVisibility(false);
				return null;
			}
		});
	}

}
