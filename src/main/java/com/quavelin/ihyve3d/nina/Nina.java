package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.config.ConfigurationAdapter;
import com.quavelin.hyve3d.config.MaskProperties;
import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.config.NamedFloat;
import com.quavelin.hyve3d.config.NamedString;
import com.quavelin.hyve3d.config.RingMaskProperties;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.CommandHistory;
import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.synch.SynchronizationProgressTracer;
import com.quavelin.hyve3d.data.synch.messages.ChunkedSynchMessage;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyve3d.hyve.GlobalSettings;
import com.quavelin.hyve3d.hyve.HubNodeNetworkingController;
import com.quavelin.hyve3d.hyve.Hyve;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.SatelliteCenter;
import com.quavelin.hyve3d.hyve.SessionVisualizer;
import com.quavelin.hyve3d.hyve.undoredo.HistoryController;
import com.quavelin.hyve3d.inputdevice.InputDeviceManager;
import com.quavelin.hyve3d.network.ResourceProvider;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.interconnection.HubNode;
import com.quavelin.hyve3d.network.interconnection.implementations.SimpleSessionController;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.quavelin.hyve3d.network.messages.TransformMessage;
import com.quavelin.hyveswingapp.InterconnectivityVisualizer;
import com.quavelin.licensing.Feature;
import com.quavelin.licensing.LicenseKey;
import com.quavelin.utils.Hardware4Mac;
import com.quavelin.utils.logging.MessageBox;
import com.quavelin.utils.math.MathUtils;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.texture.TextureCubeMap;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FileDialog;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.awt.desktop.QuitStrategy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Entry point that wires licensing, configuration, networking, the render window and the menu bar.
 * Startup is split between the constructor, start() and finalStep, in that order.
 */
@Deprecated
class Nina implements QuitHandler
{

    private boolean runFromJar;
    private MenuController menuController;	
    private MenuUndoRedoAdapter undoRedoAdapter; 

    private ResourceProviderWatcherWindow resourceWatcherWindow;
    private RotationControlWindow rotationWindow;
    private SceneControlWindow sceneWindow;
    private TrackPadImitationWindow trackPadImitationWindow;
    private PreferencesWindow preferencesWindow;
    private NinaConfiguration cfg;
    private Jme3ApplicationWindow mainWindow;
    private SplashWindow splashWindow;

    private HyveApplication app;

    private NetworkingWindow networkingViewWindow;

    private NetworkServiceManager networkServiceManager;

    private SatelliteCenter satCenter;

    private InputDeviceManager inputDeviceManager;

    private Desktop macApplication;
    private OSXApplicationAdapter adapter;

    private Runnable finalStepRunnable;

    /**
     * Main entry point of application.
     * 
     * @param args
     *             command line arguments, currently ignored.
     */
    public static void main(final String[] args)
    {
        // Limits these two logger trees to SEVERE messages.
        Logger.getLogger("de.lessvoid").setLevel(Level.SEVERE);
        Logger.getLogger("com.jme3").setLevel(Level.SEVERE);

        Nina n = new Nina();
        n.start();
    }

    /**
     * Sets up platform handlers, the splash and the auxiliary windows. Licensing, configuration
     * and networking wait for start().
     */
    private Nina()
    {


        //
        // do applicationscpecific OSX-EAWT-settings
        macApplication = Desktop.getDesktop();
        adapter = new OSXApplicationAdapter();
        // About and Quit go to the adapter now. The Preferences handler is added later, and only
        // when the license has the IMMERSIVE feature.
        macApplication.setQuitHandler(adapter);
        macApplication.setAboutHandler(adapter);
        // On a system quit the platform closes all windows instead of calling System.exit.
        macApplication.setQuitStrategy(QuitStrategy.CLOSE_ALL_WINDOWS); 

        // call this function once to set "Mac" look It should be
        // called prior to creation of any UI
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        // Only stores the Desktop; the menu bar is built later in createMenu.
        menuController = new MenuController(macApplication);

        // Besides the version text, this sets runFromJar, which start() depends on.
        String versionInfo = getImplementationVersionFromManifest();

        versionInfo = "2.11.0 build 503";

        createSplashWindow(versionInfo);
        // Creates the windows that start() connects later; must run before start().
        createMenuRelatedWindows();

    }

    /**
     * Needs mainWindow, so dialogs can only open after finalStep has created it.
     */
    private JFrame getDialogParentWindow(){
        JFrame p = mainWindow.getDialogParentWindow();
        return p;
    }

    /**
     * Centers the dialog on the default screen using its current size. A center of (960,540) and a
     * 600x400 dialog give (660,340).
     */
    private void placeFileDialogToCenterOfFirstScreen(FileDialog fd){
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        mainWindow.getBackgroundWindow().requestFocusInWindow();
        Point c =  getCenterLocationOfDefaultScreen();
        int w = fd.getWidth();
        int h = fd.getHeight();
        Point p = new Point(c.x-(w/2),c.y-(h/2));
        fd.setLocation(p);
    }

    private Point getCenterLocationOfDefaultScreen(){
        return mainWindow.getCenterOfDefaultScreen();
    }

    /**
     * Connects the command history to the Undo and Redo items. Every item update runs on the Swing
     * event thread; calls from other threads are posted with invokeLater.
     */
    private class MenuUndoRedoAdapter implements HistoryController, CommandHistory.StateListener
    {
        private JMenuItem undoMenutItem;
        private JMenuItem redoMenutItem;
        private CommandHistory history;
        private String regularUndoText;
        private String regularRedoText;

        public MenuUndoRedoAdapter(JMenuItem undo, JMenuItem redo)
        {

            undoMenutItem = undo;
            redoMenutItem = redo;
            // The original labels are kept so history info can be appended and later removed
            // again.
            regularUndoText = undo.getText();
            regularRedoText = redo.getText();

            // Both items start disabled until a connected history reports its state.
            onStateChanged(false,false);
        }

        /**
         * Without a connected history, undo and redo do nothing.
         */
        public void undo()
        {
            if(history!=null)
            {
                history.undo();
            }
        }

        public void redo()
        {
            if(history!=null)
            {
                history.redo();
            }
        }

        @Override
        public void connect(CommandHistory history)
        {
            // Null detaches this listener from the current history and disables both items. A
            // non-null history takes this listener over from the previous one; the items change
            // when that history next reports.
            if(history==null)
            {
                if(this.history!=null){
                    this.history.removeStateListener(this);
                }
                this.history = null;
                onStateChanged(false, false);
            }else
            {
                if(this.history!=null){
                    this.history.removeStateListener(this);
                }
                this.history = history;
                this.history.addStateListener(this);
            }
        }

        @Override
        public void onStateChanged(final boolean hasUndos, final boolean hasRedos)
        {
            Runnable r = new Runnable(){
                @Override
                public void run() {
                    undoMenutItem.setEnabled(hasUndos);
                    redoMenutItem.setEnabled(hasRedos);
                }
            };

            if(!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(r);
            }else
            {
                r.run();
            }
        }

        @Override
        public void onInfoAvailable(final String undoInfo,final String redoInfo)
        {
            Runnable r = new Runnable(){
                @Override
                public void run() {
                    if(undoInfo!=null)
                    {
                        undoMenutItem.setText(regularUndoText+" "+undoInfo);
                    }else
                    {
                        undoMenutItem.setText(regularUndoText);
                    }

                    if(redoInfo!=null)
                    {
                        redoMenutItem.setText(regularRedoText+" "+redoInfo);
                    }else
                    {
                        redoMenutItem.setText(regularRedoText);
                    }
                }
            };

            if(!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(r);
            }else
            {
                r.run();
            }
        }
    }

  /**
   * Lists files ending in .dds directly in the "sky" folder of the asset folder, without
   * subfolders. The asset folder is set in start().
   */
  private List<File> scanSkyFiles(){
		File skyFolder = new File(app.getHyveAssetFolder(),"sky");
		
		Collection<File> iter = FileUtils.listFiles(skyFolder ,new String[] {"dds"}, false);
		ArrayList<File> files = new ArrayList<File>(iter);
		
		return files;
	}

    /**
     * Builds the menu bar. Each menu has two visibility flags: its own entry in menuVisibility and
     * menuesGenerallyVisible. A menu shows only when both are true.
     */
    private class MenuController
    {
        private Desktop macApplication;
        private NinaConfiguration config;
        private JMenu menuDeveloper;
        private JMenu menuMisc;
        private Set<Feature> enabledFeatures;

        private JCheckBoxMenuItem showFPS;
        private JSeparator modeSeparator;
        private JCheckBoxMenuItem menuItem_enableImmersiveMode;
        private JCheckBoxMenuItem menuItem_enableNonImmersiveMode;
        private JCheckBoxMenuItem toggleFullScreen;
        private JCheckBoxMenuItem highlightMask;

        private JMenu menuDisplay;

        private boolean useAlternativeSaveDialog = true;
        private File currentDirectory = null;

        private JMenuBar menubar;

        private boolean menuesGenerallyVisible = false;
        private Map<JMenu,Boolean> menuVisibility = new HashMap<JMenu,Boolean>();

