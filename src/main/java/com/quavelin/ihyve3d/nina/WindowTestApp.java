/*
 * Builds and runs the desktop shell around a 3D application held in the app field: the macOS menu
 * bar, application handlers, helper windows, the license and EULA dialogs, and background timers.
 * The constructor installs the Desktop quit, about and preferences handlers, sets look-and-feel
 * properties and creates the helper windows. start() then queues a Swing test routine through
 * finalStep, which lets that routine run only once. Menu actions call small private helpers
 * (saveToLocalFile, openLocalFile, importLocalFile, eraseAll and others), and each helper wraps
 * the chosen file or setting and passes it to app. Mutable state shared across these paths
 * includes the last chosen export folder, the auto-export timer and the window references, so the
 * order of setup calls matters.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.data.domainobjects.CommandHistory;
import com.quavelin.hyve3d.data.domainobjects.Space;
import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyve3d.hyve.GlobalSettings;
import com.quavelin.hyve3d.hyve.HyveApplication;
import com.quavelin.hyve3d.hyve.SatelliteCenter;
import com.quavelin.hyve3d.hyve.undoredo.HistoryController;
import com.quavelin.hyve3d.inputdevice.InputDeviceManager;
import com.quavelin.hyve3d.network.ResourceProvider;
import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.quavelin.licensing.Feature;
import com.quavelin.licensing.LicenseKey;
import com.quavelin.utils.Hardware4Mac;
import com.quavelin.utils.logging.MessageBox;
import com.jme3.math.ColorRGBA;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FileDialog;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Owns every top-level window, the app reference and the timers, and receives the quit(Source)
 * callback that stops the main window and the services in a fixed order.
 */
class WindowTestApp implements QuitHandler
{

    /**
     * Set only as a side effect of getImplementationVersionFromManifest: true when this class was
     * loaded from a jar URL, false otherwise.
     */
    private boolean runFromJar;
    private MenuController menuController;
    /**
     * Stays null until MenuController.createMenuBar runs, because that method builds the Undo/Redo
     * items this adapter drives.
     */
    private MenuUndoRedoAdapter undoRedoAdapter;
    private ResourceProviderWatcherWindow resourceWatcherWindow;
    private RotationControlWindow rotationWindow;
    private SceneControlWindow sceneWindow;
    private TrackPadImitationWindow trackPadImitationWindow;
    private PreferencesWindow preferencesWindow;
    /**
     * Used as the owner of every FileDialog and JFileChooser opened from the menus.
     */
    private FileDialogParentWindow fileDialogParentWindow;
    private NinaConfiguration cfg;

    /**
     * Quiets two libraries' loggers, then constructs the application and starts it. All setup
     * happens in the constructor and in start().
     */
    public static void main(String[] args)
    {
        // Setting SEVERE on these parent loggers hides their warnings and info output. It is done
        // before construction so messages logged during setup are already filtered.
        Logger.getLogger("de.lessvoid").setLevel(Level.SEVERE);
        Logger.getLogger("com.jme3").setLevel(Level.SEVERE);

        WindowTestApp window = new WindowTestApp();
        window.start();
    }

    private WindowTestApp()
    {
        // Desktop.getDesktop and the setters below throw UnsupportedOperationException where the
        // platform does not offer these actions, so construction fails early on such systems.
        macApplication = Desktop.getDesktop();
        adapter = new OSXApplicationAdapter();
        macApplication.setQuitHandler(adapter);
        macApplication.setAboutHandler(adapter);
        // Once the quit handler calls performQuit, the application shuts down by closing its
        // windows instead of exiting directly.
        macApplication.setQuitStrategy(QuitStrategy.CLOSE_ALL_WINDOWS);
        // Screen menu bar properties are read when Swing first creates menus, so this is set
        // before any JMenuBar exists.
        System.setProperty("apple.laf.useScreenMenuBar", "true");

        menuController = new MenuController(macApplication);

        // Any exception from the property setters or from setLookAndFeel is swallowed, so the
        // application continues with the default look and feel.
        try
        {
            System.setProperty("apple.awt.brushMetalLook", "true");
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "ABC123");

            System.setProperty("apple.awt.textantialiasing", "true");
            System.setProperty("apple.awt.graphics.EnableQ2DX", "true"); // hardware acceleration of graphics
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e)
        {
        }

        // Returns a fixed text when the class is not in a jar, the manifest's
        // Implementation-Version (which can be null) when it is, or an empty string on I/O errors.
        String impver = getImplementationVersionFromManifest();
        // The %s format turns a null version into the four-letter text null.
        String ver = String.format("%s", impver);

