/*
 * Runs a Swing control window that drives a separate render program: each user action becomes a
 * command message sent through one SimpleAppCtrlClient, and replies come back to the listeners
 * registered on that client. main lowers log levels and records screen bounds, then start builds
 * the window and buttons, installs the desktop quit, about, preferences and open-file handlers,
 * wires the MenuController to PerformerAdapter and the two networking adapters, and connects on
 * the Swing thread. The welcome message carries the license key, local session id and space name.
 * The license check either enables the licensed display modes or leads the user through the EULA
 * and the key entry window, with a retry limit, sending Quit and exiting on cancel at start-up.
 * Mask and calibration setters send commands, while their getters read the last welcome message
 * each adapter holds.
 */
package com.quavelin.hyveclient.ControlUI;

import com.quavelin.hyve3d.core.HisSphericalRendererApplication;
import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyve3d.hyve.HyveNetworking;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.HubNodeHost;
import com.quavelin.hyve3d.network.interconnection.HubConnection;
import com.quavelin.hyve3d.network.interconnection.implementations.adressing.InternetReachableHubNodeAdress;
import com.quavelin.hyve3d.network.interconnection.messages.SessionSynchMessage;
import com.quavelin.hyve3d.rendering.ErrorVisualizer;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.hyveclient.SimpleAppControl.AppControlClientMessageListner;
import com.quavelin.hyveclient.SimpleAppControl.AppControlWelcomeMessage;
import com.quavelin.hyveclient.SimpleAppControl.CommandCode;
import com.quavelin.hyveclient.SimpleAppControl.FileMessage;
import com.quavelin.hyveclient.SimpleAppControl.HyveApplicationAdapter;
import com.quavelin.hyveclient.SimpleAppControl.HyveNetworkingAdapter;
import com.quavelin.hyveclient.SimpleAppControl.SimpleAppCtrlClient;
import com.quavelin.hyveclient.SimpleAppControl.SimpleColorRGBAMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithFloatAndBooleanArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithFloatArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithIntegerArgumentsMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringAndBooleanArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringAndIntegerArgumentMessage;
import com.quavelin.hyveclient.SimpleAppControl.SimpleCommandWithStringArgumentMessage;
import com.quavelin.ihyve3d.nina.EULAWindow;
import com.quavelin.ihyve3d.nina.EnterLicenseKeyWindow;
import com.quavelin.ihyve3d.nina.ImmersionMode;
import com.quavelin.ihyve3d.nina.Jme3DualViewPortRenderer;
import com.quavelin.licensing.Feature;
import com.quavelin.licensing.LicenseKey;
import com.quavelin.utils.Hardware4Mac;
import com.jme3.math.ColorRGBA;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.desktop.QuitStrategy;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import static com.quavelin.hyveclient.SimpleAppControl.CommandCode.*;

/**
 * Serves as the MenuApplication that the menu controller calls back into and as the desktop quit,
 * preferences and about handler; it owns the Swing widgets and the single client through which
 * every command leaves.
 */