        private JMenu fileMenu;

        private JMenu menuEdit;

        private JMenu networkingMenu;


        public MenuController(Desktop macApplication)
        {
            this.macApplication = macApplication;

        }


        /**
         * All six menus need an entry in menuVisibility before this runs, since a missing one
         * fails unboxing a null Boolean. createMenuBar puts all six.
         */
        private void updateMenuVisibilities(){
            fileMenu.setVisible(menuVisibility.get(fileMenu)&&menuesGenerallyVisible);
            menuEdit.setVisible(menuVisibility.get(menuEdit)&&menuesGenerallyVisible);
            networkingMenu.setVisible(menuVisibility.get(networkingMenu)&&menuesGenerallyVisible);
            menuDisplay.setVisible(menuVisibility.get(menuDisplay)&&menuesGenerallyVisible);
            menuMisc.setVisible(menuVisibility.get(menuMisc)&&menuesGenerallyVisible);
            menuDeveloper.setVisible(menuVisibility.get(menuDeveloper)&&menuesGenerallyVisible);
        }

        public void showMenus()
        {
            menuesGenerallyVisible = true;
            updateMenuVisibilities();
        }

        /**
         * In fullscreen the menus stay hidden until showMenus; in a window they show at once. The
         * config must be connected first.
         */
        public void createMenu(boolean isFullscreen)
        {
            if(!isFullscreen)
            {
                menuesGenerallyVisible = true;
            }

            macApplication.setDefaultMenuBar(createMenuBar());

            updateMenuVisibilities();
        }

        /**
         * The flag is kept, so a developer menu enabled while the menus are hidden appears once
         * showMenus runs.
         */
        public void setDevelopermode(boolean enable){
            menuVisibility.put(menuDeveloper, enable);
            menuDeveloper.setVisible(enable&&menuesGenerallyVisible);
        }

        private void setAutoExportEnabled(boolean enabled)
        {
            setupAutoExportTimer(enabled);
        }

        private void setSketchLogEnabled(boolean enabled)
        {
            setupSketchLog(enabled);
        }