        // Creates the networking, trackpad, rotation, scene and panorama windows. The show methods
        // null-check these fields, so menu actions for windows not created here do nothing.
        createMenuRelatedWindows();
    }

    /**
     * Every FileDialog opened from the menus passes through here before setVisible(true) is called
     * on it.
     */
    private void placeFileDialogToCenterOfFirstScreen(FileDialog fd)
    {
        // only clears the global focus owner; the dialog itself is not repositioned
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
    }

    /**
     * Connects at most one CommandHistory at a time to the Undo and Redo menu items. It enables
     * the items from the history's state callbacks and rewrites their labels from its info
     * callbacks.
     */
    private class MenuUndoRedoAdapter implements HistoryController, CommandHistory.StateListener
    {

        private JMenuItem undoMenutItem;
        private JMenuItem redoMenutItem;
        private CommandHistory history;
        /**
         * The base labels captured at construction, so each info update rebuilds the label from
         * scratch instead of appending to the previous text.
         */
        private String regularUndoText;
        private String regularRedoText;

        public MenuUndoRedoAdapter(JMenuItem undo, JMenuItem redo)
        {
            undoMenutItem = undo;
            redoMenutItem = redo;
            regularUndoText = undo.getText();
            regularRedoText = redo.getText();
            // With no history connected yet, both items start disabled.
            this.onStateChanged(false, false);
        }

        /**
         * Undo and redo do nothing while no history is connected, so clicking a stale enabled item
         * cannot throw.
         */
        public void undo()
        {
            if (this.history != null)
            {
                this.history.undo();
            }
        }

        public void redo()
        {
            if (this.history != null)
            {
                this.history.redo();
            }
        }

        @Override
        public void connect(CommandHistory history)
        {
            if (history == null)
            {
                if (this.history != null)
                {
                    // The listener is removed from the old history first, so the old history can
                    // no longer change the items after the switch.
                    this.history.removeStateListener(this);
                }
                this.history = null;
                this.onStateChanged(false, false);
            } else
            {
                if (this.history != null)
                {
                    this.history.removeStateListener(this);
                }
                this.history = history;
                this.history.addStateListener(this);
            }
        }

        @Override
        public void onStateChanged(final boolean hasUndos, final boolean hasRedos)
        {
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    undoMenutItem.setEnabled(hasUndos);
                    redoMenutItem.setEnabled(hasRedos);
                }
            };
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(r);
            } else
            {
                r.run();
            }
        }

        @Override
        public void onInfoAvailable(final String undoInfo, final String redoInfo)
        {
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    if (undoInfo != null)
                    {
                        undoMenutItem.setText(regularUndoText + " " + undoInfo);
                    } else
                    {
                        undoMenutItem.setText(regularUndoText);
                    }
                    if (redoInfo != null)
                    {
                        redoMenutItem.setText(regularRedoText + " " + redoInfo);
                    } else
                    {
                        redoMenutItem.setText(regularRedoText);
                    }
                }
            };
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(r);
            } else
            {
                r.run();
            }
        }
    }
    
    /**
     * Lists only the top level of the sky folder under the application's asset folder, keeping
     * names that end in .dds, and copies the result into an ArrayList for the caller. Any
     * exception thrown here is caught by the Sky menu listener.
     */
    private List<File> scanSkyFiles()
    {
    	File skyFolder = new File(app.getHyveAssetFolder(), "sky");
    	List<File> files = new ArrayList<File>(FileUtils.listFiles(skyFolder, new String[] { "dds" }, false));
		return files;
    	
    }

    /**
     * Builds the menu bar and keeps references to the items that setFeatures later hides or shows.
     * Call order: connectConfig before createMenu, because the Fullscreen item reads config while
     * the bar is built. setFeatures and setDevelopermode come after createMenu, because the items
     * they touch are created there.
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
        /**
         * True, so the STL, DXF and save actions use a Swing JFileChooser. The native FileDialog
         * branches run only when this is false.
         */
        private boolean useAlternativeSaveDialog = true;
        /**
         * Shared by the STL, DXF and save choosers. It is null until first use, then defaults to
         * the user's Desktop folder, and after each approved choice it follows the folder last
         * picked.
         */
        private File currentDirectory = null;

        public MenuController(Desktop macApplication)
        {
            this.macApplication = macApplication;

        }

        /**
         * Installs the bar as the Desktop default menu bar, which the platform shows while no
         * frame of the application is active.
         */
        public void createMenu()
        {
            macApplication.setDefaultMenuBar(createMenuBar());
        }

        /**
         * Developer mode has no state of its own; it is the visibility of the Developer Tools
         * menu, which is null before createMenu.
         */
        public void setDevelopermode(boolean enable)
        {
            this.menuDeveloper.setVisible(enable);
        }

        private void setAutoExportEnabled(boolean enabled)
        {
            WindowTestApp.this.setupAutoExportTimer(enabled);
        }

        private void setSketchLogEnabled(boolean enabled)
        {
            WindowTestApp.this.setupSketchLog(enabled);
        }

        /**
         * Builds the File, Edit, Network, Display, Control and Developer Tools menus in that
         * order. As a side effect it creates undoRedoAdapter and fills the fields that
         * updateMenuToFitFeatures uses. It reads config, so connectConfig must have been called
         * first.
         */
        private JMenuBar createMenuBar()
        {
            JMenuBar menubar = new JMenuBar();      // create a menubar

            // file-----------------------
            JMenu fileMenu = new JMenu("File");     // create a file menu
            
            
            JMenu scaffoldMenu = new JMenu("Background geometry");
            
            // Each label is captured as a final variable, so every item's listener passes its own
            // label to toggleBackGround.
            for (final String s : new String[] {"Cube forest", "Training geometries"})
            {
            	JMenuItem bgCity = new JMenuItem(s);
            	scaffoldMenu.add(bgCity);
            	bgCity.addActionListener(new ActionListener()
                {

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // actionPerformed already runs on the event dispatch thread; invokeLater
                        // defers the toggle until the current event has finished.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String menuEntry = app.toggleBackGround(s);
                                // The item's label is replaced with whatever toggleBackGround
                                // returns, so the label can show the next action for that
                                // background.
                                bgCity.setText(menuEntry);
                            }
                        });
                    }
                });
            }
            
            JMenu menu_import = new JMenu("Import...");
            JMenuItem mi_importObj = new JMenuItem("Wavefront (*.obj)");
            menu_import.add(mi_importObj);
            mi_importObj.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    // The hint appears only in the dialog title; validTypes alone decides which
                    // names are accepted.
                    String fileHint = " '*.obj' or '*.zip' ";
                    String[] validTypes = {".obj", ".zip"};

                    FileDialog fd = new FileDialog(fileDialogParentWindow, "open a " + fileHint + "file", FileDialog.LOAD);
                    fd.setAlwaysOnTop(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    // A LOAD FileDialog is modal, so setVisible blocks until the user picks a file
                    // or cancels. On cancel, getFile returns null.
                    fd.setVisible(true);

                    String filename = fd.getFile();
                    String dir = fd.getDirectory();

                    if (filename != null)
                    {
                        System.out.println("You chose " + filename + " in " + dir);

                        // The check ignores case because the name is lowercased first. For
                        // example, Model.OBJ becomes model.obj and matches .obj.
                        boolean hasValidType = false;
                        for (String vt : validTypes)
                        {
                            if (filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if (hasValidType)
                        {
                            // Only .obj and .zip names pass the check above, so a zip name maps to
                            // the zipped type and every other name maps to plain OBJ.
                            FileTypes ft = filename.toLowerCase().endsWith(".zip") ? FileTypes.OBJ_ZIPPED : FileTypes.OBJ;
                            // Both OBJ types are in importLocalFile's list of types that open the
                            // import options window before importing.
                            importLocalFile(dir, filename, ft);
                        } else
                        {
                            // Rejected names get a message listing the accepted endings joined
                            // with spaces, here .obj .zip.
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n" + StringUtils.join(validTypes, " "));
                        }
                    } else
                    {
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_importObj.setEnabled(true);

            JMenuItem mi_importPointCloudFile = new JMenuItem("Pointcloud (*.ply)");
            menu_import.add(mi_importPointCloudFile);
            mi_importPointCloudFile.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    String fileHint = "'*.ply' ";
                    String[] validTypes = {".ply"};

                    FileDialog fd = new FileDialog(fileDialogParentWindow, "open a " + fileHint + "file", FileDialog.LOAD);
                    fd.setAlwaysOnTop(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    fd.setVisible(true);

                    String filename = fd.getFile();
                    String dir = fd.getDirectory();
                    if (filename != null)
                    {
                        System.out.println("You chose " + filename + " in " + dir);

                        boolean hasValidType = false;
                        for (String vt : validTypes)
                        {
                            if (filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if (hasValidType)
                        {
                            // The check above only passes names ending in .ply, so ft is
                            // PLY_POINTCLOUD whenever this line runs.
                            FileTypes ft = filename.toLowerCase().endsWith(".ply") ? FileTypes.PLY_POINTCLOUD : FileTypes.UNKNOWN;
                            importLocalFile(dir, filename, ft);
                        } else
                        {
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n" + StringUtils.join(validTypes, " "));
                        }
                    } else
                    {
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_importPointCloudFile.setEnabled(true);

            // Unlike Open, this passes the file to importLocalFile, so the import options window
            // is shown first.
            JMenuItem mi_importHyve = new JMenuItem("Hyve-3D (*.hyve)");
            menu_import.add(mi_importHyve);
            mi_importHyve.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    String fileHint = " '*.hyve' ";
                    String[] validTypes = {".hyve"};

                    FileDialog fd = new FileDialog(fileDialogParentWindow, "open a " + fileHint + "file", FileDialog.LOAD);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    fd.setAlwaysOnTop(true);
                    fd.setVisible(true);

                    String filename = fd.getFile();
                    String dir = fd.getDirectory();
                    if (filename != null)
                    {
                        System.out.println("You chose " + filename + " in " + dir);
                        boolean hasValidType = false;
                        for (String vt : validTypes)
                        {
                            if (filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }
                        if (hasValidType)
                        {
                            importLocalFile(dir, filename, FileTypes.HYVE);
                        } else
                        {
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n" + StringUtils.join(validTypes, " "));
                        }
                    } else
                    {
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_importHyve.setEnabled(true);

            JMenuItem mi_importOGRE = new JMenuItem("Asset (zip package)");
            mi_importOGRE.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    String fileHint = " '*.zip' ";
                    String[] validTypes = {".zip"};

                    FileDialog fd = new FileDialog(fileDialogParentWindow, "open a " + fileHint + "file", FileDialog.LOAD);
                    fd.setAlwaysOnTop(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    fd.setVisible(true);

                    String filename = fd.getFile();
                    String dir = fd.getDirectory();
                    if (filename != null)
                    {
                        System.out.println("You chose " + filename + " in " + dir);

                        boolean hasValidType = false;
                        for (String vt : validTypes)
                        {
                            if (filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if (hasValidType)
                        {
                            importLocalFile(dir, filename, FileTypes.OGRE_ZIPPED);
                        } else
                        {
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n" + StringUtils.join(validTypes, " "));
                        }

                    } else
                    {
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_importOGRE.setEnabled(true);



            // The Export submenu begins with a separator, followed by the two sketch exports,
            // another separator and the two toggles.
            JMenu menu_export = new JMenu("Export...");
            menu_export.add(new JSeparator());
            
            JMenuItem mi_exportSTL = new JMenuItem("3D Sketches to STL file");
            menu_export.add(mi_exportSTL);
            mi_exportSTL.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    System.out.println("Export STL...");
                    String filename;
                    String directory = null;
                    String[] validTypes = {".stl"};

                    // Both branches leave filename null on cancel, and directory as the chosen
                    // folder otherwise, for the shared check below.
                    if (useAlternativeSaveDialog)
                    {
                        JFileChooser fc = new JFileChooser();
                        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        // With the all-files filter turned off, the chooser lists only what the
                        // STL filter below accepts.
                        fc.setAcceptAllFileFilterUsed(false);

                        // On first use the chooser starts in the Desktop folder under user.home.
                        // For example, /Users/me gives /Users/me/Desktop.
                        if (currentDirectory == null)
                        {
                            String home = System.getProperty("user.home");
                            currentDirectory = new File(home + File.separator + "Desktop");
                        }

                        File suggestedfile = new File(currentDirectory, "Untitled.stl");
                        fc.setSelectedFile(suggestedfile);

                        javax.swing.filechooser.FileFilter filter = new FileFilter()
                        {
                            public String getDescription()
                            {
                                return "*.stl";
                            }

                            // A null file is rejected. A regular file is listed when its
                            // lowercased name ends with the letters stl.
                            public boolean accept(File f)
                            {
                                if (f == null)
                                {
                                    return false;
                                }
                                if (f.isFile() && f.getName().toLowerCase().endsWith("stl"))
                                {
                                    return true;
                                }

                                return false;
                            }
                        };
                        fc.setFileFilter(filter);


                        // showDialog labels the approve button Export and returns APPROVE_OPTION
                        // only when the user confirms.
                        int returnVal = fc.showDialog(fileDialogParentWindow, "Export");
                        if (returnVal == JFileChooser.APPROVE_OPTION)
                        {
                            File file = fc.getSelectedFile();
                            filename = file.getName();
                            // The ending is appended when missing. For example, part becomes
                            // part.stl.
                            if (!filename.endsWith(".stl"))
                            {
                                filename = filename + ".stl";
                            }
                            directory = file.getParent();
                            // Remembering the parent folder makes the next STL, DXF or save
                            // chooser open where the user last exported.
                            currentDirectory = new File(directory);
                        } else
                        {
                            filename = null;
                            directory = null;
                        }
                    } else
                    {
                        FileDialog fd = new FileDialog(fileDialogParentWindow, "Export STL", FileDialog.SAVE);
                        fd.setFile("Untitled.stl");
                        fd.setAlwaysOnTop(true);
                        placeFileDialogToCenterOfFirstScreen(fd);
                        fd.setVisible(true);

                        filename = fd.getFile();
                        directory = fd.getDirectory();
                    }

                    // Names from the chooser branch always end in .stl by now. Only a name typed
                    // into the native dialog can fail the check.
                    if (filename != null)
                    {
                        boolean hasValidType = false;
                        for (String vt : validTypes)
                        {
                            if (filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if (hasValidType)
                        {
                            // Uses the same save path as the Save item: app.saveFile receives only
                            // the folder and the file name.
                            WindowTestApp.this.saveToLocalFile(directory, filename);
                        } else
                        {
                            MessageBox.show("You have to chose a filename with the ending:\n" + StringUtils.join(validTypes, " "));
                        }

                    } else
                    {
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            
            // Same flow as the STL export, but with the .dxf ending, filter and suggested name.
            JMenuItem mi_exportDXF = new JMenuItem("3D Sketches to DXF file");
            menu_export.add(mi_exportDXF);
            mi_exportDXF.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    System.out.println("Export DXF...");
                    String filename;
                    String directory = null;
                    String[] validTypes = {".dxf"};

                    if (useAlternativeSaveDialog)
                    {
                        JFileChooser fc = new JFileChooser();
                        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        fc.setAcceptAllFileFilterUsed(false);

                        if (currentDirectory == null)
                        {
                            String home = System.getProperty("user.home");
                            currentDirectory = new File(home + File.separator + "Desktop");
                        }

                        File suggestedfile = new File(currentDirectory, "Untitled.dxf");
                        fc.setSelectedFile(suggestedfile);

                        javax.swing.filechooser.FileFilter filter = new FileFilter()
                        {
                            public String getDescription()
                            {
                                return "*.dxf";
                            }

                            public boolean accept(File f)
                            {
                                if (f == null)
                                {
                                    return false;
                                }
                                if (f.isFile() && f.getName().toLowerCase().endsWith("dxf"))
                                {
                                    return true;
                                }

                                return false;
                            }
                        };
                        fc.setFileFilter(filter);


                        int returnVal = fc.showDialog(fileDialogParentWindow, "Export");
                        if (returnVal == JFileChooser.APPROVE_OPTION)
                        {
                            File file = fc.getSelectedFile();
                            filename = file.getName();
                            if (!filename.endsWith(".dxf"))
                            {
                                filename = filename + ".dxf";
                            }
                            directory = file.getParent();
                            currentDirectory = new File(directory);
                        } else
                        {
                            filename = null;
                            directory = null;
                        }
                    } else
                    {
                        
                        // use the java native file chooser
                        FileDialog fd = new FileDialog(fileDialogParentWindow, "Export DXF", FileDialog.SAVE);
                        fd.setFile("Untitled.dxf");
                        fd.setAlwaysOnTop(true);
                        placeFileDialogToCenterOfFirstScreen(fd);
                        fd.setVisible(true);

                        filename = fd.getFile();
                        directory = fd.getDirectory();
                        
                    }

                    if (filename != null)
                    {
                        boolean hasValidType = false;
                        for (String vt : validTypes)
                        {
                            if (filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }

                        if (hasValidType)
                        {
                            WindowTestApp.this.saveToLocalFile(directory, filename);
                        } else
                        {
                            MessageBox.show("You have to chose a filename with the ending:\n" + StringUtils.join(validTypes, " "));
                        }

                    } else
                    {
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            mi_exportDXF.setEnabled(true);
            
            menu_export.add(new JSeparator());
            
            
            // One item toggles auto export. The current state is read from isAutoExportEnabled (a
            // non-null timer), and after each click the label offers the opposite action.
            final String disableText = "Disable automatic export to dxf";
            final String enableText = "Enable automatic export to dxf";
            // The label starts with the enable text because no auto-export timer exists when the
            // menu is built.
            final JMenuItem enableAutoExport = new JMenuItem(enableText); 
            enableAutoExport.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                	if (isAutoExportEnabled())
                	{
                		setAutoExportEnabled(false);
                		enableAutoExport.setText(enableText);
                	} else
                	{
                		setAutoExportEnabled(true);
                		enableAutoExport.setText(disableText);
                	}
                }
            });
            
            menu_export.add(enableAutoExport);
            
            // Same toggle pattern for the sketch log, but the state comes from
            // app.isSessionLogEnabled rather than from a field here.
            final String disableText1 = "Disable sketch log";
            final String enableText1 = "Enable sketch log";
            final JMenuItem enableSketchLog = new JMenuItem(enableText1); 
            enableSketchLog.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                	if (isSketchLogEnabled())
                	{
                		setSketchLogEnabled(false);
                		enableSketchLog.setText(enableText1);
                	} else
                	{
                		setSketchLogEnabled(true);
                		enableSketchLog.setText(disableText1);
                	}
                }
            });
            
            menu_export.add(enableSketchLog);
            
            
            // Open accepts .hyve and .xml names and passes both as the HYVE type to openLocalFile,
            // which opens the file directly with no options window.
            JMenuItem open = new JMenuItem("Open (*.hyve) ...");
            open.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                    String fileHint = " '*.hyve' ";
                    String[] validTypes = {".hyve", ".xml"};
                    FileDialog fd = new FileDialog(fileDialogParentWindow, "open a " + fileHint + "file", FileDialog.LOAD);
                    fd.setAlwaysOnTop(true);
                    placeFileDialogToCenterOfFirstScreen(fd);
                    fd.setVisible(true);

                    String filename = fd.getFile();
                    String dir = fd.getDirectory();
                    if (filename != null)
                    {
                        System.out.println("You chose " + filename + " in " + dir);
                        boolean hasValidType = false;
                        for (String vt : validTypes)
                        {
                            if (filename.toLowerCase().endsWith(vt))
                            {
                                hasValidType = true;
                                break;
                            }
                        }
                        if (hasValidType)
                        {
                            openLocalFile(dir, filename, FileTypes.HYVE);
                        } else
                        {
                            MessageBox.show("You have to select one of the following filetypes for this import type:\n" + StringUtils.join(validTypes, " "));
                        }

                    } else
                    {
                        System.out.println("You cancelled the choice");
                    }
                }
            });
            open.setEnabled(true);

            JMenuItem saveAsItem = new JMenuItem("Save (*.hyve) ...");
            // Shift plus the platform menu shortcut key plus S; on macOS the shortcut key is
            // Command.
            saveAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                    InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            saveAsItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    System.out.println("Save As...");

                    String filename;
                    String directory = null;

                    if (useAlternativeSaveDialog)
                    {
                        JFileChooser fc = new JFileChooser();
                        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        fc.setAcceptAllFileFilterUsed(false);

                        if (currentDirectory == null)
                        {
                            String home = System.getProperty("user.home");
                            currentDirectory = new File(home + File.separator + "Desktop");
                        }

                        File suggestedfile = new File(currentDirectory, "Untitled.hyve");
                        fc.setSelectedFile(suggestedfile);

                        javax.swing.filechooser.FileFilter filter = new FileFilter()
                        {
                            public String getDescription()
                            {
                                return "*.hyve";
                            }

                            public boolean accept(File f)
                            {
                                if (f == null)
                                {
                                    return false;
                                }
                                if (f.isFile() && f.getName().toLowerCase().endsWith("hyve"))
                                {
                                    return true;
                                }

                                return false;
                            }
                        };
                        fc.setFileFilter(filter);


                        // showSaveDialog returns APPROVE_OPTION only when the user confirms; other
                        // results clear filename below.
                        int returnVal = fc.showSaveDialog(fileDialogParentWindow);
                        if (returnVal == JFileChooser.APPROVE_OPTION)
                        {
                            File file = fc.getSelectedFile();
                            filename = file.getName();
                            if (!filename.endsWith(".hyve"))
                            {
                                filename = filename + ".hyve";
                            }
                            directory = file.getParent();
                            currentDirectory = new File(directory);

                        } else
                        {
                            filename = null;
                            directory = null;
                        }
                    } else
                    {
                        FileDialog fd = new FileDialog(fileDialogParentWindow, "Save", FileDialog.SAVE);
                        fd.setFile("Untitled.hyve");
                        fd.setAlwaysOnTop(true);
                        placeFileDialogToCenterOfFirstScreen(fd);
                        fd.setVisible(true);
                        filename = fd.getFile();
                        directory = fd.getDirectory();
                    }

                    // No ending check is made here. The chooser branch has already appended .hyve,
                    // while a name typed into the native dialog is passed on as typed.
                    if (filename != null)
                    {
                        WindowTestApp.this.saveToLocalFile(directory, filename);
                    }
                }
            });
            saveAsItem.setEnabled(true);

            // The File menu reads Open, Save, separator, Import, Export, separator, Background
            // geometry, Sky.
            fileMenu.add(open);
            fileMenu.add(saveAsItem);
            fileMenu.add(new JSeparator());

            fileMenu.add(menu_import);
            fileMenu.add(menu_export);

            fileMenu.add(new JSeparator());

            // Scaffolding geometry
            fileMenu.add(scaffoldMenu);
            
            // The Sky submenu is rebuilt each time it opens, so it lists the sky folder's current
            // contents.
            JMenu skySelectMenu = new JMenu("Sky");
            final JMenuItem noSky = new JMenuItem("Remove");
            noSky.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent arg0)
                {
                	clearSky();
                }
            });
            
            skySelectMenu.addMenuListener(new MenuListener()
            {
            	
                @Override
                public void menuSelected(MenuEvent e)
                {
                	// removeAll also drops the Remove item; it is added back at the bottom on each
                	// rebuild.
                	skySelectMenu.removeAll();
                	try
                	{
	                	List<File> skyFiles = scanSkyFiles();
	                	
	                	for (final File f : skyFiles)
	                	{
	                		// StringUtils.remove strips every .dds in the name. For example,
	                		// sunset.dds is labelled sunset.
	                		JMenuItem item = new JMenuItem(StringUtils.remove(f.getName(), ".dds"));
	                		skySelectMenu.add(item);
	                		item.addActionListener(new ActionListener()
	                         {
	                             @Override
	                             public void actionPerformed(ActionEvent arg0)
	                             {
	                                String dir = f.getParent();
	                                // DDS_SKY and UNKNOWN are both outside importLocalFile's
	                                // options list, so picking a sky starts the import on a
	                                // background thread at once.
	                                FileTypes ft = f.getName().toLowerCase().endsWith(".dds") ? FileTypes.DDS_SKY : FileTypes.UNKNOWN;
	                                importLocalFile(dir, f.getName(), ft);
	                             }
	                         });
	                	}
                	} catch (Exception ex)
                	{
                		JMenuItem item = new JMenuItem("No sky files found.");
                		skySelectMenu.add(item);
                	}
                	skySelectMenu.add(new JSeparator());
                	skySelectMenu.add(noSky);
                }

                @Override
                public void menuDeselected(MenuEvent e)
                {
                }

                @Override
                public void menuCanceled(MenuEvent e)
                {
                }
            });
                
            JMenu skyMenu = new JMenu("Sky");
            fileMenu.add(skySelectMenu);
            
            boolean showImportDDS = false;
            if (showImportDDS)
            {
	            JMenuItem skydds = new JMenuItem("Import *.dds file");
	            skyMenu.add(skydds);
	            skydds.addActionListener(new ActionListener()
	            {
	                @Override
	                public void actionPerformed(ActionEvent arg0)
	                {
	                    String fileHint = " '*.dds'";
	                    String[] validTypes = {".dds"};
	                    FileDialog fd = new FileDialog(fileDialogParentWindow, "open a " + fileHint + "file", FileDialog.LOAD);
	                    fd.setAlwaysOnTop(true);
	                    placeFileDialogToCenterOfFirstScreen(fd);
	                    fd.setVisible(true);
	
	                    String filename = fd.getFile();
	                    String dir = fd.getDirectory();
	                    if (filename != null)
	                    {
	                        System.out.println("You chose " + filename + " in " + dir);
	
	                        boolean hasValidType = false;
	                        for (String vt : validTypes)
	                        {
	                            if (filename.toLowerCase().endsWith(vt))
	                            {
	                                hasValidType = true;
	                                break;
	                            }
	                        }
	
	                        if (hasValidType)
	                        {
	                            FileTypes ft = filename.toLowerCase().endsWith(".dds") ? FileTypes.DDS_SKY : FileTypes.UNKNOWN;
	                            importLocalFile(dir, filename, ft);
	                        } else
	                        {
	                            MessageBox.show("You have to select one of the following filetypes for this import type:\n" + StringUtils.join(validTypes, " "));
	                        }
	                    } else
	                    {
	                        System.out.println("You cancelled the choice");
	                    }
	                }
	            });
	            skydds.setEnabled(true);
            }



            menubar.add(fileMenu);

            //edit----------------
            JMenu menuEdit = new JMenu("Edit");
            menubar.add(menuEdit);

            // Both items start disabled; the adapter created below enables them from the connected
            // history's state.
            JMenuItem undo = new JMenuItem("Undo");
            undo.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    undoRedoAdapter.undo();
                }
            });
            undo.setEnabled(false);

            JMenuItem redo = new JMenuItem("Redo");
            redo.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    undoRedoAdapter.redo();
                }
            });
            redo.setEnabled(false);

            // The adapter keeps references to the items, so it can update them even though they
            // are not added to the Edit menu.
            undoRedoAdapter = new MenuUndoRedoAdapter(undo, redo);

            // Undo/Redo entries are not shown in the edit menu
            boolean showUndoRedoInEditMenu = false;
            if (showUndoRedoInEditMenu)
            {
                menuEdit.add(undo);
                menuEdit.add(redo);
                menuEdit.add(new JSeparator());
            }

            // The actual erase happens only after the confirmation dialog in eraseAll().
            JMenuItem eraseAll = new JMenuItem("Erase all");
            eraseAll.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                	System.out.println("Erase all!");
                	eraseAll();
                }
            });
            eraseAll.setEnabled(true);
            menuEdit.add(eraseAll);
            
            
            
            // networking------------------

            JMenu networkingMenu = new JMenu("Network");
            menubar.add(networkingMenu);

            JMenuItem overview = new JMenuItem("Connection ...");
            overview.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // The networking window is created in the constructor, so this null
                            // check only guards against that step being skipped.
                            if (networkingViewWindow != null)
                            {
                                networkingViewWindow.setVisible(true);
                            }
                        }
                    });
                }
            });
            networkingMenu.add(overview);
            networkingMenu.add(new JSeparator());
            
            // Unchecked at start, meaning UDP stays in use. setOnlyUseTCP inverts the flag before
            // passing it on.
            final JCheckBoxMenuItem onlyusetcp = new JCheckBoxMenuItem("Only use TCP (no UDP)", false);
            onlyusetcp.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                        	// The selection is read inside the queued runnable, so the value used
                        	// is the one current when the runnable runs.
                        	boolean b =onlyusetcp.isSelected();
                            setOnlyUseTCP(b);
                            
                        }
                    });
                }
            });
            
            networkingMenu.add(onlyusetcp);
            
            
            
            // Shown only when the IMMERSIVE feature is enabled. A click flips the mask's ellipse
            // color between black and the calibration color; the checkbox's own state is not read.
            this.highlightMask = new JCheckBoxMenuItem("Communication light", false);
            networkingMenu.add(highlightMask);
            this.highlightMask.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    Jme3DualViewPortRenderer.MaskModifier maskModifier = mainWindow.getMaskModifier();
                    boolean b = maskModifier.colorIsCalibrationColor();
                    if (b)
                    {
                        maskModifier.setEllipseColor(ColorRGBA.Black);
                    } else
                    {
                        maskModifier.setEllipseColor(NinaConfiguration.CalibrationColor);
                    }
                }
            });
            // Each time the Network menu opens, the checkbox is synced to the mask's actual color,
            // so a change made elsewhere shows correctly.
            networkingMenu.addMenuListener(new MenuListener()
            {
                @Override
                public void menuSelected(MenuEvent e)
                {
                    Jme3DualViewPortRenderer.MaskModifier maskModifier = mainWindow.getMaskModifier();
                    boolean b = maskModifier.colorIsCalibrationColor();
                    highlightMask.setState(b);
                }

                @Override
                public void menuDeselected(MenuEvent e)
                {
                }

                @Override
                public void menuCanceled(MenuEvent e)
                {
                }
            });


            // display------------------

            menuDisplay = new JMenu("Display");
            menubar.add(menuDisplay);
            
            // The two mode items act as a pair: selecting one mode disables that item and enables
            // the other.
            menuItem_enableImmersiveMode = new JCheckBoxMenuItem("Immersive");
            menuItem_enableNonImmersiveMode = new JCheckBoxMenuItem("Non-immersive");

            // The initial enabled states here are replaced each time the Display menu opens, as
            // set by the listener below.
            menuItem_enableImmersiveMode.setEnabled(false);
            menuItem_enableImmersiveMode.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            mainWindow.enableImmersiveMode();
                            menuItem_enableImmersiveMode.setEnabled(false);
                            menuItem_enableNonImmersiveMode.setEnabled(true);
                        }
                    });
                }
            });
            menuDisplay.add(menuItem_enableImmersiveMode);

            menuItem_enableNonImmersiveMode.setEnabled(true);
            menuItem_enableNonImmersiveMode.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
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

            menuDisplay.addMenuListener(new MenuListener()
            {
                @Override
                public void menuSelected(MenuEvent e)
                {
                    // The current mode decides both states. For example, IMMERSIVE leaves the
                    // Immersive item selected and disabled, and Non-immersive unselected and
                    // enabled.
                    ImmersionMode immersionmode = mainWindow.getMode();
                    menuItem_enableImmersiveMode.setEnabled(!immersionmode.equals(ImmersionMode.IMMERSIVE));
                    menuItem_enableNonImmersiveMode.setEnabled(!immersionmode.equals(ImmersionMode.NONIMMERSIVE));
                    menuItem_enableImmersiveMode.setSelected(immersionmode.equals(ImmersionMode.IMMERSIVE));
                    menuItem_enableNonImmersiveMode.setSelected(immersionmode.equals(ImmersionMode.NONIMMERSIVE));
                }

                @Override
                public void menuDeselected(MenuEvent e)
                {
                }

                @Override
                public void menuCanceled(MenuEvent e)
                {
                }
            });

            // The initial check state comes from the configuration, so config must not be null
            // when the bar is built.
            toggleFullScreen = new JCheckBoxMenuItem("Fullscreen", config.getFullScreen());
            toggleFullScreen.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // The choice goes both to the window and to the configuration object,
                            // so the two stay in step.
                            boolean b = toggleFullScreen.isSelected();
                            mainWindow.setFullscreen(b);
                            config.setFullScreen(b);
                        }
                    });
                }
            });
            menuDisplay.add(toggleFullScreen);

            menuDisplay.add(new JSeparator());
            showFPS = new JCheckBoxMenuItem("Show statistics and FPS", false);
            menuDisplay.add(showFPS);
            showFPS.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // One checkbox drives both the FPS display and the statistics view.
                    boolean b = showFPS.isSelected();
                    mainWindow.setDisplayFps(b);
                    mainWindow.setDisplayStatView(b);
                }
            });

            // misc---------------
            menuMisc = new JMenu("Control");
            menuMisc.setVisible(true);
            menubar.add(menuMisc);

            JMenuItem sceneWindow = new JMenuItem("Light control ...");
            sceneWindow.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            showSceneWindow();
                        }
                    });
                }
            });

            menuMisc.add(sceneWindow);
            
            
            
            final JCheckBoxMenuItem pullSpaces = new JCheckBoxMenuItem("Control navigation of remote Hyve-3D");
            
            
            pullSpaces.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                        	boolean b = pullSpaces.isSelected();
                            // The checkbox state is passed as is to
                            // app.setSynchronizeHyvePositions through synchronizeHyvePositions.
                            synchronizeHyvePositions(b);
                        }
                    }); 
                }
            });

            menuMisc.add(pullSpaces);
            
            
            JMenuItem resetNav = new JMenuItem("Reset navigation to origin");
            resetNav.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            resetNavigation();
                        }
                    });
                }
            });

            menuMisc.add(resetNav);

            // The initial state is read from the static setting once, when the bar is built; a
            // later change made outside this item is not reflected here.
            final JCheckBoxMenuItem cb = new JCheckBoxMenuItem( "Inertia navigation", GlobalSettings.InertiaNavigationEnabled);
            cb.addActionListener(new ActionListener()
            {
				public void actionPerformed(ActionEvent e)
				{
					// Writes the static setting directly on the event dispatch thread, with no
					// queued runnable.
					GlobalSettings.InertiaNavigationEnabled = cb.isSelected();
				}
			});
			menuMisc.add(cb);

            // the developer menu stays hidden until developer mode is enabled
            menuDeveloper = new JMenu("Developer Tools");
            menuDeveloper.setVisible(false);
            menubar.add(menuDeveloper);

            JMenuItem resourceWindow = new JMenuItem("Rendered Resources Debug Window");
            resourceWindow.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // The resource watcher window exists only after
                            // createResourceWatcherWindow has run; until then this item does
                            // nothing.
                            showResourceWatcherWindow();
                        }
                    });
                }
            });

            menuDeveloper.add(resourceWindow);

            JMenuItem rotWindow = new JMenuItem("Rotation Debug Window");
            rotWindow.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            showRotationWindow();
                        }
                    });
                }
            });

            menuDeveloper.add(rotWindow);

            JMenuItem trackpadWindow = new JMenuItem("TrackPad Imitation Window");
            trackpadWindow.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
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
            this.config = cfg;
        }

        public boolean isDeveloperModeEnabled()
        {
            // False before createMenuBar has built the Developer Tools menu.
            boolean b = false;
            if (menuDeveloper != null)
            {
                b = menuDeveloper.isVisible();
            }
            return b;
        }

        /**
         * Requires setFeatures to have supplied a non-null set and createMenuBar to have run. For
         * example, NONIMMERSIVE alone shows FPS, Fullscreen and Display and hides the mode items
         * and the light. IMMERSIVE alone hides Display and FPS but shows the light and installs
         * the preferences handler. With both, everything is shown.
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

            menuDisplay.setVisible(immersiveAndNonImmersive || nonimmersiveOnly);

            // The preferences handler is installed only for IMMERSIVE, and showPreferencesWindow
            // checks the same feature again.
            if (enabledFeatures.contains(Feature.IMMERSIVE))
            {
                macApplication.setPreferencesHandler(WindowTestApp.this.adapter);
            }
        }

        public void setFeatures(Set<Feature> enabledFeatures)
        {
            this.enabledFeatures = enabledFeatures;
            updateMenuToFitFeatures();
        }
    }
    
    private void synchronizeHyvePositions(boolean b)
    {
    	app.setSynchronizeHyvePositions(b);
	}
    
    /**
     * Only YES_OPTION erases. Choosing No, or closing the dialog (which returns CLOSED_OPTION),
     * leaves the scene untouched. A null parent centers the dialog on the screen.
     */
    private void eraseAll()
    {
    	// 0=yes, 1=no, 2=cancel
    	int dialogButton = JOptionPane.YES_NO_OPTION;
    	int dialogResult = JOptionPane.showConfirmDialog (null, "Do you like to erase all ?","Warning",dialogButton);
    	if(dialogResult == JOptionPane.YES_OPTION)
    	{
    		app.eraseAll();
    	}
	}

	private void clearSky()
    {
    	app.getLocalHyve().clearSkyInCurrentSession();
    }

	private void resetNavigation()
    {
    	Space sp = app.getLocalHyve().getLocalSpace();
    	sp.resetTransformationToDefault();
    }

	private void setOnlyUseTCP(boolean onlyusetcp)
    {
		// The menu flag is inverted here: checking TCP only passes false to setUseUDP.
		app.getNetworking().getHubNode().setUseUDP(!onlyusetcp);
    }

	/**
	 * Wraps the folder and name in a LocalFileScene for app.saveFile. Menu saves call it on the
	 * event dispatch thread, while the auto-export timer calls it on its own thread.
	 */
	private void saveToLocalFile(String directory, String filename)
    {
		LocalFileScene storage = new LocalFileScene();
        storage.filename = filename;
        storage.directory = directory;
        app.saveFile(storage);
    }
	
	/**
	 * Opening goes straight to app.openFile with the given type; no options window is involved.
	 */
	public void openLocalFile(String dir, String filename, FileTypes type)
	{
        LocalFileScene storage = new LocalFileScene();
        storage.filename = filename;
        storage.directory = dir;
        app.openFile(storage, type);
	}
	
	/**
	 * Always builds an import process with default options. For the HYVE, OBJ, OBJ_ZIPPED,
	 * OGRE_ZIPPED and PLY_POINTCLOUD types, the process is handed to an ImportOptionsWindow. Every
	 * other type, such as DDS_SKY or UNKNOWN, runs the process immediately on a new thread.
	 */
	public void importLocalFile(String dir, String filename, FileTypes type)
    {
        LocalFileScene storage = new LocalFileScene();
        storage.filename = filename;
        storage.directory = dir;
        ImportOptions options = ImportOptions.createDefaultOptions();
        
        HyveApplicationImportProcess importProcess = new HyveApplicationImportProcess(app, storage, type, options);
        
        boolean askForOptions;
        switch (type)
        {
            case HYVE:
            case OBJ:
            case OBJ_ZIPPED:
            case OGRE_ZIPPED:
            case PLY_POINTCLOUD:
                askForOptions = true;
                break;
            default:
                askForOptions = false;
        }
        if (askForOptions)
        {
            final ImportOptionsWindow w = new ImportOptionsWindow(importProcess, mainWindow.getErrorVisualizer());

            // The window is centered on the first screen using whatever size it has at this point.
            Point location = getLocationOnFirstScreenForWindowSize(w.getWidth(), w.getHeight());
            w.setLocation(location);

            // Only showing the window is queued on the event dispatch thread; its location has
            // already been set on the calling thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    w.setVisible(true);
                }
            });
        } else
        {
            try
            {
                // The thread is named from describeMe, so a running import can be identified in
                // thread dumps.
                Thread importThread = new Thread(importProcess, "importing " + importProcess.describeMe());
                importThread.start();
            } catch (Exception e)
            {
                mainWindow.getErrorVisualizer().showReasonOfException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * One object serves as the Desktop quit, about and preferences handler.
     */
    private class OSXApplicationAdapter implements java.awt.desktop.QuitHandler, PreferencesHandler, AboutHandler
    {

        @Override
        public void handleAbout(AboutEvent e)
        {
            showSplashWindow();
        }

        @Override
        public void handlePreferences(PreferencesEvent e)
        {
            showPreferencesWindow();
        }

        @Override
        public void handleQuitRequestWith(QuitEvent e, QuitResponse response)
        {
            // Lets every quit request proceed, which then follows the CLOSE_ALL_WINDOWS strategy
            // set in the constructor.
            response.performQuit();
        }
    }

    private Desktop macApplication;
    private OSXApplicationAdapter adapter;
    /**
     * Set by start() and run at most once by finalStep.
     */
    private Runnable finalStepRunnable;

    /**
     * Looks up this class's own .class resource. Its URL uses the jar scheme only when the class
     * is inside a jar, and only then is the manifest read.
     */
    private String getImplementationVersionFromManifest()
    {
        Class<WindowTestApp> clazz = WindowTestApp.class;
        String className = clazz.getSimpleName() + ".class";
        String classPath = clazz.getResource(className).toString();

        // For example, a URL starting with file: means the class came from a folder, so a fixed
        // placeholder is returned and runFromJar is set to false.
        if (!classPath.startsWith("jar"))
        {
            runFromJar = false;
            return "run from eclipse";
        }

        runFromJar = true;

        // Cuts the class URL just after the "!" that ends the jar part and appends the manifest
        // entry. For example,
        // "jar:file:/Apps/x.jar!/com/quavelin/ihyve3d/nina/WindowTestApp.class" becomes
        // "jar:file:/Apps/x.jar!/META-INF/MANIFEST.MF".
        String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1)
                + "/META-INF/MANIFEST.MF";


        Manifest manifest;
        try
        {
            // try-with-resources closes the manifest stream even when parsing fails.
            try (InputStream manifestStream = new URL(manifestPath).openStream())
            {
                manifest = new Manifest(manifestStream);
            }
            Attributes attr = manifest.getMainAttributes();
            // getValue returns null when the attribute is absent, so this method can return null.
            String value = attr.getValue("Implementation-Version");
            return value;
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return "";

    }

    private void showTrackPadImitationWindow()
    {
        if (trackPadImitationWindow != null)
        {
            trackPadImitationWindow.setVisible(true);
        }
    }

    private void showResourceWatcherWindow()
    {
        if (resourceWatcherWindow != null)
        {
            resourceWatcherWindow.setVisible(true);
        }
    }

    private void showSceneWindow()
    {
        if (sceneWindow != null)
        {
            sceneWindow.setVisible(true);
        }
    }

    private void showRotationWindow()
    {
        if (rotationWindow != null)
        {
            rotationWindow.setVisible(true);
        }
    }

    private Jme3ApplicationWindow mainWindow;

    /**
     * The preferences window is shown only when it exists and the current license includes the
     * IMMERSIVE feature.
     */
    private void showPreferencesWindow()
    {
        Set<Feature> features = getLicense().getEnabledFeatures();

        if (preferencesWindow != null)
        {
            if (features.contains(Feature.IMMERSIVE))
            {
                preferencesWindow.setVisible(true);
            }
        }
    }

    private SplashWindow splashWindow;

    private HyveApplication app;
    private NetworkingWindow networkingViewWindow;
    private NetworkServiceManager networkServiceManager;
    private SatelliteCenter satCenter;

    private InputDeviceManager inputDeviceManager;
    /**
     * Registers the message types first, then builds the display test routine and hands it to
     * finalStep. finalStep is also called after a license is accepted, but its flag lets only the
     * first call queue the routine.
     */
    private void start()
    {
        Registry.registerMessageTypes();

        finalStepRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    System.out.println("Hello from WindowTest");
                    showRotationWindow();

                    // graphics test
                    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                    GraphicsDevice[] gs = ge.getScreenDevices();

                    // For each screen and each of its graphics configurations, opens a frame sized
                    // to that configuration's bounds and labelled with its details. Frames are
                    // offset from the screen's origin by 50 and 60 pixels per configuration, so
                    // configuration 2 on a screen at x 1440, y 0 lands at (1540, 120).
                    for (int j = 0; j < gs.length; j++)
                    {
                        GraphicsDevice gd = gs[j];
                        GraphicsDevice defaultScreenDevice;
                        defaultScreenDevice = ge.getDefaultScreenDevice();
                        GraphicsConfiguration[] gc = gd.getConfigurations();
                        for (int i = 0; i < gc.length; i++)
                        {

                            // The frame uses the screen's default configuration, while the canvas
                            // uses the configuration being listed.
                            JFrame f = new JFrame(gs[j].getDefaultConfiguration());
                            Canvas c = new Canvas(gc[i]);

                            Rectangle gcBounds = gc[i].getBounds();
                            String info = "screenid=" + j + " idString=" + gd.getIDstring() +
                                    " gconf=" + i + "\n bounds=" + gcBounds + "\n scaleX="
                                    + gc[i].getDefaultTransform().getScaleX() +
                                    "\n scaleY=" + gc[i].getDefaultTransform().getScaleY() +
                                    "\n" + (gd == defaultScreenDevice ? " defaultScreenDevice" : "") +
                                    "\n";

                            System.out.println(info);

                            int xoffs = gcBounds.x;
                            int yoffs = gcBounds.y;

                            f.getContentPane().add(c);

                            f.setLocation((i * 50) + xoffs, (i * 60) + yoffs);
                            f.setSize(gcBounds.width, gcBounds.height);
                            JLabel label = new JLabel(info);
                            f.add(label);
                            f.setVisible(true);
                        }
                    }


                    // A small 320 by 240 test frame with a blue border. EXIT_ON_CLOSE means
                    // closing this frame ends the whole JVM.
                    JFrame frame = new JFrame("DMB");
                    JPanel dm = new JPanel()
                    {
                        public Dimension getPreferredSize()
                        {
                            return new Dimension(320, 240);
                        }
                    };

                    dm.setBorder(BorderFactory.createLineBorder(Color.blue, 10));
                    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                    frame.add(dm);
                    frame.pack();
                    frame.setLocationByPlatform(true);
                    JMenuBar menuBar = new JMenuBar();
                    JMenu fileMenu = new JMenu("File");
                    menuBar.add(fileMenu);
                    frame.setJMenuBar(menuBar);
                    frame.setVisible(true);


                    // Adds an OBJ import menu to the test frame's menu bar after the frame is
                    // shown, using the same flow as the main File menu.
                    JMenu menu_import = new JMenu("Import...");
                    JMenuItem mi_importObj = new JMenuItem("Wavefront (*.obj)");
                    menu_import.add(mi_importObj);
                    mi_importObj.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent arg0)
                        {
                            String fileHint = " '*.obj' or '*.zip' ";
                            String[] validTypes = {".obj", ".zip"};

                            FileDialog fd = new FileDialog(fileDialogParentWindow, "open a " + fileHint + "file", FileDialog.LOAD);
                            fd.setAlwaysOnTop(true);
                            placeFileDialogToCenterOfFirstScreen(fd);
                            fd.setVisible(true);

                            String filename = fd.getFile();
                            String dir = fd.getDirectory();

                            if (filename != null)
                            {
                                System.out.println("You chose " + filename + " in " + dir);

                                boolean hasValidType = false;
                                for (String vt : validTypes)
                                {
                                    if (filename.toLowerCase().endsWith(vt))
                                    {
                                        hasValidType = true;
                                        break;
                                    }
                                }

                                if (hasValidType)
                                {
                                    FileTypes ft = filename.toLowerCase().endsWith(".zip") ? FileTypes.OBJ_ZIPPED : FileTypes.OBJ;
                                    importLocalFile(dir, filename, ft);
                                } else
                                {
                                    MessageBox.show("You have to select one of the following filetypes for this import type:\n" + StringUtils.join(validTypes, " "));
                                }
                            } else
                            {
                                System.out.println("You cancelled the choice");
                            }
                        }
                    });
                    mi_importObj.setEnabled(true);
                    menuBar.add(menu_import);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        finalStep();
    }
    private boolean finalStepCalled = false;
    /**
     * Does nothing until finalStepRunnable is set. After that, only the first call queues it on
     * the event dispatch thread; every later call returns early.
     */
    private void finalStep()
    {
        if (finalStepRunnable == null)
        {
            return;
        }
        if (finalStepCalled)
        {
            return;
        }
        finalStepCalled = true;

        try
        {
            SwingUtilities.invokeLater(finalStepRunnable);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private LicenseKey license;
    private EULAWindow eulaWindow;
    private EnterLicenseKeyWindow licensingWindow;
    private PanoramaControlWindow panoramaControlWindow;
    /**
     * Non-null exactly while auto export is on; isAutoExportEnabled relies on this.
     */
    private Timer autoExportTimer;

    private void setLicense(LicenseKey license)
    {
        this.license = license;
    }

    private LicenseKey getLicense()
    {
        return this.license;
    }

    /**
     * First reads the first line of license.txt in the working directory. A key valid for this
     * hardware goes straight to the callback with zero tries and no saving. A missing file or an
     * invalid key shows the EULA, whose accept action asks for a key starting at try 1. The
     * callback accepts the key, or asks again, or exits.
     */
    private void checkLicense()
    {
        String hardwareuuid = Hardware4Mac.getHardwareUUIDNumber();
        // Null or empty keys are rejected. Other keys are trimmed and uppercased before checking,
        // and any exception from the check counts as invalid.
        LicenseKey.LicenceValidator val = new LicenseKey.LicenceValidator()
        {
            @Override
            public boolean isValidKey(String key)
            {
                if (key == null)
                {
                    return false;
                }
                if (key.isEmpty())
                {
                    return false;
                }
                String uppercaseTrimmedKey = key.trim().toUpperCase();
                LicenseKey lk = new LicenseKey(uppercaseTrimmedKey);
                try
                {
                    return lk.isValidForHardwareIDAtThisMoment(hardwareuuid);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
        };
        final EnterLicenseKeyWindow.LicenseEnteredCallback callback = new EnterLicenseKeyWindow.LicenseEnteredCallback()
        {
            @Override
            public void onLicenseKeyEntered(String licenskey, int numtrys, boolean savingNecessary)
                    throws Exception
            {
                // The CANCEL sentinel is compared before trimming or uppercasing, and it ends the
                // JVM.
                if (licenskey.equals("CANCEL"))
                {
                    System.out.println("CANCELED DUE TO NO VALID LICENSE");
                    System.exit(0);
                }

                String uppercaseTrimmedKey = licenskey.trim().toUpperCase();
                LicenseKey lk = new LicenseKey(uppercaseTrimmedKey);
                if (lk.isValidForHardwareIDAtThisMoment(hardwareuuid) == false)
                {
                    // Tries 1 to 10 each ask again with the count raised by one, so the prompt
                    // numbered 11 is the last. An invalid key there has numtrys 11 and exits,
                    // giving at most eleven prompts after the EULA.
                    if (numtrys <= 10)
                    {
                        // Passing this callback lets the next prompt run the same checks and
                        // counting.
                        askForLicenseKey("The license does not match your hardware. Please enter a valid license key!", hardwareuuid, numtrys + 1, val, "", this);
                    } else
                    {
                        System.out.println("NO VALID LICENSE");
                        System.exit(0);
                    }
                } else
                {
                    lk.setValid(true);
                    setLicense(lk);

                    // The license is stored before finalStep runs; finalStep has no effect if the
                    // test routine was already queued.
                    finalStep();

                    if (savingNecessary)
                    {
                        try
                        {
                            System.out.println("Saving license file...");
                            // The file in the working directory is deleted and rewritten with the
                            // key's canonical string, so the next start finds it.
                            File f = new File("license.txt");
                            f.delete();
                            IOUtils.write(lk.toLicenseKeyString(), new FileOutputStream(f));
                        } catch (FileNotFoundException e1)
                        {
                            e1.printStackTrace();
                        } catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        };
        EULAWindow.EulaAcceptedCallback callbackEULA = new EULAWindow.EulaAcceptedCallback()
        {
            @Override
            public void onEulaAccepted()
            {
                // After the EULA is accepted, key entry starts at try 1 with an empty key.
                askForLicenseKey("Please enter your license key.", hardwareuuid, 1, val, "", callback);
            }

            @Override
            public void onCanceled()
            {
                System.out.println("CANCELED DUE TO EULA NOT ACCEPTED");
                System.exit(0);
            }
        };

        String key = null;
        try
        {
            List<String> lines = IOUtils.readLines(new FileInputStream("license.txt"));
            key = lines.get(0);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // A key read from the file does not need saving again, hence the false flag.
        if (key != null)
        {
            String uppercaseTrimmedKey = key.trim().toUpperCase();
            try
            {
                LicenseKey lk = new LicenseKey(uppercaseTrimmedKey);
                if (!lk.isValidForHardwareIDAtThisMoment(hardwareuuid))
                {
                    showEula(callbackEULA);
                } else
                {
                    boolean saving = false;
                    callback.onLicenseKeyEntered(uppercaseTrimmedKey, 0, saving);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            showEula(callbackEULA);
        }

    }

    /**
     * Runs on the event dispatch thread. It disposes any previous EULA window before making a new
     * one, so at most one is open. The close button is disabled, leaving the callback's accept and
     * cancel actions as the only ways out. The window is 750 by 750 and centered on the first
     * screen.
     */
    private void showEula(final EULAWindow.EulaAcceptedCallback callbackEULA)
    {
        class MyRunnable implements Runnable
        {
            @Override
            public void run()
            {
                if (eulaWindow != null)
                {
                    eulaWindow.dispose();
                    eulaWindow = null;
                }

                eulaWindow = new EULAWindow(callbackEULA, getEulaHTMLText());
                eulaWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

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
     * Like showEula: replaces any open key window with a new 750 by 450 window centered on the
     * first screen. The reason, hardware id, request count, validator, key and callback are passed
     * through to the window unchanged.
     */
    private void askForLicenseKey(final String reason, final String mac,
            final int numberOfRequests, final LicenseKey.LicenceValidator val,
            final String key,
            final EnterLicenseKeyWindow.LicenseEnteredCallback callback)
    {
        class MyRunnable implements Runnable
        {
            @Override
            public void run()
            {

                if (licensingWindow != null)
                {
                    licensingWindow.dispose();
                    licensingWindow = null;
                }
                licensingWindow = new EnterLicenseKeyWindow(reason, mac, numberOfRequests, "continue", val, key, callback);
                licensingWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

                int w = 750;
                int h = 450;
                licensingWindow.setSize(w, h);
                Point location = getLocationOnFirstScreenForWindowSize(w, h);
                licensingWindow.setLocation(location);
                licensingWindow.setVisible(true);
            }
        }
        MyRunnable r = new MyRunnable();
        SwingUtilities.invokeLater(r);
    }

    /**
     * Reads the EULA HTML stored next to this class and joins its lines with newlines. The image
     * file names in it are replaced with the images' resource URLs, so the HTML can load them from
     * the classpath or jar. Any failure, including a missing resource, returns a short fallback
     * page.
     */
    public String getEulaHTMLText()
    {
        final URL imageTop = getClass().getResource("eula/imagetop.png");
        final URL imageBottom = getClass().getResource("eula/imagebottom.png");
        InputStream eulaStream = getClass().getResourceAsStream("eula/eulanew.html");
        try
        {
            List<String> lines = IOUtils.readLines(eulaStream, Charset.forName("UTF8"));
            String eula = StringUtils.join(lines, "\n");
            String eulaProcessed = StringUtils.replace(eula, "imagetop.png", imageTop.toString());
            eulaProcessed = StringUtils.replace(eulaProcessed, "imagebottom.png", imageBottom.toString());
            return eulaProcessed;

        } catch (Exception e)
        {
            e.printStackTrace();
            return "<html><b>EULA</b><br/>eula text not readable.</html>";
        }
    }

    /**
     * On non-Windows systems, runs open -R with the path, which reveals the file in a Finder
     * window on macOS. Any exception is shown through the main window's error visualizer.
     */
    public void showFileInFinderFolder(String absolutepathandfile)
    {
        try
        {
            // the path is passed as a single argument so that spaces in it are kept
            String[] openCommand = {"open", "-R", absolutepathandfile};
            String OS = System.getProperty("os.name");
            System.out.println("OS is: " + OS);
            if (!OS.contains("Windows"))
            {
                Runtime.getRuntime().exec(openCommand);
            }
        } catch (Exception e)
        {
            mainWindow.getErrorVisualizer().showReasonOfException(e);
        }
    }

    private void showSplashWindow()
    {
        if (splashWindow == null)
        {
            return;
        }
        splashWindow.setVisible(true);
    }

    /**
     * A new Timer hides the splash window after the delay, calling setVisible from the timer's
     * thread rather than the event dispatch thread.
     */
    private void hideSplashWindowDelayed(int millis)
    {
        if (splashWindow == null)
        {
            return;
        }
        Timer timer = new Timer();
        long delay = millis;
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                splashWindow.setVisible(false);
            }
        }, delay);

    }
    
    /**
     * Enabling logs into a fixed folder under the user's Desktop; disabling tells app to stop. The
     * current state is kept only in app.
     */
    private void setupSketchLog(boolean enabled)
    {
        if (enabled)
        {
            String home = System.getProperty("user.home");
            File sessionLogFolder = new File(home + File.separator + "Desktop" + File.separator + "Hyve3DSketchLog");
    		app.enableSessionLogging(sessionLogFolder);
        } else
        {
        	app.disableSessionLogging();
        }
    }
    
    private boolean isSketchLogEnabled()
    {
        return app.isSessionLogEnabled();
    }

    
    /**
     * Enabling makes the first export run after 5 seconds and then about every 15 seconds.
     */
    private void setupAutoExportTimer(boolean enabled)
    {
        if (enabled)
        {
        	setupAutoExportTimer(5000, 15000);
        } else
        {
        	destroyAutoExportTimer();
        }
    }
    
    private boolean isAutoExportEnabled()
    {
    	return this.autoExportTimer != null;
    }
    
    /**
     * cancel stops future runs. An export already running finishes, and clearing the field marks
     * auto export as off.
     */
    private void destroyAutoExportTimer()
    {
        if (autoExportTimer != null)
        {
        	autoExportTimer.cancel();
        	autoExportTimer = null;
        }
    }
    
    /**
     * Creates a timer only when none exists, so enabling twice does not start two exports.
     * schedule with a period uses fixed delay, so a slow export pushes the following run later.
     */
    private void setupAutoExportTimer(int firstdelayMillis, int millisBetweenExportAttemps)
    {
        if (autoExportTimer == null)
        {
        	autoExportTimer = new Timer();
	        autoExportTimer.schedule(new TimerTask()
	        {
	            @Override
	            public void run()
	            {
	                // Runs on the timer's own thread, not on the event dispatch thread. A failed
	                // export must not end the timer.
	                try
	                {
	                    tryAutoExport();
	                } catch (RuntimeException e)
	                {
	                    e.printStackTrace();
	                }
	            }
	        }, firstdelayMillis, millisBetweenExportAttemps);
        }
    }
    
    /**
     * Each run saves to the same folder and name under the Desktop, through the same path as a
     * menu save.
     */
    protected void tryAutoExport()
    {
        String directoryAutoExport = null;
        String  filenameAutoExport = "AutoExport.dxf";
        
    	String home = System.getProperty("user.home");
        File desktop = new File(home + File.separator + "Desktop" + File.separator + "Hyve3DAutoExportDXF"); 
        directoryAutoExport = desktop.getAbsolutePath();
        
        saveToLocalFile(directoryAutoExport, filenameAutoExport);
	}

    /**
     * Does nothing while mainWindow is null. Otherwise a new Timer calls updateFPSVisualization at
     * the given interval from its own thread.
     */
    private void setupFPSUpdateTimer(int firstdelayMillis, int millisBetweenFPSUpdate)
    {
        if (mainWindow == null)
        {
            return;
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                mainWindow.updateFPSVisualization();
            }
        }, firstdelayMillis, millisBetweenFPSUpdate);
    }

    /**
     * Same pattern as the FPS timer, calling updateProgressVisualization instead.
     */
    private void setupProgressUpdateTimer(int firstdelayMillis, int millisBetweenUpdate)
    {
        if (mainWindow == null)
        {
            return;
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                mainWindow.updateProgressVisualization();
            }
        }, firstdelayMillis, millisBetweenUpdate);
    }

    /**
     * Exits the JVM after the delay on a timer thread. The announcement is printed only for a
     * positive delay; zero exits as soon as the timer runs.
     */
    private void systemExitDelayed(int millis)
    {
        Timer timer = new Timer();
        long delay = millis;
        if (millis > 0)
        {
            System.out.println("sheduling 'System.exit(0))' to be called in " + String.valueOf(millis) + " Milliseconds ...");
        }
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                System.out.println("calling 'System.exit(0))' from within " + WindowTestApp.class.getName() + " now!");
                System.exit(0);
            }
        }, delay);
    }

    /**
     * Saves the configuration if it changed, hides and disposes the splash window, then stops the
     * main window, the satellite center and the network service manager in that order. Only a
     * Window source schedules System.exit, 150 ms later; other sources leave exiting to the
     * caller.
     */
    @Override
    public void quit(Source source)
    {
        System.out.println("calling 'mainWindow.stop()' from within " + WindowTestApp.class.getName() + "\n in Thread " + Thread.currentThread().toString());
        
        cfg.saveIfChanged();
        
        splashWindow.setVisible(false);
        splashWindow.dispose();
        mainWindow.stop();
        satCenter.stop();
        networkServiceManager.stop();
        if (source.equals(Source.Window))
        {
            systemExitDelayed(150);
        }
    }
    
    private void createMenuRelatedWindows()
    {
        networkingViewWindow = new NetworkingWindow();
        // Only the networking and trackpad windows get explicit sizes; the rotation, scene and
        // panorama windows keep their own defaults.
        networkingViewWindow.setSize(514, 651);

        trackPadImitationWindow = new TrackPadImitationWindow();
        trackPadImitationWindow.setSize(520, 380);

        rotationWindow = new RotationControlWindow();

        sceneWindow = new SceneControlWindow();
        panoramaControlWindow = new PanoramaControlWindow();

    }

    private void createResourceWatcherWindow(ResourceProvider resourceProvider)
    {
        resourceWatcherWindow = new ResourceProviderWatcherWindow(resourceProvider);
    }

    /**
     * Takes the first device in getScreenDevices order and centers on its display mode size
     * measured from point (0, 0). For example, a 1920 by 1080 mode and a 750 by 450 window give
     * (960 - 375, 540 - 225) = (585, 315).
     */
    private Point getLocationOnFirstScreenForWindowSize(int w, int h)
    {
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] screens = environment.getScreenDevices();
        GraphicsDevice screen = screens[0];
        DisplayMode mode = screen.getDisplayMode();
        int screenWidth = mode.getWidth();
        int screenHeight = mode.getHeight();
        Dimension dimensionsOfFirstScreen = new Dimension(screenWidth, screenHeight);
        return new Point(dimensionsOfFirstScreen.width / 2 - w / 2, dimensionsOfFirstScreen.height / 2 - h / 2);
    }
    /**
     * Each call inverts the current developer mode by flipping the visibility of the Developer
     * Tools menu.
     */
    void enableDeveloperMode()
    {
        menuController.setDevelopermode(!menuController.isDeveloperModeEnabled());
    }

    /**
     * Returns false while menuController is null, and otherwise reports the menu's visibility.
     */
    public boolean isDeveloperModeEnabled()
    {
        boolean b = false;
        if (menuController != null)
        {
            b = menuController.isDeveloperModeEnabled();
        }
        return b;
    }

    
}