public class HyveClientControlUI
        implements
        MenuApplication,
        QuitHandler,
        PreferencesHandler,
        AboutHandler {

    private HyveClientControlUIMainWindow mainWindow;
    /**
     * The one connection to the render program; every send helper and adapter below writes to it,
     * and its listeners receive the welcome message, frame rate and terminal text.
     */
    private SimpleAppCtrlClient appCtrlClient;
    private MenuController menuCtrl;
    private OSXApplicationAdapter osxAdapter;

    /**
     * Set by obtainScreenSizeInformations, which main calls before start; the 'send to second
     * screen' button sends its four values.
     */
    private Rectangle targetRectangle;


    private Jme3DualViewPortRenderer.MaskModifier maskModifier;

    /**
     * The Label to show the framerate.
     */
    private JLabel framerateLabel;
    /**
     * Filled by updateWithLicenseKey once a key passes the hardware and time check; it stays empty
     * otherwise.
     */
    private JLabel licenseInfoLabel;

    /**
     * Both mode buttons start disabled and are enabled only for the modes the license lists.
     */
    private JButton button_immersive;
    private JButton button_nonimmersive;

    private JPanel panel;

    /**
     * Launch the Application.
     *
     * @param args
     */

    public static void main(String[] args) {

        // These macOS system properties are read when AWT starts, so they are set before any
        // window exists; they name the application menu and move the Swing menu bar into the
        // screen menu bar.
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Hyve-3D");
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        // Only severe records are logged from the libraries that log under these two names.
        Logger lessVoid = Logger.getLogger("de.lessvoid");
        lessVoid.setLevel(Level.SEVERE);
        Logger jme3 = Logger.getLogger("com.jme3");
        jme3.setLevel(Level.SEVERE);

        HyveClientControlUI uiApp = new HyveClientControlUI();
        // Screen bounds are read before start, so targetRectangle is already set when any button
        // can be pressed.
        uiApp.obtainScreenSizeInformations();
        uiApp.start();
    }

    private void start() {
        mainWindow = new HyveClientControlUIMainWindow("Hyve3D", this);
        // Fixed position and size; all buttons and labels go into the single panel added below.
        mainWindow.setLocation(100, 400);
        mainWindow.setSize(800, 600);

        // Created unconnected; connect runs only in the invokeLater at the end of start, after
        // every listener below has been added.
        appCtrlClient = new SimpleAppCtrlClient();

        panel = new JPanel();
        mainWindow.add(panel);
        // Order matters: setupTestButton creates the mode buttons and the label setup creates the
        // license label, and updateWithLicenseKey later uses both.
        setupTestButton(panel);
        licenseInfoLabel = setupLicenseInfoLabel(panel);
        setupFrameRateLabel(panel);


        // The platform quit, about and preferences menu items route back to this object; the quit
        // strategy asks the platform to close all windows on quit.
        Desktop desktop = Desktop.getDesktop();
        osxAdapter = new OSXApplicationAdapter();
        desktop.setQuitHandler(this);
        desktop.setAboutHandler(this);
        desktop.setQuitStrategy(QuitStrategy.CLOSE_ALL_WINDOWS);
        desktop.setPreferencesHandler(this);
        // Files opened through the platform are only printed to the console.
        desktop.setOpenFileHandler(new OpenFilesHandler() {

            @Override
            public void openFiles(OpenFilesEvent e) {
                System.out.println(e);
            }
        });

        // Menu actions flow from MenuController to PerformerAdapter and then to commands on the
        // shared client; the controller and the networking adapter also listen to incoming
        // messages.
        PerformerAdapter performer = new PerformerAdapter(this.appCtrlClient);
        MenuApplication menuApp = this;
        menuCtrl = new MenuController(desktop, performer, menuApp);
        this.appCtrlClient.addListener(this.menuCtrl);
        // nwa is a field initialised with the object, so it already exists here; it receives the
        // render program's terminal replies.
        this.appCtrlClient.addListener(nwa);
        menuCtrl.createMenu();
        menuCtrl.createMenuRelatedWindows();
        // the Display menu shows the licensed modes only: none until a valid key is known
        menuCtrl.setFeatures(Feature.NONE);


        // Both start from AppControlWelcomeMessage.DefaultMessage and are handed to the menu only
        // when a welcome arrives.
        AppControlMaskModifier modifier = new AppControlMaskModifier();
        AppControlProjectionCalibrator calibrator = new AppControlProjectionCalibrator();

        // The welcome is the first full state from the render program: the handler connects the
        // calibrator UI, runs the license check with the key it carries, stores the session id and
        // space name in napp, and only then hands the networking adapters to the menu so they
        // report those values.
        appCtrlClient.addListener(new AppControlClientMessageListner() {

            @Override
            public void receiveWelcomeMessage(AppControlWelcomeMessage message) {
                menuCtrl.connectCalibratorUI(modifier, calibrator);
                String key = message.licenseKey;
                LicenseKey lk = new LicenseKey(key);
                // May queue the EULA or license windows on the Swing thread; this handler does not
                // wait for them and continues to the session fields at once.
                updateWithLicenseKey(lk);

                // A null or malformed id string makes UUID.fromString throw, which ends this
                // handler before the networking adapters reach the menu.
                napp.localSessionID = UUID.fromString(message.localSessionIDString);
                napp.localSpaceName = message.localSpaceName;
                menuCtrl.connectNetworkingUIAdapters(nwa, napp);
            }

            @Override
            public void receiveFrameRate(float frameRate) {
            }
        });

        // Showing the window and connecting run on the event thread after start has returned.
        SwingUtilities.invokeLater(() -> {
            mainWindow.setVisible(true);
            appCtrlClient.connect();
        });
    }

    private JLabel setupLicenseInfoLabel(JPanel panel) {
        JLabel label = new JLabel("");
        panel.add(label);
        return label;
    }

    /**
     * Read once per instance; the validator and every license check below compare keys against
     * this value.
     */
    final String hardwareuuid = Hardware4Mac.getHardwareUUIDNumber();
    /**
     * Handed to the key entry window: false for null or empty text, true for the development key,
     * otherwise the trimmed, upper-cased key is checked against this hardware at the current time,
     * and any exception counts as invalid.
     */
    final LicenseKey.LicenceValidator licenseValidator = new LicenseKey.LicenceValidator() {
        @Override
        public boolean isValidKey(String key) {
            if (key == null) return false;
            if (key.isEmpty()) return false;
            // The development key is compared before trimming and upper-casing, so only an exact
            // match passes here.
            if (key.equals(LicenseKey.DevelopmentKey)) return true;
            String uppercaseTrimmedKey = key.trim().toUpperCase();
            LicenseKey lk = new LicenseKey(uppercaseTrimmedKey);
            try {
                return lk.isValidForHardwareIDAtThisMoment(hardwareuuid);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    };

    /**
     * Either shows the license and enables its features, or, when the key fails the hardware and
     * time check, starts the EULA then key entry sequence; the key callback built here calls this
     * method again with the accepted key, which then takes the valid branch.
     */
    private void updateWithLicenseKey(LicenseKey lk) {
        // A one-element array so the forEach lambda below can append to it; a local String could
        // not be reassigned inside the lambda.
        String[] licenseInfo = {"no valid license"};

        try {

            if (lk.isValidForHardwareIDAtThisMoment(hardwareuuid)) {
                // Example: a key licensing IMMERSIVE only gives 'License valid until <date>', a
                // newline, then 'licensed features: IMMERSIVE'.
                licenseInfo[0] = "License valid until "+lk.getValidUntil().toString()+"\n";;
                licenseInfo[0] += "licensed features:";
                lk.getEnabledFeatures().forEach((feature) -> {
                    licenseInfo[0] += " " + feature.name();
                });

                updateLicenseInfoLabel(licenseInfo[0]);
                button_immersive.setEnabled(lk.getEnabledFeatures().contains(Feature.IMMERSIVE));
                button_nonimmersive.setEnabled(lk.getEnabledFeatures().contains(Feature.NONIMMERSIVE));
                menuCtrl.setFeatures(lk.getEnabledFeatures());
                // With only one of the two modes licensed, switch to that mode
                Set<Feature> features = lk.getEnabledFeatures();
                // Example: features {IMMERSIVE} fail the both-present test and send Immersive;
                // with both modes or neither no command is sent and the render program keeps its
                // current mode.
                if (!features.contains(Feature.IMMERSIVE) || !features.contains(Feature.NONIMMERSIVE)) {
                    if (features.contains(Feature.IMMERSIVE)) {
                        sendCmdMsg(CommandCode.Immersive);
                    } else if (features.contains(Feature.NONIMMERSIVE)) {
                        sendCmdMsg(CommandCode.NonImmersive);
                    }
                }

            } else {

                EnterLicenseKeyWindow.LicenseEnteredCallback callback = new EnterLicenseKeyWindow.LicenseEnteredCallback() {
                    @Override
                    public void onLicenseKeyEntered(String licenskey, int numtrys, boolean savingNecessary) throws Exception {

                        // The window reports cancel as the literal text CANCEL; performQuit(true)
                        // ends the JVM, so the key handling below is not reached.
                        if (licenskey.equals("CANCEL")) {
                            System.out.println("CANCELED DUE TO NO VALID LICENSE");
                            performQuit(true);
                        }
                        String uppercaseTrimmedKey = licenskey.trim().toUpperCase();

                        LicenseKey lk = new LicenseKey(uppercaseTrimmedKey);
                        if (!lk.isValidForHardwareIDAtThisMoment(hardwareuuid)) {
                            // Attempts count from 1 and the window reopens with numtrys + 1 while
                            // numtrys is at most 10, so the eleventh failed key quits; passing
                            // this keeps the same handler for every retry.
                            if (numtrys <= 10) {
                                askForLicenseKey("The license does not match your hardware. Please enter a valid license key!", hardwareuuid, numtrys + 1, licenseValidator, "", this);
                            } else {
                                System.out.println("NO VALID LICENSE");
                                performQuit(true);
                            }
                        } else {
                            // The accepted key is marked valid, sent as a License command and
                            // applied here, which now enables its features.
                            lk.setValid(true);
                            sendLicense(lk.toLicenseKeyString());
                            updateWithLicenseKey(lk);
                            // Saved as license.txt in the license storage folder; file and I/O
                            // errors are printed and do not undo the accepted license.
                            if (savingNecessary) {
                                try {
                                    File path = LicenseKey.getStorageFolder();
                                    File f = new File(path.getAbsolutePath(), "license.txt");
                                    saveStringToFile(lk.toLicenseKeyString(), f);
                                } catch (FileNotFoundException e1) {
                                    e1.printStackTrace();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                };

                // Accepting the EULA opens the key entry window as attempt 1; cancelling sends
                // Quit and exits.
                EULAWindow.EulaAcceptedCallback callbackEULA = new EULAWindow.EulaAcceptedCallback() {
                    @Override
                    public void onEulaAccepted() {

                        askForLicenseKey("Please enter your license key.", hardwareuuid, 1, licenseValidator, "", callback);

                    }

                    @Override
                    public void onCanceled() {
                        System.out.println("CANCELED DUE TO EULA NOT ACCEPTED");
                        performQuit(true);
                    }
                };

                // Only this branch shows the EULA; retries from the key window go straight to
                // askForLicenseKey.
                showEula(callbackEULA);
            }

        } catch (Exception e) {
            // An exception from the check is printed, and the label and buttons keep whatever
            // state they had.
            e.printStackTrace();
        }
    }

    /**
     * Creates only the last missing directory level, because mkdir does not create parents, and
     * throws if that fails; then deletes any old file and writes the string with FileUtils in the
     * platform default charset.
     */
    private void saveStringToFile(String val, File f) throws Exception {
        File path = f.getParentFile();
        if (!path.exists()) {
            boolean worked = path.mkdir();
            if (!worked) {
                throw new Exception("Cannot create directory " + path.getAbsolutePath());
            }
        }
        System.out.println("Saving to " + f.getAbsolutePath() + "...");
        f.delete();
        FileUtils.write(f, val);
    }

    /**
     * Same key flow as at start-up for a user who already has a license: cancel and too many
     * failed keys only print, and the program keeps running with its current license.
     */
    private void renewLicense() {
        EnterLicenseKeyWindow.LicenseEnteredCallback callback = new EnterLicenseKeyWindow.LicenseEnteredCallback() {
            @Override
            public void onLicenseKeyEntered(String licenskey, int numtrys, boolean savingNecessary) throws Exception {

                if (licenskey.equals("CANCEL")) {
                    System.out.println("CANCELED DUE TO NO VALID LICENSE");
                    return;
                }
                String uppercaseTrimmedKey = licenskey.trim().toUpperCase();

                LicenseKey lk = new LicenseKey(uppercaseTrimmedKey);
                if (!lk.isValidForHardwareIDAtThisMoment(hardwareuuid)) {
                    if (numtrys <= 10) {
                        askForLicenseKey("The license does not match your hardware. Please enter a valid license key!", hardwareuuid, numtrys + 1, licenseValidator, "", this);
                    } else {
                        System.out.println("NO VALID LICENSE");
                    }
                } else {
                    lk.setValid(true);
                    sendLicense(lk.toLicenseKeyString());
                    updateWithLicenseKey(lk);

                    if (savingNecessary) {
                        try {
                            File path = LicenseKey.getStorageFolder();
                            File f = new File(path.getAbsolutePath(), "license.txt");
                            saveStringToFile(lk.toLicenseKeyString(), f);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        };

        askForLicenseKey("Please enter your new license key.", hardwareuuid, 1, licenseValidator, "", callback);
    }

    private void updateLicenseInfoLabel(String msg) {
        licenseInfoLabel.setText(msg);
    }

    /**
     * At most one key entry window is kept; each request disposes the previous one before building
     * the next.
     */
    private EnterLicenseKeyWindow licensingWindow;

    /**
     * Builds and shows the window on the event thread, so message listeners on other threads can
     * call it; the key argument is passed to the window unchanged.
     */
    private void askForLicenseKey(String reason, String mac, int numberOfRequests, LicenseKey.LicenceValidator val, String key, EnterLicenseKeyWindow.LicenseEnteredCallback callback) {
        class MyRunnable implements Runnable {
            @Override
            public void run() {
                if (licensingWindow != null) {
                    licensingWindow.dispose();
                    licensingWindow = null;
                }
                licensingWindow = new EnterLicenseKeyWindow(reason, mac, numberOfRequests, "continue", val, key, callback);
                // Closing from the title bar does nothing, so the window goes away only through
                // its own controls or a later dispose.
                licensingWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                int w = 750;
                int h = 450;
                licensingWindow.setSize(w, h);

                // Example: on a 1920x1080 first screen a 750x450 window is placed at (585, 315).
                Point location = getLocationOnFirstScreenForWindowSize(w, h);
                licensingWindow.setLocation(location);
                licensingWindow.setVisible(true);

            }
        }
        MyRunnable r = new MyRunnable();
        SwingUtilities.invokeLater(r);

    }

    private EULAWindow eulaWindow;

    /**
     * Same single-window rule and centring as the license window, for a 750 by 750 EULA window.
     */
    private void showEula(EULAWindow.EulaAcceptedCallback callbackEULA) {
        class MyRunnable implements Runnable {
            @Override
            public void run() {
                if (eulaWindow != null) {
                    eulaWindow.dispose();
                    eulaWindow = null;
                }
                eulaWindow = new EULAWindow(callbackEULA, getEulaHTMLText());
                eulaWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                int w = 750;
                int h = 750;
                eulaWindow.setSize(w, h);
                Point location = getLocationOnFirstScreenForWindowSize(w, h);
                eulaWindow.setLocation(location);
                eulaWindow.setVisible(true);

            }
        }
        MyRunnable r = new MyRunnable();
        SwingUtilities.invokeLater(r);
    }

    /**
     * Loads the EULA HTML beside this class as UTF-8 and points its two image names at the bundled
     * image URLs; any failure, including a missing resource, returns a short fallback page.
     */
    public String getEulaHTMLText() {
        URL topImageUrl = this.getClass().getResource("eula/imagetop.png");
        URL bottomImageUrl = this.getClass().getResource("eula/imagebottom.png");
        InputStream inputStream = this.getClass().getResourceAsStream("eula/eulanew.html");
        try {
            List<String> lines = IOUtils.readLines(inputStream, Charset.forName("UTF8"));
            String eula = StringUtils.join(lines, "\n");
            // Every occurrence of each file name is replaced, so the plain names should appear in
            // the HTML only where the images are referenced.
            eula = StringUtils.replace(eula, "imagetop.png", topImageUrl.toString());
            eula = StringUtils.replace(eula, "imagebottom.png", bottomImageUrl.toString());
            return eula;
        } catch (Exception e) {
            e.printStackTrace();
            return "<html><b>EULA</b><br/>eula text not readable.</html>";
        }
    }


    /**
     * Location that centres a window of the given size on the first screen.
     *
     * @param w width
     * @param h height
     * @return top left corner for the window
     */
    private Point getLocationOnFirstScreenForWindowSize(int w, int h) {
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] screens = environment.getScreenDevices();
        // Takes the first device in the environment's list, which need not be the default screen,
        // and only its mode width and height, so the point is measured from the desktop origin (0,
        // 0).
        GraphicsDevice screen = screens[0];
        DisplayMode mode = screen.getDisplayMode();
        int screenWidth = mode.getWidth();
        int screenHeight = mode.getHeight();
        Dimension dimensionsOfFirstScreen = new Dimension(screenWidth, screenHeight);
        return new Point((dimensionsOfFirstScreen.width / 2) - w / 2, (dimensionsOfFirstScreen.height / 2) - h / 2);
    }

    private void setupFrameRateLabel(JPanel panel) {
        framerateLabel = new JLabel("framerate = ");
        panel.add(framerateLabel);
    }

    @Override
    public void handleAbout(AboutEvent e) {
        // The platform About item shows the menu controller's splash window.
        menuCtrl.showSplashWindow();
    }

    @Override
    public void handlePreferences(PreferencesEvent e) {
        menuCtrl.showPreferencesWindow();
    }

    @Override
    public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
        // Sends Quit to the render program without exiting, then lets the platform finish quitting
        // through the response.
        performQuit(false);
        response.performQuit();
    }

    /**
     * Quit is always sent first; with callSystemExit the JVM ends at once, which the close button
     * and license cancel paths use, while the platform quit passes false.
     */
    protected void performQuit(boolean callSystemExit) {
        SimpleCommandMessage m = SimpleCommandMessage.createWith(Quit);
        this.appCtrlClient.send(m);
        if (callSystemExit) {
            System.exit(0);
        }
    }

    /**
     * Implements the renderer's mask interface remotely: each setter becomes a command with a
     * float or color argument, and each getter returns a field of the last stored welcome message,
     * so a getter does not show a set value until a new welcome message is stored.
     */
    class AppControlMaskModifier implements Jme3DualViewPortRenderer.MaskModifier {

        /**
         * Starts as the default message so getters return values before any welcome is stored.
         */
        private AppControlWelcomeMessage lastMessage = AppControlWelcomeMessage.DefaultMessage;

        @Override
        public float getRingRadius() {
            return lastMessage.ringRadius;
        }

        @Override
        public void setRingRadius(float r) {
            sendFloat(RingRadius, r);
        }

        @Override
        public void setRingColor(ColorRGBA c) {
            sendColorRGBA(RingColor, c);
        }

        @Override
        public void setRingMaskVisibility(boolean visible) {
            // One boolean maps to two distinct command codes rather than an argument.
            if (visible) {
                sendCmdMsg(ShowRingMask);
            } else {
                sendCmdMsg(HideRingMask);
            }
        }

        @Override
        public boolean getRingMaskVisibility() {
            return lastMessage.ringMaskVisibility;
        }

        @Override
        public boolean ringColorIsCalibrationColor() {
            return lastMessage.ringColorIsCalibrationColor;
        }

        @Override
        public boolean ringColorIsBlack() {
            return lastMessage.ringColorIsBlack;
        }

        @Override
        public float getEllipseWidth() {
            return lastMessage.ellipseWidth;
        }

        @Override
        public float getEllipseHeight() {
            return lastMessage.ellipseHeight;
        }

        @Override
        public float getEllipsePosition() {
            return lastMessage.ellipsePosition;
        }

        @Override
        public void setEllipseWidth(float w) {
            sendFloat(EllipseWidth, w);
        }

        @Override
        public void setEllipseHeight(float h) {
            sendFloat(EllipseHeight, h);
        }

        @Override
        public void setEllipsePosition(float p) {
            sendFloat(EllipsePosition, p);
        }

        @Override
        public void setEllipseBlend(float alpha) {
            sendFloat(EllipseBlend, alpha);
        }

        @Override
        public void setEllipseColor(ColorRGBA c) {
            sendColorRGBA(EllipseColor, c);
        }

        @Override
        public void setMaskVisibility(boolean visible) {

        }

        @Override
        public boolean getMaskVisibility() {
            return lastMessage.maskVisibility;
        }

        @Override
        public boolean colorIsCalibrationColor() {
            return lastMessage.maskColorIsCalibrationColor;
        }

        @Override
        public boolean colorIsBlack() {
            return lastMessage.maskColorIsBlack;
        }

        @Override
        public float getShiftHorizontal() {
            return lastMessage.shiftHorizontal;
        }

        @Override
        public float getShiftVertical() {
            return lastMessage.shiftVertical;
        }

        @Override
        public void setShiftVertical(float value) {
            sendFloat(ShiftVertical, value);
        }

        @Override
        public void setShiftHorizontal(float value) {
            sendFloat(ShiftHorizontal, value);
        }

        public void receiveWelcomeMessage(AppControlWelcomeMessage message) {
            lastMessage = message;
        }
    }

    /**
     * Send helpers: each wraps a command code and its arguments in the matching message type and
     * sends it on the shared client.
     */
    private void sendColorRGBA(CommandCode code, ColorRGBA color) {
        SimpleColorRGBAMessage m = SimpleColorRGBAMessage.createWith(code, color);
        appCtrlClient.send(m);
    }

    private void sendFloat(CommandCode c, float f) {
        SimpleCommandWithFloatArgumentMessage m = SimpleCommandWithFloatArgumentMessage.createWith(c, f);
        appCtrlClient.send(m);
    }

    private void sendFloatAndBool(CommandCode c, float f, boolean b) {
        SimpleCommandWithFloatAndBooleanArgumentMessage m = SimpleCommandWithFloatAndBooleanArgumentMessage.createWith(c, f, b);
        appCtrlClient.send(m);
    }

    /**
     * Same pattern for projection calibration: change and set calls become float commands, the
     * overloads with a correction flag send a float and a boolean, and getters read the last
     * stored welcome message.
     */
    public class AppControlProjectionCalibrator implements ProjectionCalibrator {

        private AppControlWelcomeMessage lastMessage = AppControlWelcomeMessage.DefaultMessage;

        @Override
        public void setProjectionParameters(Float sphereScale, Float sphereViewportRadius, Float sphereCamDistance, Float sphereCamFieldOfView) {
        }

        @Override
        public void changeSpherecamDistance(float changeAmount) {
            sendFloat(ChangeSpherecamDistance, changeAmount);
        }

        @Override
        public void setCameraDistance(float distance) {
            sendFloat(CameraDistance, distance);
        }

        /**
         * Uses the same CameraDistance code as the one-argument form; only the message type
         * carrying the boolean differs.
         */
        @Override
        public void setCameraDistance(float distance, boolean correctFOV) {
            sendFloatAndBool(CameraDistance, distance, correctFOV);
        }

        @Override
        public float getCameraDistance() {
            return lastMessage.cameraDistance;
        }

        @Override
        public void changeSpherecamScale(float changeAmount) {
            sendFloat(ChangeSpherecamScale, changeAmount);
        }

        @Override
        public void setSphereScale(float scale) {
            sendFloat(SphereScale, scale);
        }

        @Override
        public float getSphereScale() {
            return lastMessage.sphereScale;
        }

        @Override
        public void changeSpherecamViewPortRadius(float changeAmount) {
            sendFloat(ChangeSpherecamViewPortRadius, changeAmount);
        }

        @Override
        public void setViewPortRadius(float r) {
            System.out.println("setViewPortRadius " + String.valueOf(r));
            sendFloat(ViewPortRadius, r);
        }

        @Override
        public float getViewPortRadius() {
            return lastMessage.viewPortRadius;
        }

        @Override
        public void setSpherecameraFieldOfViewAngleAlongYInDegrees(float fovY) {
            sendFloat(SpherecameraFieldOfViewAngleAlongYInDegrees, fovY);
        }

        @Override
        public void setSpherecameraFieldOfViewAngleAlongYInDegrees(float fovYDeg, boolean correctDistance) {
            sendFloatAndBool(SpherecameraFieldOfViewAngleAlongYInDegrees, fovYDeg, correctDistance);
        }

        @Override
        public float getSpherecameraFieldOfViewAngleAlongYInDegrees() {
            return lastMessage.spherecameraFieldOfViewAngleAlongYInDegrees;
        }

        @Override
        public void registerChangeListener(ProjectionCalibrationValueChangeListener l) {
        }

        @Override
        public void setFOVandDistanceAreConnected(boolean booleanValue) {
        }

        @Override
        public boolean isFOVconnectedToDistance() {
            return lastMessage.isFOVconnectedToDistance;
        }

        @Override
        public void setMode(HisSphericalRendererApplication.AppMode mode) {
        }

        public void receiveWelcomeMessage(AppControlWelcomeMessage message) {
            lastMessage = message;
        }
    }

    /**
     * This turns menu actions into command messages. State getters read the last welcome message,
     * and DefaultMessage until receiveWelcomeMessage is called; auto export and the sketch log are
     * then what this adapter last sent, as the render program sends its welcome only on connect.
     */
    class PerformerAdapter implements MenuActionPerformer {

        /**
         * Held here, but the send helpers this adapter calls use the outer class's client; start
         * passes that same object in.
         */
        private final SimpleAppCtrlClient appCtrlClient;

        private AppControlWelcomeMessage lastMessage = AppControlWelcomeMessage.DefaultMessage;
        /**
         * Field initialisers run in order, so these copy the defaults from lastMessage declared
         * just above.
         */
        private boolean autoExport = lastMessage.autoExport;
        private boolean sketchLog = lastMessage.sketchLog;

        public PerformerAdapter(SimpleAppCtrlClient appCtrlClient) {
            this.appCtrlClient = appCtrlClient;
        }

        /**
         * Replaces the stored state and resets both toggles to the values the render program
         * reported.
         */
        public void receiveWelcomeMessage(AppControlWelcomeMessage message) {
            lastMessage = message;
            autoExport = message.autoExport;
            sketchLog = message.sketchLog;
        }

        @Override
        public String toggleBackGround(String backgroundLabel) {
            sendCmdWithStringArgMsg(ToggleBackground, backgroundLabel);
            return "";
        }

        @Override
        public void setDisplayFps(boolean b) {
            if (b) {
                sendCmdMsg(EnableDisplayFps);
            } else {
                sendCmdMsg(DisbleDisplayFps);
            }
        }

        @Override
        public void setDisplayStatView(boolean b) {
            if (b) {
                sendCmdMsg(EnableDisplayStats);
            } else {
                sendCmdMsg(DisbleDisplayStats);
            }

        }

        @Override
        public void setupAutoExportTimer(boolean enabled) {
            // The flag is stored before sending, so isAutoExportEnabled reflects the request at
            // once, unlike getters that read lastMessage.
            autoExport = enabled;
            if (enabled) {
                sendCmdMsg(EnableAutoExportTimer);
            } else {
                sendCmdMsg(DisbleAutoExportTimer);
            }

        }

        @Override
        public void setupSketchLog(boolean enabled) {
            // Same as auto export: the local flag answers isSketchLogEnabled until the next
            // welcome resets it.
            sketchLog = enabled;
            if (enabled) {
                sendCmdMsg(EnableSketchLog);
            } else {
                sendCmdMsg(DisbleSketchLog);
            }
        }

        @Override
        public void importLocalFile(String directory, String filename, FileTypes ft, String options) {
            sendFileMessage(Import, directory, filename, ft, options);
        }

        @Override
        public void saveToLocalFile(String directory, String filename) {
            sendFileMessage(Save, directory, filename);
        }

        @Override
        public boolean isAutoExportEnabled() {
            return autoExport;
        }

        @Override
        public boolean isSketchLogEnabled() {
            return sketchLog;
        }

        @Override
        public void openLocalFile(String directory, String filename, FileTypes ft) {
            // Open sends the default import options, so opening and importing share the file
            // message form with options.
            sendFileMessage(Open, directory, filename, ft, ImportOptions.createDefaultOptions().toImportOptionsString());
        }

        @Override
        public void clearSky() {
            sendCmdMsg(ClearSky);
        }

        @Override
        public List<File> scanSkyFiles() {
            // Returns the shared immutable empty list, so callers must not add to it.
            return Collections.EMPTY_LIST;
        }

        @Override
        public void eraseAll() {
            sendCmdMsg(EraseAll);
        }

        @Override
        public void setOnlyUseTCP(boolean b) {
            if (b) {
                sendCmdMsg(EnableOnlyTCP);
            } else {
                sendCmdMsg(DisbleOnlyTCP);
            }
        }

        @Override
        public void resetNavigation() {
            sendCmdMsg(ResetNavigation);
        }

        @Override
        public void synchronizeHyvePositions(boolean b) {
            if (b) {
                sendCmdMsg(EnableHyvePositionSyncronization);
            } else {
                sendCmdMsg(DisableHyvePositionSyncronization);
            }
        }

        @Override
        public void setFullscreen(boolean b) {
            if (b) {
                sendCmdMsg(EnableFullscreen);
            } else {
                sendCmdMsg(DisableFullscreen);
            }
        }

        @Override
        public ImmersionMode getMode() {
            // ImmersionMode.valueOf throws if the welcome's mode string names no constant.
            return ImmersionMode.valueOf(lastMessage.immersionMode);
        }

        @Override
        public void enableNonImmersiveMode() {
            sendCmdMsg(NonImmersive);
        }

        @Override
        public void enableImmersiveMode() {
            sendCmdMsg(Immersive);
        }

        @Override
        public boolean getFullScreen() {
            return lastMessage.fullscreen;
        }

        @Override
        public boolean isInertiaNavigationEnabled() {
            return lastMessage.inertiaNavigation;
        }

        @Override
        public void setInertiaNavigationEnabled(boolean selected) {
            if (selected) {
                sendCmdMsg(EnableInertiaNavigation);
            } else {
                sendCmdMsg(DisableInertiaNavigation);
            }
        }

        @Override
        public boolean getSnapDuringHinge() {
            return lastMessage.snapDuringHinge;
        }

        @Override
        public void setSnapDuringHinge(boolean selected) {
            if (selected) {
                sendCmdMsg(EnableSnapDuringHinge);
            } else {
                sendCmdMsg(DisableSnapDuringHinge);
            }
        }
    }

    /**
     * Two forms: import and open carry a file type and an options string, save carries only
     * directory and name.
     */
    private void sendFileMessage(CommandCode code, String directory, String filename, FileTypes ft, String options) {
        FileMessage m = FileMessage.createWith(code, directory, filename, ft, options);
        appCtrlClient.send(m);
    }

    private void sendFileMessage(CommandCode code, String directory, String filename) {
        FileMessage m = FileMessage.createWith(code, directory, filename);
        appCtrlClient.send(m);
    }

    /**
     * Builds the button row; the close button sends Quit and exits at once through
     * performQuit(true).
     */
    private void setupTestButton(JPanel panel) {
        JButton test = new JButton("Close");
        panel.add(test);
        test.addActionListener(e -> performQuit(true));

        panel.add(makeTestButton("get framerate", () -> sendCmdMsg(RequestFrameRate)));

        // Mode buttons are stored in fields because updateWithLicenseKey enables them according to
        // the license.
        this.button_immersive = makeTestButton("immersive", () -> sendCmdMsg(Immersive));
        button_immersive.setEnabled(false);
        panel.add(button_immersive);

        this.button_nonimmersive = makeTestButton("non-immersive", () -> sendCmdMsg(NonImmersive));
        button_nonimmersive.setEnabled(false);
        panel.add(button_nonimmersive);

        panel.add(makeTestButton("send to second screen", () -> {

            // Sends x, y, width and height of the stored screen bounds, e.g. a screen right of a
            // 1920-wide main screen, sized 1280x1024, gives {1920, 0, 1280, 1024}.
            int args[] = {targetRectangle.x, targetRectangle.y, targetRectangle.width, targetRectangle.height};
            sendCmdMsgWithIntArgs(SendToSecondScreen, args);
        }));

        panel.add(makeTestButton("renew license", () -> {
            renewLicense();
        }));

    }

    private void sendCmdMsg(CommandCode cmdString) {
        SimpleCommandMessage m = new SimpleCommandMessage(cmdString.code);
        appCtrlClient.send(m);
    }

    private void sendLicense(String licenseKeyString) {
        // The key string travels as the argument of a License command.
        SimpleCommandWithStringArgumentMessage m = new SimpleCommandWithStringArgumentMessage(License.code, licenseKeyString);
        appCtrlClient.send(m);
    }

    private void sendCmdWithStringArgMsg(CommandCode cmd, String argument) {
        SimpleCommandWithStringArgumentMessage m = new SimpleCommandWithStringArgumentMessage(cmd.code, argument);
        appCtrlClient.send(m);
    }

    /**
     * Exactly the first four integers are read, so args needs at least four entries.
     */
    private void sendCmdMsgWithIntArgs(CommandCode cmdString, int args[]) {
        SimpleCommandWithIntegerArgumentsMessage m = new SimpleCommandWithIntegerArgumentsMessage(cmdString.code, args[0], args[1], args[2], args[3]);
        appCtrlClient.send(m);
    }

    private JButton makeTestButton(String text, Runnable r) {
        JButton test = new JButton(text);
        test.addActionListener(e -> r.run());
        return test;
    }


    @Override
    public Dialog getDialogParentWindow() {
        return null;
    }

    @Override
    public void showNetworkingWindow(final MenuActionPerformer performer) {
        menuCtrl.showNetworkingWindow();
    }

    @Override
    public void showResourceWatcherWindow() {

    }

    @Override
    public void showSceneWindow() {

    }

    @Override
    public OSXApplicationAdapter getOSXApplicationAdapter() {
        return osxAdapter;
    }

    @Override
    public JFrame getMainWindow() {
        return mainWindow;
    }

    @Override
    public ErrorVisualizer getErrorVisualizer() {
        return mainWindow.getErrorVisualizer();
    }

    @Override
    public void showFrameRate(float frameRate) {
        // Example: a rate of 59.8 shows 'framerate = 59.8'.
        framerateLabel.setText("framerate = " + frameRate);
    }

    /**
     * Fetch Information about the Screen
     */
    private void obtainScreenSizeInformations() {

        // Walks every screen and prints its index and id; any screen that is not the default
        // becomes displayDevice, so with several extra screens the last in the list wins and with
        // one screen it stays the default.
        boolean moreThanOneScreenAvailable = false;
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] screens = environment.getScreenDevices();
        int numScreens = screens.length;
        GraphicsDevice defaultScreenDevice = environment.getDefaultScreenDevice();
        GraphicsDevice displayDevice = defaultScreenDevice;

        Dimension dimensionsOfSecondScreen = null;

        for (int i = 0; i < numScreens; i++) {
            GraphicsDevice screen = screens[i];
            System.out.println("screenid=" + i + " idString=" + screen.getIDstring());

            DisplayMode mode = screen.getDisplayMode();
            int screenWidth = mode.getWidth();
            int screenHeight = mode.getHeight();
            if (defaultScreenDevice != screen) {
                displayDevice = screen;
                moreThanOneScreenAvailable = true;
            }
            if (defaultScreenDevice == screen) {
                dimensionsOfSecondScreen = new Dimension(screenWidth, screenHeight);
            }
        }

        // Bounds are in desktop coordinates, so a screen placed right of a 1920-wide main screen
        // starts at x 1920.
        Rectangle gcBounds = displayDevice.getDefaultConfiguration().getBounds();
        Point origin = new Point(gcBounds.x, gcBounds.y);

        Rectangle defaultScreenBounds = defaultScreenDevice.getDefaultConfiguration().getBounds();
        Point defaultScreenCenter = new Point(defaultScreenBounds.x + (defaultScreenBounds.width / 2),
                defaultScreenBounds.y + (defaultScreenBounds.height / 2));

        // Only these bounds are kept; they become the arguments of the 'send to second screen'
        // command.
        targetRectangle = gcBounds;


    }


    private UIHyveApplicationAdapter napp = new UIHyveApplicationAdapter();

    /**
     * Holds the session id and space name from the welcome message; naming the space and each
     * session action are forwarded as string commands, with the UUID sent in its text form.
     */
    private class UIHyveApplicationAdapter implements HyveApplicationAdapter {
        /**
         * Both stay null until the first welcome message fills them.
         */
        public UUID localSessionID = null;
        public String localSpaceName = null;

        @Override
        public void setLocalSpaceName(String hyveName) {
            System.out.println("setLocalSpaceName " + hyveName);
            appCtrlClient.send(SimpleCommandWithStringArgumentMessage.createWith(LocalSpaceName, hyveName));
        }

        @Override
        public String getLocalSpaceName() {
            return localSpaceName;
        }

        @Override
        public UUID getLocalSessionId() {
            return localSessionID;
        }

        @Override
        public void joinSession(UUID id) {
            // id must be non-null, since its text is used both for the log and for the message.
            System.out.println("joinSession " + id.toString());
            appCtrlClient.send(SimpleCommandWithStringArgumentMessage.createWith(JoinSession, id.toString()));
        }

        @Override
        public void visualizeSession(UUID id) {
            System.out.println("visualizeSession " + id.toString());
            appCtrlClient.send(SimpleCommandWithStringArgumentMessage.createWith(VisualizeSession, id.toString()));
        }

        @Override
        public void synchSession(UUID id) {
            System.out.println("synchSession " + id.toString());
            appCtrlClient.send(SimpleCommandWithStringArgumentMessage.createWith(SynchSession, id.toString()));
        }
    }

    /**
     * Registered as a client listener in start and given to the menu on welcome; it keeps the
     * window's latest listeners so replies that arrive later as terminal text reach them.
     */
    private UIHyveNetworkingAdapter nwa = new UIHyveNetworkingAdapter();

    /**
     * Turns the Connection window's networking calls into commands and turns the render program's
     * text replies back into listener calls; each request stores its listener, replacing the
     * previous one, and replies are matched by fixed text prefixes.
     */
    private class UIHyveNetworkingAdapter implements HyveNetworkingAdapter, AppControlClientMessageListner {
        private HyveNetworking.HostingEstablishListener hostingListener;
        private HyveNetworking.ConnectionEstablishListener connListener;
        private InternetReachableHubNodeAdress hubAddress;

        @Override
        public void receiveWelcomeMessage(AppControlWelcomeMessage msg) {
        }

        @Override
        public void receiveFrameRate(float fr) {
        }

        // the render program's answers to the Connection window's host, connect and disconnect
        @Override
        public void receiveTerminalString(String text) {
            // Hosting replies are checked first, then connection replies; a text matching no
            // prefix notifies nobody.
            if (hostingListener != null) {
                if (text.startsWith("ic hosting on port ")) {
                    // Example: 'ic hosting on port 5000' gives port 5000; text after the prefix
                    // that is not a number makes parseInt throw out of this method.
                    int port = Integer.parseInt(text.substring("ic hosting on port ".length()).trim());
                    // the host lives in the render program, on this machine
                    hostingListener.onHostCreated(new HubNodeHost(null) {
                        { address = new InternetReachableHubNodeAdress("localhost", port); }
                        @Override public void start() {}
                        @Override public void stop() {}
                        @Override public boolean isAccepting() { return true; }
                        @Override public int getPort() { return port; }
                    });
                } else if (text.startsWith("ic failed to create host with exception '")) {
                    // the render program's exception text, as Nina's window shows its own
                    hostingListener.onHostCreationFailed(new Exception(StringUtils.removeEnd(text.substring("ic failed to create host with exception '".length()), "'")));
                } else if (text.startsWith("ic host shutdown")) {
                    hostingListener.onHostShutdown();
                }
            }
            // Without a stored connection listener there is no one to tell about connection
            // replies.
            if (connListener == null) return;
            if (text.startsWith("ic connection established to ")) {
                // Passes the address stored by the last asynchConnectToHubNode call, not one
                // parsed from the reply text.
                connListener.onConnectionEstablished(hubAddress);
            } else if (text.startsWith("ic failed to connect to host")) {
                connListener.onConnectionFailed(text, hubAddress.describe());
            } else if (text.startsWith("ic connection removed")) {
                // the window only asks the lost connection to describe itself
                connListener.onConnectionLost(new HubConnection() {
                    @Override public String describe() { return hubAddress.describe(); }
                    @Override public boolean isConnected() { return false; }
                    @Override public HubNode getLocalNode() { return null; }
                    @Override public UUID getRemoteHubNodeId() { return null; }
                    @Override public void establish() {}
                    @Override public void sendSynchMessage(SessionSynchMessage sessionSynchMessage) {}
                    @Override public void sendHandshakeRequestAndCallAfterAnswer(Runnable callback) {}
                    @Override public UUID sendSessionStateSynchRequest(UUID sessionId) { return null; }
                    @Override public void sendNewNodeInHubMessage() {}
                    @Override public void sendNewSessionInNodeEvent(SessionInfo jo) {}
                    @Override public void sendHostWillRestartOnOtherPortMessage(int nextTcpPort) {}
                    @Override public void disConnect() {}
                });
            }
        }

        @Override
        public void asynchConnectToHubNode(String host, int port, HyveNetworking.ConnectionEstablishListener connListener) {
            // The listener and address are stored before sending, so a reply can find them.
            this.connListener = connListener;
            hubAddress = new InternetReachableHubNodeAdress(host, port);
            System.out.println("asynchConnectToHubNode " + host.toString() + " " + port + " using " + connListener);
            appCtrlClient.send(SimpleCommandWithStringAndIntegerArgumentMessage.createWith(AsynchConnectToHubNode, host, port));
        }

        @Override
        public boolean createHost(int port, HyveNetworking.HostingEstablishListener hostingListener) {
            this.hostingListener = hostingListener;
            System.out.println("createHost " + port + " using " + hostingListener);
            // The port is padded with three zeros to fill the four integers the message carries.
            appCtrlClient.send(SimpleCommandWithIntegerArgumentsMessage.createWith(CreateHost, new int[]{port, 0, 0, 0}));
            // The render program creates the host on its side and answers later, which tells the
            // listener (see receiveTerminalString); true lets the window share the session.
            return true;
        }

        @Override
        public void shareSession(UUID sid, boolean mustbeConnected) {
            System.out.println("shareSession " + sid.toString() + " mustbeConnected=" + mustbeConnected);
            // The session id goes as text and the flag as the boolean argument.
            appCtrlClient.send(SimpleCommandWithStringAndBooleanArgumentMessage.createWith(ShareSession, sid.toString(), mustbeConnected));
        }

        @Override
        public void disconnectFromHubNode(HyveNetworking.ConnectionEstablishListener connListener) {
            // Replaces the stored connection listener so the removal reply reaches this one;
            // hubAddress keeps the last connect's address for describe.
            this.connListener = connListener;
            System.out.println("disconnectFromHubNode  using " + connListener);
            appCtrlClient.send(SimpleCommandMessage.createWith(DisconnectFromHubNode));
        }

        @Override
        public void closeHost(HyveNetworking.HostingEstablishListener hostingListener) {
            System.out.println("closeHost  using " + hostingListener);
            // Replaces the hosting listener so the shutdown reply reaches the one passed here.
            this.hostingListener = hostingListener;
            appCtrlClient.send(SimpleCommandMessage.createWith(CloseHost));
        }
    }
}