        /**
         * Also creates undoRedoAdapter, which start() hands to the local hyve afterwards.
         */
        private JMenuBar createMenuBar() {

            menubar = new JMenuBar();

            fileMenu = new JMenu("File");
            menuVisibility.put(fileMenu,true);
            JMenu scaffoldMenu = new JMenu("Background geometry");
            for(String item : new String[] {"Cube forest","Training geometries",})
            {
                final String s = item;
                final JMenuItem bgCity = new JMenuItem(s);
                scaffoldMenu.add(bgCity);
                bgCity.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                // toggleBackGround returns the new item text.
                                String menuEntry = app.toggleBackGround(s);
                                bgCity.setText(menuEntry);
                            }
                        });

                    }
                });
            }

            JMenu menu_import = new JMenu("Import...");
            JMenuItem mi_importObj = new JMenuItem("Wavefront (*.obj)");
            menu_import.add(mi_importObj);
            mi_importObj.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    final String fileHint = " '*.obj' or '*.zip' ";
                    final String[] validTypes = new String[]{".obj",".zip"};
                    final FileDialog fd = new FileDialog(getDialogParentWindow(), "open a "+fileHint+"file" , FileDialog.LOAD);
                    fd.setAlwaysOnTop(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    fd.setVisible(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    String filename = fd.getFile();
                    String dir = fd.getDirectory();
                    if (filename != null) {
                        System.out.println("You chose " + filename + " in " + dir );

                        boolean hasValidType = false;
                        for(String vt : validTypes)
                        {
                            // The suffix match ignores case, so "Model.OBJ" is accepted.
                            if(filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if(hasValidType)
                        {
                            // Zip archives import as OBJ_ZIPPED; every other name accepted here
                            // imports as OBJ.
                            FileTypes ft = (filename.toLowerCase().endsWith(".zip"))?(FileTypes.OBJ_ZIPPED):(FileTypes.OBJ);
                            importLocalFile(dir, filename, ft);
                        }else
                        {
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n"+StringUtils.join(validTypes, " "));
                        }
                    }else{
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_importObj.setEnabled(true);

            JMenuItem mi_importFBX = new JMenuItem("FBX (*.fbx)");
            menu_import.add(mi_importFBX);
            mi_importFBX.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    final String fileHint = " '*.fbx' ";
                    final String[] validTypes = new String[]{".fbx"};

                    final FileDialog fd = new FileDialog(getDialogParentWindow(), "open a "+fileHint+"file" , FileDialog.LOAD);
                    fd.setAlwaysOnTop(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    fd.setVisible(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    String filename = fd.getFile();
                    String dir = fd.getDirectory();
                    if (filename != null) {
                        System.out.println("You chose " + filename + " in " + dir );

                        boolean hasValidType = false;
                        for(String vt : validTypes)
                        {
                            if(filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if(hasValidType)
                        {
                            FileTypes ft = FileTypes.FBX;
                            importLocalFile(dir, filename, ft);
                        }else
                        {
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n"+StringUtils.join(validTypes, " "));
                        }
                    }else{
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_importFBX.setEnabled(true);


            JMenuItem mi_importPointCloudFile = new JMenuItem("Pointcloud (*.ply)");
            menu_import.add(mi_importPointCloudFile);
            mi_importPointCloudFile.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    final String fileHint = "'*.ply' ";
                    final String[] validTypes = new String[]{".ply"};
                    final FileDialog fd = new FileDialog(getDialogParentWindow(), "open a "+fileHint+"file" , FileDialog.LOAD);
                    fd.setAlwaysOnTop(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    fd.setVisible(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    String filename = fd.getFile();
                    String dir = fd.getDirectory();
                    if (filename != null) {
                        System.out.println("You chose " + filename + " in " + dir );

                        boolean hasValidType = false;
                        for(String vt : validTypes)
                        {
                            if(filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if(hasValidType)
                        {
                            // Only names ending in .ply get here, so the type is always
                            // PLY_POINTCLOUD.
                            FileTypes ft = (filename.toLowerCase().endsWith(".ply"))?(FileTypes.PLY_POINTCLOUD):(FileTypes.UNKNOWN);
                            importLocalFile(dir, filename, ft);
                        }else
                        {
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n"+StringUtils.join(validTypes, " "));
                        }
                    }else{
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_importPointCloudFile.setEnabled(true);

            JMenuItem mi_importHyve = new JMenuItem("Hyve-3D (*.hyve)");
            menu_import.add(mi_importHyve);
            mi_importHyve.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    final String fileHint = " '*.hyve' ";
                    final String[] validTypes = new String[]{".hyve"};

                    final FileDialog fd = new FileDialog(getDialogParentWindow(), "open a "+fileHint+"file" , FileDialog.LOAD);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    fd.setAlwaysOnTop(true);
                    fd.setVisible(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    String filename = fd.getFile();
                    String dir = fd.getDirectory();
                    if (filename != null) {
                        System.out.println("You chose " + filename + " in " + dir );

                        boolean hasValidType = false;
                        for(String vt : validTypes)
                        {
                            if(filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if(hasValidType)
                        {
                            importLocalFile(dir, filename, FileTypes.HYVE);
                        }else
                        {
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n"+StringUtils.join(validTypes, " "));
                        }
                    }else{
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_importHyve.setEnabled(true);


            JMenuItem mi_importOGRE = new JMenuItem("Asset (zip package)");
            mi_importOGRE.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    final String fileHint = " '*.zip' ";
                    final String[] validTypes = new String[]{".zip"};

                    final FileDialog fd = new FileDialog(getDialogParentWindow(), "open a "+fileHint+"file" , FileDialog.LOAD);
                    fd.setAlwaysOnTop(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    fd.setVisible(true);
                    String filename = fd.getFile();
                    String dir = fd.getDirectory();
                    if (filename != null) {
                        System.out.println("You chose " + filename + " in " + dir );

                        boolean hasValidType = false;
                        for(String vt : validTypes)
                        {
                            if(filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if(hasValidType)
                        {
                            importLocalFile(dir, filename, FileTypes.OGRE_ZIPPED);
                        }else
                        {
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n"+StringUtils.join(validTypes, " "));
                        }
                    }else{
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_importOGRE.setEnabled(true);
            menu_import.add(mi_importOGRE);

            JMenu menu_export = new JMenu("Export...");
            menu_export.add(new JSeparator());

            JMenuItem mi_exportSTL = new JMenuItem("3D Sketches to STL file");
            menu_export.add(mi_exportSTL);
            mi_exportSTL.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    System.out.println("Export STL...");

                    String filename = null;
                    String directory = null;
                    final String[] validTypes = new String[]{".stl"};

                    // useAlternativeSaveDialog starts true, which selects a Swing chooser;
                    // otherwise a native save dialog opens.
                    if(useAlternativeSaveDialog){
                        JFileChooser fc = new JFileChooser();
                        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        fc.setAcceptAllFileFilterUsed(false);
                        // currentDirectory is shared by the STL, DXF and Save choosers. It starts
                        // at the Desktop in the user's home and then follows the last chosen
                        // folder.
                        if(currentDirectory==null){
                            String home = System.getProperty("user.home");
                            currentDirectory = new File(home + File.separator + "Desktop");
                        }

                        File suggestedfile = new File(currentDirectory,"Untitled.stl");
                        fc.setSelectedFile(suggestedfile);

                        FileFilter ff = new FileFilter() {

                            @Override
                            public String getDescription() {
                                return "*.stl";
                            }

                            @Override
                            public boolean accept(File f) {
                                if(f==null){
                                    return false;
                                }

                                if (f.isFile() && f.getName().toLowerCase().endsWith("stl")) {
                                    return true;
                                }
                                return false;
                            }
                        };

                        fc.setFileFilter(ff);
                        int returnVal = fc.showDialog(getDialogParentWindow(),"Export");

                        if(returnVal == JFileChooser.APPROVE_OPTION) {
                            File file = fc.getSelectedFile();
                            filename = file.getName();
                            // A name without the exact ".stl" suffix gets it appended, so on this
                            // branch the check below always passes. Only a name from the native
                            // dialog can be rejected.
                            if(!filename.endsWith(".stl")){
                                filename = filename+".stl";
                            }
                            directory = file.getParent();
                            currentDirectory = new File(directory);
                        }
                        else{
                            filename = null;
                            directory = null;
                        }

                    }else{
                        FileDialog fd2 = new FileDialog(getDialogParentWindow(), "Export STL", FileDialog.SAVE);
                        fd2.setFile("Untitled.stl");
                        fd2.setAlwaysOnTop(true);
                        placeFileDialogToCenterOfFirstScreen(fd2);
                        fd2.setVisible(true);
                        filename= fd2.getFile();
                        directory = fd2.getDirectory();
                    }

                    if (filename != null) {
                        boolean hasValidType = false;
                        for(String vt : validTypes)
                        {
                            if(filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if(hasValidType)
                        {
                            saveToLocalFile(directory, filename);
                        }else
                        {
                            MessageBox.show("You have to chose a filename with the ending:\n"+StringUtils.join(validTypes, " "));
                        }
                    }else{
                        System.out.println("You cancelled the choice");
                    }
                }
            });

            JMenuItem mi_exportDXF = new JMenuItem("3D Sketches to DXF file");
            menu_export.add(mi_exportDXF);
            mi_exportDXF.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    System.out.println("Export DXF...");

                    String filename = null;
                    String directory = null;
                    final String[] validTypes = new String[]{".dxf"};

                    if(useAlternativeSaveDialog){
                        JFileChooser fc = new JFileChooser();
                        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        fc.setAcceptAllFileFilterUsed(false);
                        if(currentDirectory==null){
                            String home = System.getProperty("user.home");
                            currentDirectory = new File(home + File.separator + "Desktop");
                        }

                        File suggestedfile = new File(currentDirectory,"Untitled.dxf");
                        fc.setSelectedFile(suggestedfile);

                        FileFilter ff = new FileFilter() {

                            @Override
                            public String getDescription() {
                                return "*.dxf";
                            }

                            @Override
                            public boolean accept(File f) {
                                if(f==null){
                                    return false;
                                }

                                if (f.isFile() && f.getName().toLowerCase().endsWith("dxf")) {
                                    return true;
                                }
                                return false;
                            }
                        };

                        fc.setFileFilter(ff);
                        int returnVal = fc.showDialog(getDialogParentWindow(),"Export");

                        if(returnVal == JFileChooser.APPROVE_OPTION) {
                            File file = fc.getSelectedFile();
                            filename = file.getName();
                            // Same suffix rule as the STL export.
                            if(!filename.endsWith(".dxf")){
                                filename = filename+".dxf";
                            }
                            directory = file.getParent();
                            currentDirectory = new File(directory);
                        }
                        else{
                            filename = null;
                            directory = null;
                        }

                    }else{
                        FileDialog fd2 = new FileDialog(getDialogParentWindow(), "Export DXF", FileDialog.SAVE);
                        fd2.setFile("Untitled.dxf");
                        fd2.setAlwaysOnTop(true);
                        placeFileDialogToCenterOfFirstScreen(fd2);
                        fd2.setVisible(true);
                        filename= fd2.getFile();
                        directory = fd2.getDirectory();
                    }

                    if (filename != null) {
                        boolean hasValidType = false;
                        for(String vt : validTypes)
                        {
                            if(filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if(hasValidType)
                        {
                            saveToLocalFile(directory, filename);
                        }else
                        {
                            MessageBox.show("You have to chose a filename with the ending:\n"+StringUtils.join(validTypes, " "));
                        }
                    }else{
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_exportDXF.setEnabled(true);


            menu_export.add(new JSeparator());

            final String disableText = "Disable automatic export to dxf";
            final String enableText =  "Enable automatic export to dxf";

            final JMenuItem enableAutoExport = new JMenuItem(enableText);
            enableAutoExport.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    // The label shows what the next click does. The state comes from whether the
                    // auto-export timer exists.
                    if(isAutoExportEnabled()){
                        setAutoExportEnabled(false);
                        enableAutoExport.setText(enableText);
                    }else{
                        setAutoExportEnabled(true);
                        enableAutoExport.setText(disableText);
                    }
                }
            });
            menu_export.add(enableAutoExport);


            final String disableText1 = "Disable sketch log";
            final String enableText1 =  "Enable sketch log";

            final JMenuItem enableSketchLog = new JMenuItem(enableText1);
            enableSketchLog.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    // Same pattern; the state comes from the application's session logging.
                    if(isSketchLogEnabled()){
                        setSketchLogEnabled(false);
                        enableSketchLog.setText(enableText1);
                    }else{
                        setSketchLogEnabled(true);
                        enableSketchLog.setText(disableText1);
                    }
                }
            });
            menu_export.add(enableSketchLog);



            JMenuItem open = new JMenuItem("Open (*.hyve) ...");
            open.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    final String fileHint = " '*.hyve' ";
                    // ".xml" is accepted along with ".hyve", and both open as FileTypes.HYVE.
                    final String[] validTypes = new String[]{".hyve",".xml"};

                    final FileDialog fd = new FileDialog(getDialogParentWindow(), "open a "+fileHint+"file" , FileDialog.LOAD);
                    fd.setAlwaysOnTop(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    fd.setVisible(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    String filename = fd.getFile();
                    String dir = fd.getDirectory();
                    if (filename != null) {
                        System.out.println("You chose " + filename + " in " + dir );

                        boolean hasValidType = false;
                        for(String vt : validTypes)
                        {
                            if(filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if(hasValidType)
                        {
                            openLocalFile(dir, filename,FileTypes.HYVE);
                        }else
                        {
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n"+StringUtils.join(validTypes, " "));
                        }
                    }else{
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            open.setEnabled(true);

            JMenuItem saveAsItem = new JMenuItem("Save (*.hyve) ...");
            // Shift plus the platform menu shortcut key and S, for example Shift-Cmd-S on macOS.
            saveAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            saveAsItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    System.out.println("Save As...");

                    String filename = null;
                    String directory = null;

                    if(useAlternativeSaveDialog){
                        JFileChooser fc = new JFileChooser();
                        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        fc.setAcceptAllFileFilterUsed(false);
                        if(currentDirectory==null){
                            String home = System.getProperty("user.home");
                            currentDirectory = new File(home + File.separator + "Desktop");
                        }

                        File suggestedfile = new File(currentDirectory,"Untitled.hyve");
                        fc.setSelectedFile(suggestedfile);

                        FileFilter ff = new FileFilter() {

                            @Override
                            public String getDescription() {
                                return "*.hyve";
                            }

                            @Override
                            public boolean accept(File f) {
                                if(f==null){
                                    return false;
                                }

                                if (f.isFile() && f.getName().toLowerCase().endsWith("hyve")) {
                                    return true;
                                }
                                return false;
                            }
                        };

                        fc.setFileFilter(ff);
                        int returnVal = fc.showSaveDialog(getDialogParentWindow());

                        if(returnVal == JFileChooser.APPROVE_OPTION) {
                            File file = fc.getSelectedFile();
                            filename = file.getName();
                            if(!filename.endsWith(".hyve")){
                                filename = filename+".hyve";
                            }
                            directory = file.getParent();
                            currentDirectory = new File(directory);
                        }
                        else{
                            filename = null;
                            directory = null;
                        }

                    }else{
                        FileDialog fd2 = new FileDialog(getDialogParentWindow(), "Save", FileDialog.SAVE);
                        fd2.setFile("Untitled.hyve");
                        fd2.setAlwaysOnTop(true);
                        placeFileDialogToCenterOfFirstScreen(fd2);
                        fd2.setVisible(true);
                        filename= fd2.getFile();
                        directory = fd2.getDirectory();
                    }

                    // Unlike the exports, the chosen name is not checked for an extension here.
                    if (filename != null) {
                        saveToLocalFile(directory, filename);
                    }
                }
            });
            saveAsItem.setEnabled(true);

            fileMenu.add(open);
            fileMenu.add(saveAsItem);
            fileMenu.add(new JSeparator());
            fileMenu.add(menu_import);
            fileMenu.add(menu_export);
            fileMenu.add(new JSeparator());
            fileMenu.add(scaffoldMenu);
            

            
            JMenu skySelectMenu = new JMenu("Sky");            
            final JMenuItem noSky = new JMenuItem("Remove");
            noSky.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					clearSky();
				}
			});
            
            // The sky menu is rebuilt each time it opens, so new .dds files in the sky folder
            // appear without a restart. Any exception while scanning leaves a single placeholder
            // entry.
            skySelectMenu.addMenuListener(new MenuListener() {				
				@Override
				public void menuSelected(MenuEvent e) {
					skySelectMenu.removeAll();
					try
		            {
						List<File> skyFiles = scanSkyFiles();
						for(final File f:skyFiles)
						{							
							// The label drops ".dds", so "night.dds" shows as "night".
							JMenuItem item = new JMenuItem(StringUtils.remove(f.getName(),".dds"));
							skySelectMenu.add(item);
							
							item.addActionListener(new ActionListener() {
								@Override
	                    		public void actionPerformed(final ActionEvent arg0) {			                    			
			                        final String dir = f.getParent();
			                        FileTypes ft = (f.getName().toLowerCase().endsWith(".dds"))? FileTypes.DDS_SKY : FileTypes.UNKNOWN;
			                        importLocalFile(dir, f.getName(), ft);			                    			    							
	                    		}
		            			});
						}
						
		            }catch(Exception ex){
		            	JMenuItem item = new JMenuItem("No sky files found.");
		            	skySelectMenu.add(item);		            	
		            }
					
					// The Remove item is added again after the separator every time, since
					// removeAll dropped it.
					skySelectMenu.add(new JSeparator());					
					skySelectMenu.add(noSky);
				}
				
				@Override
				public void menuDeselected(MenuEvent e) {						
				}				
				@Override
				public void menuCanceled(MenuEvent e) {						
				}
			});
            
            JMenu skyMenu = new JMenu("Sky");
            fileMenu.add(skySelectMenu);

            boolean showImportDDS = false;
            if(showImportDDS)
            {
                JMenuItem skydds = new JMenuItem("Import *.dds file");
                skyMenu.add(skydds);            
                skydds.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent arg0) {
                        final String fileHint = " '*.dds'";
                        final String[] validTypes = new String[]{".dds"};

                        final FileDialog fd = new FileDialog(getDialogParentWindow(), "open a "+fileHint+"file" , FileDialog.LOAD);
                        fd.setAlwaysOnTop(true);
                        placeFileDialogToCenterOfFirstScreen(fd);
                        fd.setVisible(true);
                        String filename = fd.getFile();
                        String dir = fd.getDirectory();
                        if (filename != null) {
                            System.out.println("You chose " + filename + " in " + dir );

                            boolean hasValidType = false;
                            for(String vt : validTypes)
                            {
                                if(filename.toLowerCase().endsWith(vt))
                                {
                                    hasValidType = true;
                                    break;
                                }
                            }

                            if(hasValidType)
                            {
                                FileTypes ft = (filename.toLowerCase().endsWith(".dds"))?(FileTypes.DDS_SKY):(FileTypes.UNKNOWN);
                                importLocalFile(dir, filename, ft);
                            }else
                            {
                                MessageBox.show("You have to select one of the following filetypes for this import type:\n"+StringUtils.join(validTypes, " "));
                            }
                        }else{
                            System.out.println("You cancelled the choice");
                        }
                    }
                });
                skydds.setEnabled(true);
            }

            menubar.add(fileMenu);

            menuEdit = new JMenu("Edit");
            menubar.add(menuEdit);
            menuVisibility.put(menuEdit, true);


            JMenuItem undo = new JMenuItem("Undo");
            undo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    undoRedoAdapter.undo();
                }
            });
            undo.setEnabled(false);

            JMenuItem redo = new JMenuItem("Redo");
            redo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    undoRedoAdapter.redo();
                }
            });
            redo.setEnabled(false);


            // The items start disabled; the adapter enables them from history state.
            undoRedoAdapter = new MenuUndoRedoAdapter(undo, redo);

            boolean showUndoRedoInEditMenu = false;
            if(showUndoRedoInEditMenu)
            {
                menuEdit.add(undo);
                menuEdit.add(redo);
                menuEdit.add(new JSeparator());
            }

            JMenuItem eraseAll = new JMenuItem("Erase all");
            eraseAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    System.out.println("Erase all!");
                    eraseAll();
                }
            });
            eraseAll.setEnabled(true);
            menuEdit.add(eraseAll);


            networkingMenu = new JMenu("Network");
            menubar.add(networkingMenu);
            menuVisibility.put(networkingMenu, true);



            JMenuItem overview = new JMenuItem("Connection ...");
            overview.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            if(networkingViewWindow!=null)
                            {
                                networkingViewWindow.setVisible(true);
                            }
                        }
                    });

                }
            });
            networkingMenu.add(overview);

            networkingMenu.add(new JSeparator());

            final JCheckBoxMenuItem onlyusetcp = new JCheckBoxMenuItem("Only use TCP (no UDP)",false);
            onlyusetcp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            boolean b = onlyusetcp.isSelected();
                            setOnlyUseTCP(b);
                        }
                    });
                }
            });
            networkingMenu.add(onlyusetcp);

            highlightMask = new JCheckBoxMenuItem("Communication light",false);
            networkingMenu.add(highlightMask);
            // Toggles the ellipse color between black and the calibration color. The renderer's
            // current color, not the checkbox, decides the direction.
            highlightMask.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e){
                    Jme3DualViewPortRenderer.MaskModifier maskModifier = mainWindow.getMaskModifier();
                    boolean b = maskModifier.colorIsCalibrationColor();
                    if(b)
                    {
                        maskModifier.setEllipseColor(ColorRGBA.Black);
                    }else
                    {
                        maskModifier.setEllipseColor(NinaConfiguration.CalibrationColor);
                    }
                }
            });
            // Syncs the checkbox with the renderer's color each time the menu opens.
            networkingMenu.addMenuListener(new MenuListener(){
                public void	menuSelected(MenuEvent e){
                    Jme3DualViewPortRenderer.MaskModifier maskModifier = mainWindow.getMaskModifier();
                    boolean b = maskModifier.colorIsCalibrationColor();
                    highlightMask.setState(b);
                }
                public void menuDeselected(MenuEvent e){                  
                    //nothing to do here
                }
                public void menuCanceled(MenuEvent e){                 
                    //nothing to do here
                }
            });

            menuDisplay = new JMenu("Display");
            menubar.add(menuDisplay);
            menuVisibility.put(menuDisplay, true);

            menuItem_enableImmersiveMode = new JCheckBoxMenuItem("Immersive");
            menuItem_enableNonImmersiveMode = new JCheckBoxMenuItem("Non-immersive");
            menuItem_enableImmersiveMode.setEnabled(false);

            menuItem_enableImmersiveMode.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            mainWindow.enableImmersiveMode();
                            menuItem_enableImmersiveMode.setEnabled(false);
                            menuItem_enableNonImmersiveMode.setEnabled(true);
                        }
                    });
                }
            });
            menuDisplay.add(menuItem_enableImmersiveMode);
            menuItem_enableNonImmersiveMode.setEnabled(true);
            menuItem_enableNonImmersiveMode.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            mainWindow.enableNonImmersiveMode();
                            menuItem_enableImmersiveMode.setEnabled(true);
                            menuItem_enableNonImmersiveMode.setEnabled(false);
                        }
                    });
                }
            });
            menuDisplay.add(menuItem_enableNonImmersiveMode);

            modeSeparator = new JSeparator();
            menuDisplay.add(modeSeparator);

            // Each time the menu opens, the states are re-derived from mainWindow's mode. The
            // current mode's item is checked and disabled; the other is enabled.
            menuDisplay.addMenuListener(new MenuListener(){
                public void	menuSelected(MenuEvent e){
                    ImmersionMode immersionmode = mainWindow.getMode();
                    menuItem_enableImmersiveMode.setEnabled(!immersionmode.equals(ImmersionMode.IMMERSIVE));
                    menuItem_enableNonImmersiveMode.setEnabled(!immersionmode.equals(ImmersionMode.NONIMMERSIVE));
                    menuItem_enableImmersiveMode.setSelected(immersionmode.equals(ImmersionMode.IMMERSIVE));
                    menuItem_enableNonImmersiveMode.setSelected(immersionmode.equals(ImmersionMode.NONIMMERSIVE));
                }
                public void menuDeselected(MenuEvent e){  }
                public void menuCanceled(MenuEvent e){ }
            });
            
            
            // The initial state comes from config, which start() sets to the window's actual state
            // before createMenu.
            toggleFullScreen = new JCheckBoxMenuItem("Fullscreen",config.getFullScreen());
            toggleFullScreen.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            boolean b = toggleFullScreen.isSelected();
                            mainWindow.setFullscreen(b);
                            // The choice is also stored in the configuration.
                            config.setFullScreen(b);
                        }
                    });
                }
            });
            menuDisplay.add(toggleFullScreen);
            menuDisplay.add(new JSeparator());

            showFPS = new JCheckBoxMenuItem("Show statistics and FPS",false);
            menuDisplay.add(showFPS);
            showFPS.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    boolean b = showFPS.isSelected();
                    mainWindow.setDisplayFps(b);
                    mainWindow.setDisplayStatView(b);
                }
            });

            menuMisc = new JMenu("Control");
            menuMisc.setVisible(true);
            menubar.add(menuMisc);
            menuVisibility.put(menuMisc, true);


            JMenuItem sceneWindow = new JMenuItem("Light control ...");
            sceneWindow.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {

                            showSceneWindow();
                        }
                    });
                }
            });
            menuMisc.add(sceneWindow);

            final JCheckBoxMenuItem pullSpaces = new JCheckBoxMenuItem("Control navigation of remote Hyve-3D");
            pullSpaces.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            boolean b = pullSpaces.isSelected();
                            synchronizeHyvePositions(b);
                        }
                    });
                }
            });
            menuMisc.add(pullSpaces);

            JMenuItem resetNav = new JMenuItem("Reset navigation to origin");
            resetNav.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            resetNavigation();
                        }

                    });
                }
            });
            menuMisc.add(resetNav);


            // These checkboxes write straight into static fields of GlobalSettings.
            final JCheckBoxMenuItem cb = new JCheckBoxMenuItem("Inertia navigation",GlobalSettings.InertiaNavigationEnabled);
            cb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    GlobalSettings.InertiaNavigationEnabled = cb.isSelected();
                }
            });
            menuMisc.add(cb);

            final JCheckBoxMenuItem cb1 = new JCheckBoxMenuItem("Snap during hinge",GlobalSettings.SnapDuringHinge);
            cb1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    GlobalSettings.SnapDuringHinge = cb1.isSelected();
                }

            });
            menuMisc.add(cb1);

            // Hidden until setDevelopermode(true) is called; see enableDeveloperMode.
            menuDeveloper = new JMenu("Developer Tools");
            menuDeveloper.setVisible(false);
            menubar.add(menuDeveloper);
            menuVisibility.put(menuDeveloper, false);

            JMenuItem resourceWindow = new JMenuItem("Rendered Resources Debug Window");
            resourceWindow.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            showResourceWatcherWindow();
                        }
                    });
                }
            });
            menuDeveloper.add(resourceWindow);

            JMenuItem rotWindow = new JMenuItem("Rotation Debug Window");
            rotWindow.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            showRotationWindow();
                        }
                    });
                }
            });
            menuDeveloper.add(rotWindow);


            JMenuItem trackpadWindow = new JMenuItem("TrackPad Imitation Window");
            trackpadWindow.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            showTrackPadImitationWindow();
                        }
                    });
                }
            });
            menuDeveloper.add(trackpadWindow);

            return menubar;
        }


        public void connectConfig(NinaConfiguration cfg)
        {
            config =cfg;
        }

        /**
         * Reports the menu's visibility, not the stored flag. It is false while the menus are
         * generally hidden, even if the developer menu was enabled.
         */
        public boolean isDeveloperModeEnabled(){
            boolean b = false;
            if(menuDeveloper!=null){
                b = menuDeveloper.isVisible();
            }
            return b;
        }

        /**
         * NONIMMERSIVE shows the statistics item. Both features together show the mode switch.
         * NONIMMERSIVE, with or without IMMERSIVE, keeps the Display menu and Fullscreen.
         * IMMERSIVE alone hides the Display menu but shows the communication light and enables
         * Preferences.
         */
        private void updateMenuToFitFeatures()
        {

            boolean nonimmersive = enabledFeatures.contains(Feature.NONIMMERSIVE);
            showFPS.setVisible(nonimmersive);

            boolean immersiveAndNonImmersive = enabledFeatures.contains(Feature.NONIMMERSIVE) && enabledFeatures.contains(Feature.IMMERSIVE);
            modeSeparator.setVisible(immersiveAndNonImmersive);
            menuItem_enableImmersiveMode.setVisible(immersiveAndNonImmersive);
            menuItem_enableNonImmersiveMode.setVisible(immersiveAndNonImmersive);

            boolean nonimmersiveOnly = enabledFeatures.contains(Feature.NONIMMERSIVE) && !enabledFeatures.contains(Feature.IMMERSIVE);
            highlightMask.setVisible(enabledFeatures.contains(Feature.IMMERSIVE));
            toggleFullScreen.setVisible(immersiveAndNonImmersive || nonimmersiveOnly);

            menuVisibility.put(menuDisplay, immersiveAndNonImmersive || nonimmersiveOnly);

            // The handler is only ever added here, never removed; showPreferencesWindow checks the
            // feature again.
            if(enabledFeatures.contains(Feature.IMMERSIVE))
            {
                macApplication.setPreferencesHandler(adapter);
            }

            updateMenuVisibilities();
        }

        /**
         * Needs createMenuBar to have run, since it touches the items created there.
         */
        public void setFeatures(Set<Feature> enabledFeatures) {
            this.enabledFeatures = enabledFeatures;
            updateMenuToFitFeatures();
        }

    }

    private void synchronizeHyvePositions(boolean b) {
        app.setSynchronizeHyvePositions(b);
    }

    /**
     * Only an explicit Yes erases. The dialog has no parent window.
     */
    private void eraseAll() {
        int dialogButton = JOptionPane.YES_NO_OPTION;
        int dialogResult =JOptionPane.showConfirmDialog (null, "Do you like to erase all ?","Warning",dialogButton);
        if(dialogResult == JOptionPane.YES_OPTION){
            app.eraseAll();
        }
    }
    
    private void clearSky(){
    	app.getLocalHyve().clearSkyInCurrentSession();
    }

    private void resetNavigation() {
        Space sp = app.getLocalHyve().getLocalSpace();
        sp.resetTransformationToDefault();
    }

    private void setOnlyUseTCP(boolean onlyusetcp){
        // The menu item means "TCP only" while the hub node takes "use UDP", hence the negation.
        app.getNetworking().getHubNode().setUseUDP(!onlyusetcp); //invert boolean
    }

    /**
     * Used for .hyve saves and for STL and DXF exports alike; only the file name differs.
     */
    private void saveToLocalFile(String directory,String filename)
    {
        LocalFileScene storage = new LocalFileScene();
        storage.filename = filename;
        storage.directory = directory;
        app.saveFile(storage);
    }

    /**
     * Called with HYVE for both .hyve and .xml names.
     */
    public void openLocalFile(String dir, String filename,FileTypes type){
        LocalFileScene storage = new LocalFileScene();
        storage.filename = filename;
        storage.directory = dir;
        app.openFile(storage,type);
    }

    /**
     * Types listed in the switch open the options window, and the import starts from there. Other
     * types, such as DDS_SKY, start at once on a new thread named after the process.
     */
    public void importLocalFile(String dir, String filename, FileTypes type)
    {
        LocalFileScene storage = new LocalFileScene();
        storage.filename = filename;
        storage.directory = dir;
        ImportOptions options = ImportOptions.createDefaultOptions();
        HyveApplicationImportProcess p = new HyveApplicationImportProcess(app, storage, type, options);

        boolean askForOptions = false;
        switch(type)
        {
            case HYVE:
            case OBJ:
            case OBJ_ZIPPED:
            case FBX:
            case OGRE_ZIPPED:
            case PLY_POINTCLOUD:
            askForOptions = true;
            break;
            default: 
            askForOptions = false;            
        }

        if(askForOptions)
        {
            // Shown on the event thread, centered on the first screen using the window's current
            // size.
            final ImportOptionsWindow w = new ImportOptionsWindow(p, mainWindow.getErrorVisualizer()); 
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    Point location = getLocationOnFirstScreenForWindowSize(
                        w.getWidth(), w.getHeight());
                    w.setLocation(location);
                    w.setVisible(true);
                }       
            });

        }else
        {
            try {

                // Only creating and starting the thread is inside the try; failures during the
                // import itself happen on that thread.
                Thread importThread = new Thread(p,"importing "+p.describeMe());               
                importThread.start();

            } catch (Exception e) {
                mainWindow.getErrorVisualizer().showReasonOfException(e);
                e.printStackTrace();
            }
        }
    }


    /**
     * Platform hooks. About shows the splash, Preferences opens the preferences window, and Quit
     * proceeds at once without asking.
     */
    private class OSXApplicationAdapter implements java.awt.desktop.QuitHandler, PreferencesHandler, AboutHandler
    {

        @Override
        public void handleAbout(AboutEvent e) {
            showSplashWindow();

        }

        @Override
        public void handlePreferences(PreferencesEvent e) {
            showPreferencesWindow();
        }

        @Override
        public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
            response.performQuit();
        }

    }

    /**
     * Callback for the hello screen's begin action.
     */
    public interface BeginAdapter{
        public void beginWasclicked();
    }



    /**
     * Besides returning the version, this sets runFromJar. Outside a jar it returns a fixed text.
     * A missing attribute gives null; an I/O error gives "".
     */
    private String getImplementationVersionFromManifest(){
        Class<Nina> clazz = Nina.class;
        String className = clazz.getSimpleName() + ".class";

        // With the simple name, getResource resolves relative to this class's package, giving the
        // URL of this class file.
        final String classPath = clazz.getResource(className).toString();

        if(!classPath.startsWith("jar"))
        {
            runFromJar = false;
            return "run from eclipse";
        }else{
            runFromJar = true;
        }

        // Keeps the class URL up to the last "!" and appends the manifest path.
        // "jar:file:/a/app.jar!/com/x/Nina.class" becomes
        // "jar:file:/a/app.jar!/META-INF/MANIFEST.MF".
        final String manifestPath = classPath.substring(0,
                classPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";

        try {
            final Manifest manifest;
            try (InputStream manifestStream = new URL(manifestPath).openStream()) {
                manifest = new Manifest(manifestStream);
            }
            final Attributes attr = manifest.getMainAttributes(); 
            final String value = attr.getValue("Implementation-Version");
            return value;
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void showTrackPadImitationWindow()
    {
        if(trackPadImitationWindow!=null)
        {
            trackPadImitationWindow.setVisible(true);
        }
    }

    private void showResourceWatcherWindow(){
        if(resourceWatcherWindow!=null)
        {
            resourceWatcherWindow.setVisible(true);
        }
    }

    private void showSceneWindow()
    {
        if(sceneWindow!=null)
        {
            sceneWindow.setVisible(true);
        }
    }

    private void showRotationWindow()
    {
        if(rotationWindow!=null)
        {
            rotationWindow.setVisible(true);
        }
    }

    /**
     * Opens only when the window exists and the license has IMMERSIVE. A license must already be
     * set.
     */
    private void showPreferencesWindow()
    {
        Set<Feature> features = getLicense().getEnabledFeatures();
        if(preferencesWindow!=null&&features.contains(Feature.IMMERSIVE))
        {
            preferencesWindow.setVisible(true);
        }
    }

    private void start()
    {


        Registry.registerMessageTypes();
        // On the stored-key path this calls finalStep synchronously, before finalStepRunnable
        // exists, and that call does nothing. On the EULA path finalStep comes later from the key
        // window's callback.
        checkLicense();

        // start network service manager
        networkServiceManager = new NetworkServiceManager();

        // Only a packaged run shows the splash and pauses 1.5 s. runFromJar is set by
        // getImplementationVersionFromManifest in the constructor, so that call has to stay there.
        if(runFromJar)
        {
            showSplashWindow();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {		    
                e.printStackTrace();
            }
        }

        //------------------------
        //load configuration and setup the application to use 
        cfg = new NinaConfiguration();
        cfg.saveIfChanged();

        //give the configuration to the preferences window
        preferencesWindow.connectConfig(cfg);

        // The same id is used for the initial session that finalStepRunnable creates.
        final UUID localSessionId =   UUID.randomUUID();
        app = new HyveApplication(localSessionId);
        
        // Every getter and setter forwards to cfg on each call; nothing is cached in the adapter.
        ConfigurationAdapter ca = new ConfigurationAdapter() {
            @Override
            public String getHyveName() {
                return cfg.getHyveName();
            }
            @Override
            public NamedAngle getNorthHeading() {
                return cfg.getNorthHeading();
            }
            @Override
            public void setHyveName(String hyveName) {
                cfg.setHyveName(hyveName);
            }
            @Override
            public NamedString getUsedRotationSensor() {
                return cfg.getUsedRotationSensor();
            }
            @Override
            public NamedAngle getHydraControllerAttachmentAngle() {
                return cfg.getHydraControllerAttachmentAngle();
            }
            @Override
            public MaskProperties getEllipseMaskProperties() {
                return cfg.getEllipseMaskProperties();
            }
            @Override
            public Map<TextureCubeMap.Face, Boolean> getEnabledFaces() {
                return cfg.getEnabledFaces();
            }
            @Override
            public void setEnabledFaces(Map<TextureCubeMap.Face, Boolean> faces) {
                cfg.setEnabledFaces(faces);
            }
			@Override
			public RingMaskProperties getRingMaskProperties() {
				return cfg.getRingMaskProperties();
			}
        };

        final Hyve localhyve = new Hyve(UUID.fromString(cfg.getHyveUuid()),ca);
        app.setLocalHyve(localhyve);

        if(trackPadImitationWindow!=null)
        {
            trackPadImitationWindow.setLocalHyve(localhyve);
        }

        NamedFloat panoHeight = new NamedFloat("Height",1f);

        if(panoramaControlWindow!=null)
        {
            panoramaControlWindow.setApp(app);
            panoramaControlWindow.connect(panoHeight);
        }

        SimpleSessionController sessionCtrl =new SimpleSessionController();
        app.setSessionRepository(sessionCtrl);

        HubNode n = new HubNode(UUID.fromString(cfg.getHubNodeUUID()));
        n.setDescription("Hubnode in "+cfg.getAppId());
        // Shows chunk progress per connection key. Receiving chunk 3 of 10 displays "synchronizing
        // session: (receiving 3/10 packets)". Any direction other than RECEIVE is labelled
        // sending.
        SynchronizationProgressTracer pt2 = new SynchronizationProgressTracer(){
            @Override
            public void trace(ChunkedSynchMessage message,
                    MessageDirection direction, String connectionkey) {
                String id = connectionkey;
                String txt = "synchronizing session: ("+((direction==MessageDirection.RECEIVE)?("receiving"):("sending"))+" "+message.chunkid+"/"+message.numchunks+" packets)";
                mainWindow.getProgressVisualizer().setProgressText(id, txt);
            }

        };
        HubNodeNetworkingController net = new HubNodeNetworkingController(n,sessionCtrl,networkServiceManager,pt2);
        try {
            net.setCommunicationStyle(HubNodeNetworkingController.HubCommunicationStyle.SPIDERMONKEY);
        } catch (HubNodeNetworkingController.HyveNetworkingException e) {
            e.printStackTrace();
        }
        app.setNetworkingController(net);

        // When run from a jar, the relative path resolves against the working directory.
        app.setHyveAssetFolder(new File(runFromJar?"hyveassets":"/Users/devuser/Hyve3D/hyveassets"));

        networkingViewWindow.connectAdapter(net,app);

        //..................
        // init input devices
        inputDeviceManager = new InputDeviceManager();
        inputDeviceManager.registerDefaultDevices();

        // initialize input devices (this means, search for and init all available devices in the system).
        if(cfg.getInitDefaultDevices()){
            try {
                inputDeviceManager.initDefaultDevices();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // create satellite center
        satCenter = new SatelliteCenter(networkServiceManager, inputDeviceManager,
                cfg.getSatelliteConfigurationSet(),cfg.getHydraControllerAttachmentAngle(),localhyve);
        app.setSatelliteCenter(satCenter);

        // connect satellite center to configuration model.
        cfg.getUsedRotationSensor().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getSource() == cfg.getUsedRotationSensor() && e.getPropertyName().equals("string")) {
                    String v = (String) e.getNewValue();
                    if (v.equals("IPAD")) {
                        satCenter.setRotationSource(TransformMessage.Source.IPAD);
                    } else if (v.equals("HYDRA")) {
                        satCenter.setRotationSource(TransformMessage.Source.HYDRA);
                    } else {
                        satCenter.setRotationSource(TransformMessage.Source.UNKNOWN);
                    }
                }
            }

        });

        // On UnknownHostException no provider is registered and resourceWatcherWindow stays null.
        // The Developer Tools entry for it then does nothing.
        try {
            ResourceProvider provider = new ResourceProvider();
            // allocate a network service port
            String address = InetAddress.getLocalHost().getHostAddress();
            // The port is whatever the service manager allocates for this address; the provider
            // starts on it.
            int port = networkServiceManager.registerService(provider.getServiceIdentifier(), address);
            provider.start(address, port);
            // Set as the shared instance only after it has started.
            ResourceProvider.setInstance(provider);
            createResourceWatcherWindow(provider);
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }

        // Builds the render window and wires it to the session. Everything that needs mainWindow
        // is set up here: the menu bar, timers, file dialogs and the preferences connections. None
        // of it exists before a valid license was accepted.
        finalStepRunnable = new Runnable(){
            @Override
            public void run() {



                try {
                    Session session = sessionCtrl.createNewSession(localSessionId, "Initial Session in "+cfg.getAppId());
                    session.addDefaultLights();

                    Integer textureSize = cfg.getTextureResolution();

                    // Texture Resolution Check
                    if (textureSize<128||textureSize>4096||!MathUtils.isPowerOfTwo(textureSize)) {
                        MessageBox.show("Resolution has to be between 128 and 4096 and a power of 2!");
                        Thread.sleep(100);
                        System.exit(0);
                    }


                    // Clicking begin reveals the menu bar and hides the hello screen.
                    BeginAdapter beginAdapter = new BeginAdapter(){

                        @Override
                        public void beginWasclicked() {
                            menuController.showMenus();
                            mainWindow.hideHello();
                        }
                    };

                    // mainWindow is assigned here for the first time. The queued callable and
                    // everything below rely on it.
                    mainWindow = new Jme3ApplicationWindow("Hyve3D", cfg.getFullScreen(),
                            cfg.getWindowSizeNonFullScreen(), cfg.getProjectionCalibration(),cfg.getShiftHVProperties(),cfg.getEllipseMaskProperties(), cfg.getRingMaskProperties(), Nina.this, app, textureSize,cfg.getEnabledFaces(),license.getEnabledFeatures(),beginAdapter);
                    mainWindow.start();

                    // Work that needs the window's objects is queued on the window rather than
                    // done here: the ortho shooter, camera rig and session visualizer. The FPS and
                    // progress timers start inside it, after mainWindow is set, so their null
                    // checks pass.
                    mainWindow.enqueue(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {

                            localhyve.setOrthoShooter(mainWindow.getOrthoShooter());
                            localhyve.setAnimationTrigger(mainWindow.getAnimationTrigger());
                            final SessionVisualizer vis = mainWindow.getSessionVisualizer();
                            app.addSessionVisualizer(vis);
                            Hyve.CameraAdapter camAdapter = app.setCameraTransformer(mainWindow.getCameraRig());
                            if(camAdapter!=null)
                            {
                                mainWindow.connectCameraAdapter(camAdapter);
                            }

                            // The session is shown before the local hyve joins it.
                            app.showSession(session.getId());
                            localhyve.joinSession(session);

                            satCenter.start();
                            networkServiceManager.start();

                            setupFPSUpdateTimer(5000,3000);
                            setupProgressUpdateTimer(3000,150);

                            sceneWindow.connectHyve(app.getLocalHyve());
                            sceneWindow.setSceneManager(mainWindow.getSceneManager());


                            preferencesWindow.connect(mainWindow.getMaskModifier());
                            preferencesWindow.connect(mainWindow.getProjectionCalibrator());

                            return null;
                        }

                    });

                    @SuppressWarnings("unused")
                    InterconnectivityVisualizer vis = new InterconnectivityVisualizer(app.getNetworking().getInterConnectivityDataModel(),networkingViewWindow.getInterConnectivityTextField(),networkingViewWindow.getSessionList(),app);
                    // From a jar the splash stays 3.5 s, otherwise 100 ms.
                    hideSplashWindowDelayed(runFromJar?3500:100);

                    // Writes the window's actual fullscreen state back to the config before
                    // createMenu, whose Fullscreen checkbox is initialised from
                    // config.getFullScreen().
                    cfg.setFullScreen(mainWindow.isFullScreen());

                    // Order matters. The config must be connected before createMenu, because
                    // createMenuBar reads it. setFeatures must follow createMenu, because it
                    // touches items that createMenuBar creates.
                    menuController.connectConfig(cfg);
                    menuController.createMenu(mainWindow.isFullScreen());
                    menuController.setFeatures(getLicense().getEnabledFeatures());
                    mainWindow.setLicense(getLicense());

                    // undoRedoAdapter is created inside createMenuBar, so this must come after
                    // createMenu.
                    localhyve.setHistoryController(undoRedoAdapter);

                    boolean debug = false;
                    if(debug)
                    {
                        Vector3f scale = new Vector3f(1f,1f,1f);
                        Quaternion rotation = new  Quaternion();
                        Vector3f position = new Vector3f(0f,0f,0f);
                        Transformation trf = new Transformation(position, rotation, scale);

                        Stroke s = new Stroke(UUID.randomUUID(),new Ink(ColorRGBA.Cyan, Ink.Style.FACE, 10.f),trf);
                        StrokePoint p1 = new StrokePoint(new Vector2f(0f, 0f));
                        StrokePoint p2 = new StrokePoint(new Vector2f(1f, 0f));
                        StrokePoint p3 = new StrokePoint(new Vector2f(2f, 0f));

                        s.addStrokePoint(p1);
                        s.addStrokePoint(p2);
                        s.addStrokePoint(p3);

                        session.add(s);

                    }

                    
                    // The hello screen appears only for a fullscreen start in spherical mode. Its
                    // begin action then reveals the menus that createMenu kept hidden in
                    // fullscreen.
                    if(mainWindow.isStartInSphericalMode()&&mainWindow.isFullScreen())
                    {
                    	mainWindow.showHello();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Runs the final step only when a license is already marked valid. Otherwise it is left to
        // the license-entered callback.
        LicenseKey lic = getLicense();
        if(lic!=null&&lic.hasBeenMarkedValid())
        {
            finalStep();
        }


    }


    private boolean finalStepCalled = false;



    /**
     * Runs finalStepRunnable at most once. checkLicense runs before start() assigns the runnable,
     * so a stored key accepted during startup reaches this while the runnable is still null. The
     * null check returns before finalStepCalled is set, so the later call at the end of start()
     * can still run it.
     */
    private void finalStep() {
        if(finalStepRunnable==null)
        {
            return;
        }

        if(finalStepCalled){
            return; //already called
        }
        // The flag is set before running, so a runnable that throws is not run again.
        finalStepCalled = true;

        try {
            finalStepRunnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private LicenseKey license;
    private EULAWindow eulaWindow;
    private EnterLicenseKeyWindow licensingWindow;
    private PanoramaControlWindow panoramaControlWindow;


    private void setLicense(LicenseKey license) {
        this.license = license;
    }

    private LicenseKey getLicense() {
        return license;
    }

    /**
     * Decides how startup proceeds. A stored key that passes goes straight to the license callback
     * with count 0 and saving off. Otherwise the EULA is shown, then the key window. The process
     * ends on cancel, on a declined EULA, or after too many wrong keys.
     */
    private void checkLicense() {
        final String hardwareuuid = Hardware4Mac.getHardwareUUIDNumber();

        LicenseKey.LicenceValidator val = new LicenseKey.LicenceValidator() {

            @Override
            public boolean isValidKey(String key) {
                // Null and empty keys are rejected. The development key is compared before
                // normalising; other keys are trimmed and upper-cased first. Any exception counts
                // as invalid.
                if(key==null){
                    return false;
                }
                if(key.isEmpty()){
                    return false;
                }
                if(key.equals(LicenseKey.DevelopmentKey))
                {
                    return true;
                }
                String uppercaseTrimmedKey = key.trim().toUpperCase();
                LicenseKey lk = new LicenseKey(uppercaseTrimmedKey);
                try {
                    return lk.isValidForHardwareIDAtThisMoment(hardwareuuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };


        final EnterLicenseKeyWindow.LicenseEnteredCallback callback = new EnterLicenseKeyWindow.LicenseEnteredCallback(){

            @Override
            public void onLicenseKeyEntered(String licenskey,int numtrys,boolean savingNecessary) throws Exception
            {

                // "CANCEL" is the key window's cancel signal and ends the process.
                if(licenskey.equals("CANCEL"))
                {
                    System.out.println("CANCELED DUE TO NO VALID LICENSE");
                    System.exit(0);
                }

                String uppercaseTrimmedKey = licenskey.trim().toUpperCase();
                LicenseKey lk = new LicenseKey(uppercaseTrimmedKey);
                if(!lk.isValidForHardwareIDAtThisMoment(hardwareuuid))
                {
                    // While the count is at most 10, a wrong key opens a new prompt with the count
                    // raised by one. Past that the process exits.
                    if(numtrys<=10){
                        askForLicenseKey("The license does not match your hardware. Please enter a valid license key!",hardwareuuid,numtrys+1,val,"",this);
                    }else
                    {
                        System.out.println("NO VALID LICENSE");
                        System.exit(0);
                    }

                }else
                {
                    // The key is marked valid before finalStep, matching the hasBeenMarkedValid
                    // check in start().
                    lk.setValid(true);
                    setLicense(lk);
                    finalStep();
                    // The stored-key path passes false, so license.txt is only replaced when the
                    // key window asks for it. The normalised key is written.
                    if(savingNecessary)
                    {
                        try {
                            System.out.println("Saving license file...");
                            File f = new File("license.txt");
                            f.delete();
                            IOUtils.write(lk.toLicenseKeyString(),new FileOutputStream(f));
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                    }


                }
            }

        };


        EULAWindow.EulaAcceptedCallback callbackEULA = new EULAWindow.EulaAcceptedCallback(){
            @Override
            public void onEulaAccepted()
            {
                askForLicenseKey("Please enter your license key.", hardwareuuid, 1, val,"", callback);
            }
            @Override
            public void onCanceled() {

                System.out.println("CANCELED DUE TO EULA NOT ACCEPTED");
                System.exit(0);
            }
        };



        String key= null;
        try {
            // Only the first line of license.txt is read. A missing file leaves key null.
            List<String> lines = IOUtils.readLines(new FileInputStream("license.txt"));
            key = lines.get(0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        key = LicenseKey.DevelopmentKey; //Enforce Development Key

        if(key !=null){
            String uppercaseTrimmedKey = key.trim().toUpperCase();
            LicenseKey lk;
            try {
                lk = new LicenseKey(uppercaseTrimmedKey);


                // Count 0 marks the startup path; the key window's prompts start at 1.
                if(lk.isValidForHardwareIDAtThisMoment(hardwareuuid)||lk.isDevelopmentKey())
                {
                    boolean saving = false;
                    callback.onLicenseKeyEntered(uppercaseTrimmedKey, 0,saving);

                }else{
                    showEula(callbackEULA);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            showEula(callbackEULA);
        }
    }

    /**
     * Replaces any open EULA window and shows the new one on the event thread. Only the callback's
     * accept or cancel ends it. At 750x750 on a 1920x1080 first screen it sits at (585,165).
     */
    private void showEula(final EULAWindow.EulaAcceptedCallback callbackEULA) {
        class MyRunnable implements Runnable{
            @Override
            public void run() {
                if(eulaWindow!=null){
                    eulaWindow.dispose();
                    eulaWindow = null;
                }

                eulaWindow = new EULAWindow(callbackEULA,getEulaHTMLText());
                eulaWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); //prevent user from closing this window by pressing the window close button


                int w = 750;
                int h = 750;
                eulaWindow.setSize(w,h);

                Point location = getLocationOnFirstScreenForWindowSize(w,h);
                eulaWindow.setLocation(location);

                eulaWindow.setVisible(true);
            }
        }

        MyRunnable r = new MyRunnable();

        SwingUtilities.invokeLater(r);
    }

    /**
     * Same pattern as showEula. At 750x450 on a 1920x1080 first screen the window sits at
     * (585,315).
     */
    private void askForLicenseKey(final String reason, final String mac,
            final int numberOfRequests,
            final LicenseKey.LicenceValidator val, final String key,
            final EnterLicenseKeyWindow.LicenseEnteredCallback callback) {

        class MyRunnable implements Runnable{
            @Override
            public void run() {
                if(licensingWindow!=null){
                    licensingWindow.dispose();
                    licensingWindow = null;
                }

                licensingWindow = new EnterLicenseKeyWindow(reason, mac, numberOfRequests, "continue", val,key, callback);
                licensingWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); //prevent user from closing this window by pressing the window close button

                int w = 750;
                int h = 450;
                licensingWindow.setSize(w,h);

                Point location = getLocationOnFirstScreenForWindowSize(w,h);
                licensingWindow.setLocation(location);

                licensingWindow.setVisible(true);
            }
        }

        MyRunnable r = new MyRunnable();
        SwingUtilities.invokeLater(r);
    }



    /**
     * Image names in the HTML are replaced by the classpath URLs of the bundled images so the page
     * can load them. Any failure, including a missing HTML resource, yields a short fallback page.
     */
    public String getEulaHTMLText(){
        final URL imageTop = getClass().getResource("eula/imagetop.png");
        final URL imageBottom = getClass().getResource("eula/imagebottom.png");
        final InputStream is = getClass().getResourceAsStream("eula/eulanew.html");
        try {
            List<String> lines = IOUtils.readLines(is,Charset.forName("UTF8"));
            String eula = StringUtils.join(lines,"\n");
            eula = StringUtils.replace(eula, "imagetop.png", imageTop.toString());
            eula = StringUtils.replace(eula, "imagebottom.png", imageBottom.toString());

            return eula;
        } catch (Exception e) {
            e.printStackTrace();
            return "<html><b>EULA</b><br/>eula text not readable.</html>";
        }
    }

    /**
     * "open -R" reveals the file in the Finder. Nothing runs when os.name contains "Windows".
     * Errors go to the error visualizer, which needs mainWindow.
     */
    public void showFileInFinderFolder(String absolutepathandfile){
        try {

            // passed as separate arguments so paths with spaces stay intact
            String[] mvnClean= {"open", "-R", absolutepathandfile};

            String OS = System.getProperty("os.name");
            System.out.println("OS is: " + OS);

            //on mac os
            if(!OS.contains("Windows")){
                Runtime.getRuntime().exec(mvnClean);
            }

        } catch(Exception e){
        	mainWindow.getErrorVisualizer().showReasonOfException(e);
        }
    }

    private void showSplashWindow() {
        if(splashWindow==null){
            return;
        }

        splashWindow.setVisible(true);

    }

    /**
     * Each call starts its own Timer.
     */
    private void hideSplashWindowDelayed(final int millis) {
        if(splashWindow==null){
            return;
        }

        Timer timer = new Timer();
        long delay = millis;
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                splashWindow.setVisible(false);
            }
        }, delay);
    }

    private void setupSketchLog(boolean enabled){
        app.setupSketchLog(enabled);
    }

    private boolean isSketchLogEnabled(){
        return app.isSessionLogEnabled();
    }

    private void setupAutoExportTimer(boolean enabled){
        app.setupAutoExportTimer(enabled);
    }

    private boolean isAutoExportEnabled()
    {
        return app.isAutoExportEnabled();
    }

    /**
     * Does nothing without mainWindow. start() calls it with a 5 s delay and a 3 s period, after
     * mainWindow exists.
     */
    private void setupFPSUpdateTimer(int firstdelayMillis,int millisBetweenFPSUpdate) {

        if(mainWindow==null)
        {
            return;
        }

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                mainWindow.updateFPSVisualization();
            }
        }, firstdelayMillis,millisBetweenFPSUpdate);

    }

    /**
     * Same guard. start() uses a 3 s delay and a 150 ms period.
     */
    private void setupProgressUpdateTimer(int firstdelayMillis,int millisBetweenUpdate)
    {
        if(mainWindow==null)
        {
            return;
        }

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                mainWindow.updateProgressVisualization();
            }
        }, firstdelayMillis,millisBetweenUpdate);
    }

    /**
     * A delay of 0 exits at once without the notice. Timer.schedule throws
     * IllegalArgumentException for a negative delay.
     */
    private void systemExitDelayed(int millis){
        Timer timer = new Timer();
        long delay = millis;
        if(millis>0)
        {
            System.out.println("sheduling 'System.exit(0))' to be called in "+String.valueOf(millis)+" Milliseconds ...");
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                System.out.println("calling 'System.exit(0))' from within "+Nina.class.getName()+" now!");
                System.exit(0);
            }
        }, delay);
    }


    /**
     * Saves the configuration first, then closes the splash and stops the window, the satellites
     * and networking, in that order. Only a quit from the window schedules System.exit, 150 ms
     * later; other sources do not exit here.
     */
    @Override
    public void quit(Source source) {

        System.out.println("calling 'mainWindow.stop()' from within "+Nina.class.getName()+"\n in Thread "+Thread.currentThread().toString());

        cfg.saveIfChanged();
        splashWindow.setVisible(false);
        splashWindow.dispose();

        mainWindow.stop();
        satCenter.stop();
        networkServiceManager.stop();

        if(source.equals(QuitHandler.Source.Window))
        {
            systemExitDelayed(150);
        }
    }



    /**
     * These windows exist before start() connects them. resourceWatcherWindow comes later in
     * start(), once the provider runs.
     */
    private void createMenuRelatedWindows()
    {
        networkingViewWindow = new NetworkingWindow();
        networkingViewWindow.setSize(514, 651);

        preferencesWindow = new PreferencesWindow(this);
        trackPadImitationWindow = new TrackPadImitationWindow();
        trackPadImitationWindow.setSize(520,380);
        rotationWindow = new RotationControlWindow();
        sceneWindow = new SceneControlWindow();

        panoramaControlWindow = new PanoramaControlWindow();
    }

    private void createResourceWatcherWindow(ResourceProvider resourceProvider) {
        resourceWatcherWindow = new ResourceProviderWatcherWindow(resourceProvider);
    }

    /**
     * Sized 400x200 and centered on the first screen, at (760,440) on 1920x1080. setUndecorated
     * must come before the window is first displayed, since AWT refuses it on a displayable frame.
     */
    private void createSplashWindow(String versioninfo)
    {


        splashWindow = new SplashWindow(versioninfo,this::enableDeveloperMode);
        splashWindow.setBackground(Color.DARK_GRAY);
        splashWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); //prevent user from closing this window by pressing the window close button

        int w = 400;
        int h = 200;
        splashWindow.setSize(w,h);

        Point location = getLocationOnFirstScreenForWindowSize(w,h);
        splashWindow.setLocation(location);
        splashWindow.setUndecorated(true);

    }

    /**
     * Returns the top-left corner that centers a w x h window on screen 0, using that screen's
     * display mode. 1920x1080 and 400x200 give (760,440). The result is not offset by the screen's
     * position.
     */
    private Point getLocationOnFirstScreenForWindowSize(int w,int h){
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] screens = environment.getScreenDevices();
        GraphicsDevice screen = screens[0];
        DisplayMode mode = screen.getDisplayMode();
        int screenWidth = mode.getWidth();
        int screenHeight = mode.getHeight();

        Dimension dim = new Dimension(screenWidth,screenHeight);

        return  new Point( (dim.width/2) - (w/2), (dim.height/2) - (h/2) );
    }

    /**
     * Enables the developer menu when it is not currently visible, otherwise disables it. While
     * the menus are generally hidden, this therefore always enables.
     */
    void enableDeveloperMode() {
        menuController.setDevelopermode(!menuController.isDeveloperModeEnabled());
    }

    /**
     * False before the menu controller or its menus exist.
     */
    public boolean isDeveloperModeEnabled() {
        boolean b = false;
        if(menuController!=null){
            b = menuController.isDeveloperModeEnabled();
        }
        return b;
    }



}
