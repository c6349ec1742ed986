/*
 * Builds the client's application menu bar and turns menu clicks into calls on the performer
 * adapter or the menu application. File items open a load or save dialog and check the chosen
 * file's ending. They then hand directory and name either straight to the performer or to an
 * import options window built by createAndShowImportOptionsDialog. Check boxes and toggles push
 * settings to the performer, and several menus re-read their state from the performer or mask
 * modifier each time they open. The class also listens for app-control messages: a welcome message
 * syncs check marks and labels and is forwarded, and a session-list terminal string fills the
 * Connection window. Call createMenu before setFeatures, setDevelopermode or showMenus, and
 * createMenuRelatedWindows before connectCalibratorUI, connectNetworkingUIAdapters and the show
 * methods; connectCalibratorUI must run before a welcome message arrives or the Network menu is
 * opened.
 */
package com.quavelin.hyveclient.ControlUI;

import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.data.domainobjects.BackGround;
import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyve3d.hyve.GlobalSettings;
import com.quavelin.hyve3d.hyve.SessionInfo;
import com.quavelin.hyveclient.SimpleAppControl.AppControlClientMessageListner;
import com.quavelin.hyveclient.SimpleAppControl.AppControlWelcomeMessage;
import com.quavelin.hyveclient.SimpleAppControl.HyveApplicationAdapter;
import com.quavelin.hyveclient.SimpleAppControl.HyveNetworkingAdapter;
import com.quavelin.ihyve3d.nina.ImmersionMode;
import com.quavelin.ihyve3d.nina.ImportOptionsWindow;
import com.quavelin.ihyve3d.nina.ImportProcess;
import com.quavelin.ihyve3d.nina.NinaConfiguration;
import com.quavelin.ihyve3d.nina.SplashWindow;
import com.quavelin.licensing.Feature;
import com.quavelin.utils.logging.MessageBox;
import com.jme3.math.ColorRGBA;

import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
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

import org.apache.commons.lang3.StringUtils;

public class MenuController implements AppControlClientMessageListner {
	/**
	 * Carries out the file, scene, display and navigation actions and answers the state queries
	 * the menus sync from, such as auto export, sketch log, immersion mode and fullscreen.
	 */
	private final HyveClientControlUI.PerformerAdapter performer;
	/**
	 * Supplies the parent window for every dialog and the error visualizer, and opens the scene,
	 * networking and resource windows.
	 */
	private final MenuApplication menuApplication;
	/**
	 * Replaced on every createMenuBar call with an adapter holding that call's Undo and Redo
	 * items; their listeners call through this field.
	 */
	private UndoRedoAdapter undoRedoAdapter;
	private OSXApplicationAdapter adapter;
	/**
	 * Receives each new bar through Desktop.setDefaultMenuBar, which the platform shows when no
	 * other frame is active.
	 */
	private Desktop macApplication;
	private JMenu menuDeveloper;
	private JMenu menuMisc;
	private JCheckBoxMenuItem showFPS;
	private JSeparator modeSeparator;
	private JCheckBoxMenuItem menuItem_enableImmersiveMode;
	private JCheckBoxMenuItem menuItem_enableNonImmersiveMode;
	private JCheckBoxMenuItem toggleFullScreen;
	private JCheckBoxMenuItem highlightMask;
	private JMenu menuDisplay;

	/**
	 * Picks the Swing JFileChooser for STL, DXF and Save; when false, those three use a native
	 * FileDialog in SAVE mode instead.
	 */
	private boolean useAlternativeSaveDialog = true;
	/**
	 * Folder suggested by the STL, DXF and Save choosers, shared between them; null until the
	 * first of them opens, then the Desktop under user.home, then the parent folder of each
	 * approved file.
	 */
	private File currentDirectory = null;

	private JMenuBar menubar;
	/**
	 * Global switch ANDed with each menu's own entry in menuVisibility, so a menu shows only when
	 * both are true.
	 */
	private boolean menuesGenerallyVisible = true;
	/**
	 * Wanted visibility per top-level menu; createMenuBar puts true for five menus and false for
	 * Developer Tools, and setDevelopermode and updateMenuToFitFeatures change entries later.
	 */
	private Map<JMenu, Boolean> menuVisibility = new HashMap<>();
	private JMenu fileMenu;
	private JMenu menuEdit;
	private JMenu networkingMenu;
	private JCheckBoxMenuItem snapDuringHingeCheckBox;
	// File > Export's items, labelled after the render program's state that the welcome reports
	private static final String disableText = "Disable automatic export to dxf";
	private static final String enableText = "Enable automatic export to dxf";
	/**
	 * A plain item whose label shows the action a click will take; the click itself decides from
	 * the performer's state, not from the label.
	 */
	private JMenuItem enableAutoExport;
	private static final String disableText1 = "Disable sketch log";
	private static final String enableText1 = "Enable sketch log";
	private JMenuItem enableSketchLog;

	/**
	 * Both set by connectCalibratorUI; the Communication light item, the Network menu listener and
	 * receiveWelcomeMessage call them, so they must be connected before any of those run.
	 */
	private HyveClientControlUI.AppControlMaskModifier maskModifier;
	private HyveClientControlUI.AppControlProjectionCalibrator projectionCalibrator;
	/**
	 * This and the next two windows are null until createMenuRelatedWindows creates them.
	 */
	private ControlUINetworkingWindow networkingViewWindow;
	private HyveClientPreferencesWindow preferencesWindow;
	private SplashWindow splashWindow;

	/**
	 * Only stores the collaborators and builds no Swing component, so every menu and window field
	 * stays null until createMenu and createMenuRelatedWindows run.
	 */
	public MenuController(final Desktop desktop, final HyveClientControlUI.PerformerAdapter performer, final MenuApplication menuApplication) {
		this.macApplication = desktop;
		this.performer = performer;
		this.menuApplication = menuApplication;
		this.adapter = menuApplication.getOSXApplicationAdapter();
	}

	/**
	 * Precondition: createMenuBar has run, because it assigns all six menus and puts an entry for
	 * each into menuVisibility; a missing entry would throw on unboxing. Example: Display mapped
	 * true with the global flag false gives setVisible(false), and Developer mapped false stays
	 * hidden whatever the flag.
	 */
	private void updateMenuVisibilities() {
		fileMenu.setVisible(menuVisibility.get(fileMenu) && menuesGenerallyVisible);
		menuEdit.setVisible(menuVisibility.get(menuEdit) && menuesGenerallyVisible);
		networkingMenu.setVisible(menuVisibility.get(networkingMenu) && menuesGenerallyVisible);
		menuDisplay.setVisible(menuVisibility.get(menuDisplay) && menuesGenerallyVisible);
		menuMisc.setVisible(menuVisibility.get(menuMisc) && menuesGenerallyVisible);
		menuDeveloper.setVisible(menuVisibility.get(menuDeveloper) && menuesGenerallyVisible);
	}

	/**
	 * Per-menu entries still decide, so Developer Tools stays hidden unless setDevelopermode(true)
	 * recorded it.
	 */
	public void showMenus() {
		menuesGenerallyVisible = true;
		updateMenuVisibilities();
	}


	@Deprecated
	public void createMenu(final boolean isFullscreen) {
		if (!isFullscreen) {
			menuesGenerallyVisible = true;
		}
		macApplication.setDefaultMenuBar(createMenuBar());
		updateMenuVisibilities();
    }

	/**
	 * Each call builds a fresh bar, replacing every menu field and the undo/redo adapter, then
	 * installs it and applies the stored visibilities.
	 */
	public void createMenu() {
		JMenuBar mb = createMenuBar();
		menuApplication.getMainWindow();
		macApplication.setDefaultMenuBar(mb);
		updateMenuVisibilities();
	}

    /**
     * Records the wish and applies it to the Developer menu alone; with the global flag false,
     * enabling stores true but keeps the menu hidden until showMenus.
     */
    public void setDevelopermode(final boolean enable) {
    	menuVisibility.put(menuDeveloper, enable);
    	menuDeveloper.setVisible(enable && menuesGenerallyVisible);
    }

    /**
     * Only forwards to the performer; the item's label is updated by the caller.
     */
    private void setAutoExportEnabled(final boolean enabled) {
		this.performer.setupAutoExportTimer(enabled);
	}

	private void setSketchLogEnabled(final boolean enabled) {
		this.performer.setupSketchLog(enabled);
	}




	/**
	 * Creates all components anew and assigns the menu and item fields that other methods use,
	 * registering each top-level menu in menuVisibility as it goes; listeners read those fields
	 * when clicked, so they act on the latest bar.
	 */
	private JMenuBar createMenuBar() {
		menubar = new JMenuBar();
		fileMenu = new JMenu("File");
		menuVisibility.put(fileMenu, true);

		// create submenu for inBuild scaffolding menu
		final JMenu scaffoldMenu = new JMenu("Background geometry");
		// One item per name in BackGround.InBuiltBackgrounds; a click posts toggleBackGround with
		// that name to the event queue.
		for (String sss : BackGround.InBuiltBackgrounds) {
			{
				// Per-iteration copy that the anonymous listener captures, so each item toggles
				// its own background name.
				final String s = sss;
				JMenuItem bgCity = new JMenuItem(s);
				scaffoldMenu.add(bgCity);
				bgCity.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								performer.toggleBackGround(s);
							}
						});
					}
				});
			}

		}


		// create submenu for Import
		JMenu menu_import = new JMenu("Import...");
		JMenuItem mi_importObj = new JMenuItem("Wavefront (*.obj)");
		menu_import.add(mi_importObj);
		// Wavefront flow: a native load dialog, null file name meaning cancel, a case-insensitive
		// ending check, then the import options window rather than a direct import.
		mi_importObj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String fileHint = " '*.obj' or '*.zip' ";
				String[] validTypes = {".obj", ".zip"};
				FileDialog fd = new FileDialog(menuApplication.getDialogParentWindow(), "open a " + fileHint
								+ "file", FileDialog.LOAD);
				// FileDialog is modal, so setVisible blocks until the user closes it and getFile
				// and getDirectory below read the final choice.
				fd.setAlwaysOnTop(true);
				fd.setVisible(true);
				String filename = fd.getFile();
				String dir = fd.getDirectory();
				if (filename != null) {
					System.out.println("You chose " + filename + " in " + dir);
					boolean hasValidType = false;
					for (String vt: validTypes) {
						if (filename.toLowerCase().endsWith(vt)) {
							hasValidType = true;
							break;
						}
					}
					if (hasValidType) {
						// Example: "Model.ZIP" lowercases to "model.zip" and becomes OBJ_ZIPPED;
						// "model.obj" becomes OBJ.
						FileTypes ft = (filename.toLowerCase().endsWith(".zip")) ? FileTypes.OBJ_ZIPPED : FileTypes.OBJ;
						ImportOptions options = ImportOptions.createDefaultOptions();
						createAndShowImportOptionsDialog(filename, dir, ft, options);
					} else {
						// The list is joined with spaces, giving ".obj .zip" for this item.
						MessageBox.show("You have to select one of the following filetypes for this import type:\n"
										+ StringUtils.join(validTypes, " "));
					}
				} else {
					System.out.println("You cancelled the choice");
				}
			}
		});
		mi_importObj.setEnabled(true);

		JMenuItem mi_importFBX = new JMenuItem("FBX (*.fbx)");
		menu_import.add(mi_importFBX);
		// Same flow as the Wavefront item with a single accepted ending and the type fixed to FBX.
		mi_importFBX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String fileHint = " '*.fbx' ";
				String[] validTypes = {".fbx"};
				FileDialog fd = new FileDialog(menuApplication.getDialogParentWindow(), "open a " + fileHint
								+ "file", FileDialog.LOAD);
				fd.setAlwaysOnTop(true);
				fd.setVisible(true);
				String filename = fd.getFile();
				String dir = fd.getDirectory();
				if (filename != null) {
					System.out.println("You chose " + filename + " in " + dir);
					boolean hasValidType = false;
					for (String vt: validTypes) {
						if (filename.toLowerCase().endsWith(vt)) {
							hasValidType = true;
							break;
						}
					}
					if (hasValidType) {
						FileTypes ft = FileTypes.FBX;
						ImportOptions options = ImportOptions.createDefaultOptions();
						createAndShowImportOptionsDialog(filename, dir, ft, options);
					} else {
						MessageBox.show("You have to select one of the following filetypes for this import type:\n"
										+ StringUtils.join(validTypes, " "));
					}
				} else {
					System.out.println("You cancelled the choice");
				}
			}
		});
		mi_importFBX.setEnabled(true);

		JMenuItem mi_importPointCloudFile = new JMenuItem("Pointcloud (*.ply)");
		menu_import.add(mi_importPointCloudFile);
		// Point-cloud flow; only ".ply" passes the check, so the type resolves to PLY_POINTCLOUD.
		mi_importPointCloudFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String fileHint = "'*.ply' ";
				String[] validTypes = {".ply"};
				FileDialog fd = new FileDialog(menuApplication.getDialogParentWindow(), "open a " + fileHint
								+ "file", FileDialog.LOAD);
				fd.setAlwaysOnTop(true);
				fd.setVisible(true);
				String filename = fd.getFile();
				String dir = fd.getDirectory();
				if (filename != null) {
					System.out.println("You chose " + filename + " in " + dir);
					boolean hasValidType = false;
					for (String vt: validTypes) {
						if (filename.toLowerCase().endsWith(vt)) {
							hasValidType = true;
							break;
						}
					}
					if (hasValidType) {
						FileTypes ft = (filename.toLowerCase().endsWith(".ply")) ? FileTypes.PLY_POINTCLOUD : FileTypes.UNKNOWN;
						ImportOptions options = ImportOptions.createDefaultOptions();
						createAndShowImportOptionsDialog(filename, dir, ft, options);
					} else {
						MessageBox.show("You have to select one of the following filetypes for this import type:\n"
										+ StringUtils.join(validTypes, " "));
					}
				} else {
					System.out.println("You cancelled the choice");
				}
			}
		});
		mi_importPointCloudFile.setEnabled(true);

		JMenuItem mi_importHyve = new JMenuItem("Hyve-3D (*.hyve)");
		menu_import.add(mi_importHyve);
		mi_importHyve.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String fileHint = " '*.hyve' ";
				String[] validTypes = {".hyve"};
				// When the global setting is on, the property is set to true before the dialog and
				// back to false afterwards, on the cancel and rejected paths as well.
				boolean setSysProp = GlobalSettings.SetAWTfileDialogForDirectories;
				if (setSysProp) {
					System.setProperty("apple.awt.fileDialogForDirectories", "true");
				}
				FileDialog fd = new FileDialog(menuApplication.getDialogParentWindow(), "open a " + fileHint
								+ "file", FileDialog.LOAD);
				fd.setAlwaysOnTop(true);
				fd.setVisible(true);
				String filename = fd.getFile();
				String dir = fd.getDirectory();
				if (filename != null) {
					System.out.println("You chose " + filename + " in " + dir);
					boolean hasValidType = false;
					for (String vt : validTypes) {
						if (filename.toLowerCase().endsWith(vt)) {
							hasValidType = true;
							break;
						}
					}
					if (hasValidType) {
						ImportOptions options = ImportOptions.createDefaultOptions();
						// A .hyve file chosen here goes through the import options window as HYVE,
						// unlike File > Open, which opens it directly.
						createAndShowImportOptionsDialog(filename, dir, FileTypes.HYVE, options);
					} else {
						MessageBox.show("You have to select one of the following filetypes for this import type:\n"
										+ StringUtils.join(validTypes, " "));
					}
				} else {
					System.out.println("You cancelled the choice");
				}
				if (setSysProp) {
					System.setProperty("apple.awt.fileDialogForDirectories", "false");
				}

			}
		});
		mi_importHyve.setEnabled(true);

		JMenuItem mi_importOGRE = new JMenuItem("Asset (zip package)");
		menu_import.add(mi_importOGRE);
		// ".zip" is also accepted by the Wavefront item, where it becomes OBJ_ZIPPED; the item
		// picked, not the file, decides between that and OGRE_ZIPPED.
		mi_importOGRE.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String fileHint = " '*.zip' ";
				String[] validTypes = {".zip"};
				FileDialog fd = new FileDialog(menuApplication.getDialogParentWindow(), "open a " + fileHint
								+ "file", FileDialog.LOAD);
				fd.setAlwaysOnTop(true);
				fd.setVisible(true);
				String filename = fd.getFile();
				String dir = fd.getDirectory();
				if (filename != null) {
					System.out.println("You chose " + filename + " in " + dir);
					boolean hasValidType = false;
					for (String vt: validTypes) {
						if (filename.toLowerCase().endsWith(vt)) {
							hasValidType = true;
							break;
						}
					}
					if (hasValidType) {
						ImportOptions options = ImportOptions.createDefaultOptions();
						createAndShowImportOptionsDialog(filename, dir, FileTypes.OGRE_ZIPPED, options);
					} else {
						MessageBox.show("You have to select one of the following filetypes for this import type:\n"
										+ StringUtils.join(validTypes, " "));
					}
				} else {
					System.out.println("You cancelled the choice");
				}
			}
		});
		mi_importOGRE.setEnabled(true);

		// create submenu for Export
		JMenu menu_export = new JMenu("Export...");
		menu_export.add(new JSeparator());
		JMenuItem mi_exportSTL = new JMenuItem("3D Sketches to STL file");
		menu_export.add(mi_exportSTL);
		// STL export: pick a target, force the ending, remember the folder, then pass directory
		// and name to the performer.
		mi_exportSTL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("Export STL...");
				String directory = null;
				String[] validTypes = {".stl"};
				String filename;
				if (useAlternativeSaveDialog) {
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					fc.setAcceptAllFileFilterUsed(false);

					// First use of any of the three save choosers starts in the Desktop folder
					// under the user's home.
					if (currentDirectory == null) {
						final String home = System.getProperty("user.home");
						currentDirectory = new File(home + File.separator + "Desktop");
					}
					File suggestedfile = new File(currentDirectory, "Untitled.stl");
					fc.setSelectedFile(suggestedfile);

					fc.setFileFilter(new FileFilter() {
						public String getDescription() {
							return "*.stl";
						}

						public boolean accept(File f) {
							if (f == null)
								return false;
							if (f.isFile() && f.getName().toLowerCase().endsWith("stl"))
								return true;
							return false;
						}
					});

					// showDialog with "Export" as the approve button's text; anything but
					// APPROVE_OPTION counts as cancel below.
					int returnVal = fc.showDialog(menuApplication.getDialogParentWindow(), "Export");

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = fc.getSelectedFile();
						filename = file.getName();
						// Case-sensitive: "part" becomes "part.stl", and "part.STL" becomes
						// "part.STL.stl".
						if (!filename.endsWith(".stl"))
							filename += ".stl";
						directory = file.getParent();
						// Stored so the next STL, DXF or Save chooser opens in this folder, e.g.
						// after saving into work/a.stl the Save chooser suggests
						// work/Untitled.hyve.
						currentDirectory = new File(directory);
					} else {
						filename = null;
						directory = null;
					}
				} else {
					// The native dialog returns a null file name on cancel, and the name is kept
					// as typed, without an added ending.
					FileDialog fd2 = new FileDialog(menuApplication.getDialogParentWindow(), "Export STL",
					                FileDialog.SAVE);
					fd2.setFile("Untitled.stl");
					fd2.setAlwaysOnTop(true);
					fd2.setVisible(true);
					filename = fd2.getFile();
					directory = fd2.getDirectory();
				}
				// On the chooser path the name already ends in ".stl", so the check matters only
				// for names typed into the native dialog.
				if (filename != null) {
					boolean hasValidType = false;
					for (String vt: validTypes) {
						if (filename.toLowerCase().endsWith(vt)) {
							hasValidType = true;
							break;
						}
					}
					if (hasValidType) {
						// The same saveToLocalFile call serves STL, DXF and .hyve saves; only the
						// file name's ending differs.
						performer.saveToLocalFile(directory, filename);
					} else {
						MessageBox.show("You have to chose a filename with the ending:\n"
										+ StringUtils.join(validTypes, " "));
					}
				} else {
					System.out.println("You cancelled the choice");
				}
			}
		});

		// Mirrors the STL export with ".dxf" as the ending, suggested name and filter.
		JMenuItem mi_exportDXF = new JMenuItem("3D Sketches to DXF file");
		menu_export.add(mi_exportDXF);
		mi_exportDXF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("Export DXF...");
				String directory = null;
				String[] validTypes = {".dxf"};
				String filename;
				if (useAlternativeSaveDialog) {
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					fc.setAcceptAllFileFilterUsed(false);

					if (currentDirectory == null) {
						final String home = System.getProperty("user.home");
						currentDirectory = new File(home + File.separator + "Desktop");
					}
					File suggestedfile = new File(currentDirectory, "Untitled.dxf");
					fc.setSelectedFile(suggestedfile);

					fc.setFileFilter(new FileFilter() {
						public String getDescription() {
							return "*.dxf";
						}

						public boolean accept(File f) {
							if (f == null)
								return false;
							if (f.isFile() && f.getName().toLowerCase().endsWith("dxf"))
								return true;
							return false;
						}
					});

					int returnVal = fc.showDialog(menuApplication.getDialogParentWindow(), "Export");

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = fc.getSelectedFile();
						filename = file.getName();
						if (!filename.endsWith(".dxf"))
							filename += ".dxf";
						directory = file.getParent();
						currentDirectory = new File(directory);
					} else {
						filename = null;
						directory = null;
					}
				} else {
					FileDialog fd2 = new FileDialog(menuApplication.getDialogParentWindow(), "Export DXF",
					                FileDialog.SAVE);
					fd2.setFile("Untitled.dxf");
					fd2.setAlwaysOnTop(true);
					fd2.setVisible(true);
					filename = fd2.getFile();
					directory = fd2.getDirectory();
				}
				if (filename != null) {

					boolean hasValidType = false;
					for (String vt: validTypes) {
						if (filename.toLowerCase().endsWith(vt)) {
							hasValidType = true;
							break;
						}
					}
					if (hasValidType) {
						performer.saveToLocalFile(directory, filename);
					} else {
						MessageBox.show("You have to chose a filename with the ending:\n"
										+ StringUtils.join(validTypes, " "));
					}
				} else {
					System.out.println("You cancelled the choice");
				}
			}
		});
		mi_exportDXF.setEnabled(true);

		menu_export.add(new JSeparator());


		// Starts with the enable label; receiveWelcomeMessage later sets it to match the state the
		// welcome reports.
		enableAutoExport = new JMenuItem(enableText);

		enableAutoExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Deciding from the performer keeps the click in step with the actual state even
				// when the label is out of date.
				if (performer.isAutoExportEnabled()) {
					setAutoExportEnabled(false);
					enableAutoExport.setText(enableText);
				} else {
					setAutoExportEnabled(true);
					enableAutoExport.setText(disableText);
				}
			}
		});
		menu_export.add(enableAutoExport);


		enableSketchLog = new JMenuItem(enableText1);

		// Same toggle pattern as auto export, driven by performer.isSketchLogEnabled.
		enableSketchLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (performer.isSketchLogEnabled()) {
					setSketchLogEnabled(false);
					enableSketchLog.setText(enableText1);
				} else {
					setSketchLogEnabled(true);
					enableSketchLog.setText(disableText1);
				}
			}
		});

		menu_export.add(enableSketchLog);



		// Accepts ".hyve" and ".xml" endings but opens both as HYVE through openLocalFile, with no
		// options window.
		JMenuItem open = new JMenuItem("Open (*.hyve) ...");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String fileHint = " '*.hyve' ";
				String[] validTypes = {".hyve", ".xml"};
				boolean setSysProp = GlobalSettings.SetAWTfileDialogForDirectories;
				if (setSysProp) {
					System.setProperty("apple.awt.fileDialogForDirectories", "true");
				}
				FileDialog fd = new FileDialog(menuApplication.getDialogParentWindow(), "open a " + fileHint
								+ "file", FileDialog.LOAD);
				fd.setAlwaysOnTop(true);
				fd.setVisible(true);
				String filename = fd.getFile();
				String dir = fd.getDirectory();
				if (filename != null) {
					System.out.println("You chose " + filename + " in " + dir);
					boolean hasValidType = false;
					for (String vt : validTypes) {
						if (filename.toLowerCase().endsWith(vt)) {
							hasValidType = true;
							break;
						}
					}
					if (hasValidType) {
						performer.openLocalFile(dir, filename, FileTypes.HYVE);
					} else {
						MessageBox.show("You have to select one of the following filetypes for this import type:\n"
										+ StringUtils.join(validTypes, " "));
					}
				} else {
					System.out.println("You cancelled the choice");
				}
				if (setSysProp) {
					System.setProperty("apple.awt.fileDialogForDirectories", "false");
				}

			}
		});
		open.setEnabled(true);

		JMenuItem saveAsItem = new JMenuItem("Save (*.hyve) ...");
		// Shift plus the toolkit's menu shortcut key plus S; that key is Command on macOS and
		// Control elsewhere.
		saveAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.SHIFT_MASK
						| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		saveAsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Save As...");
				String directory = null;
				String filename;
				if (useAlternativeSaveDialog) {
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					fc.setAcceptAllFileFilterUsed(false);

					if (currentDirectory == null) {
						final String home = System.getProperty("user.home");
						currentDirectory = new File(home + File.separator + "Desktop");
					}
					File suggestedfile = new File(currentDirectory, "Untitled.hyve");
					fc.setSelectedFile(suggestedfile);

					fc.setFileFilter(new FileFilter() {
						public String getDescription() {
							return "*.hyve";
						}

						public boolean accept(File f) {
							if (f == null)
								return false;
							if (f.isFile() && f.getName().toLowerCase().endsWith("hyve"))
								return true;
							return false;
						}
					});

					int returnVal = fc.showSaveDialog(menuApplication.getDialogParentWindow());

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = fc.getSelectedFile();
						filename = file.getName();
						if (!filename.endsWith(".hyve"))
							filename += ".hyve";
						directory = file.getParent();
						currentDirectory = new File(directory);
					} else {
						filename = null;
						directory = null;
					}
				} else {
					FileDialog fd2 = new FileDialog(menuApplication.getDialogParentWindow(), "Save", FileDialog.SAVE);
					fd2.setFile("Untitled.hyve");
					fd2.setAlwaysOnTop(true);
					fd2.setVisible(true);
					filename = fd2.getFile();
					directory = fd2.getDirectory();
				}
				// No ending check here: the chooser path appends ".hyve", while a name typed into
				// the native dialog is passed on as is.
				if (filename != null) {
					performer.saveToLocalFile(directory, filename);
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

		final JMenu skySelectMenu = new JMenu("Sky");
		final JMenuItem noSky = new JMenuItem("Remove");
		noSky.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				performer.clearSky();
			}
		});
		// The list is rebuilt each time the menu opens: removeAll clears the previous entries,
		// then one item per scanned file is added. Example: a scan returning clouds.dds and
		// dusk.dds gives "clouds", "dusk", a separator and Remove.
		skySelectMenu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				skySelectMenu.removeAll();
				try {
					List<File> skyFiles = performer.scanSkyFiles();
					for (final File f: skyFiles) {
						// StringUtils.remove deletes every ".dds" in the name, not only the
						// ending.
						JMenuItem item = new JMenuItem(StringUtils.remove(f.getName(), ".dds"));
						skySelectMenu.add(item);
						item.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								String dir = f.getParent();
								// Imports straight away with default options as a string, skipping
								// the options window; a name not ending in ".dds" goes as UNKNOWN.
								FileTypes ft = (f.getName().toLowerCase().endsWith(".dds")) ? FileTypes.DDS_SKY : FileTypes.UNKNOWN;
								ImportOptions options = ImportOptions.createDefaultOptions();
								performer.importLocalFile(dir, f.getName(), ft, options.toImportOptionsString());
							}
						});
					}
				} catch (Exception ex) {
					JMenuItem item = new JMenuItem("No sky files found.");
					skySelectMenu.add(item);
				}
				skySelectMenu.add(new JSeparator());
				skySelectMenu.add(noSky);
			}
			@Override
			public void menuDeselected(MenuEvent e) { }
			@Override
			public void menuCanceled(MenuEvent e) { }
		});

		final JMenu skyMenu = new JMenu("Sky");
		fileMenu.add(skySelectMenu);

		boolean showImportDDS = false;
		if (showImportDDS) {
			JMenuItem skydds = new JMenuItem("Import *.dds file");
			skyMenu.add(skydds);
			skydds.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					String fileHint = " '*.dds'";
					String[] validTypes = {".dds"};
					FileDialog fd = new FileDialog(menuApplication.getDialogParentWindow(), "open a " + fileHint
									+ "file", FileDialog.LOAD);
					fd.setAlwaysOnTop(true);
					fd.setVisible(true);
					String filename = fd.getFile();
					String dir = fd.getDirectory();
					if (filename != null) {
						System.out.println("You chose " + filename + " in " + dir);
						boolean hasValidType = false;
						for (String vt : validTypes) {
							if (filename.toLowerCase().endsWith(vt)) {
								hasValidType = true;
								break;
							}
						}
						if (hasValidType) {
							FileTypes ft = (filename.toLowerCase().endsWith(".dds")) ? FileTypes.DDS_SKY : FileTypes.UNKNOWN;
							ImportOptions options = ImportOptions.createDefaultOptions();
							performer.importLocalFile(dir, filename, ft, options.toImportOptionsString());
						} else {
							MessageBox.show("You have to select one of the following filetypes for this import type:\n"
									+ StringUtils.join(validTypes, " "));
						}
					} else {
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
		// Undo and Redo start disabled and are handed to the UndoRedoAdapter created below.
		undo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				undoRedoAdapter.undo();
			}
		});
		undo.setEnabled(false);


		JMenuItem redo = new JMenuItem("Redo");
		redo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				undoRedoAdapter.redo();
			}
		});
		redo.setEnabled(false);

		undoRedoAdapter = new UndoRedoAdapter(undo, redo);



		boolean showUndoRedoInEditMenu = false;
		if (showUndoRedoInEditMenu) {
			menuEdit.add(undo);
			menuEdit.add(redo);
			menuEdit.add(new JSeparator());
		}




		JMenuItem eraseAll = new JMenuItem("Erase all");
		eraseAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Erase all!");
				int dialogButton = JOptionPane.YES_NO_OPTION;
				// A null parent lets JOptionPane use its default frame; only YES erases, while NO
				// or closing the dialog leaves the scene as it is.
				int dialogResult = JOptionPane.showConfirmDialog(null, "Do you like to erase all ?", "Warning", dialogButton);
				if (dialogResult == JOptionPane.YES_OPTION) {
					performer.eraseAll();
				}
			}
		});

		eraseAll.setEnabled(true);

		menuEdit.add(eraseAll);



		networkingMenu = new JMenu("Network");
		menubar.add(networkingMenu);
		menuVisibility.put(networkingMenu, true);

		JMenuItem overview = new JMenuItem("Connection ...");
		overview.addActionListener(new ActionListener() {
			// Opens the Connection window through the menu application, posted to the event queue
			// with the performer passed along.
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						menuApplication.showNetworkingWindow(performer);
					}
				});
			}
		});
		networkingMenu.add(overview);
		networkingMenu.add(new JSeparator());



		final JCheckBoxMenuItem onlyusetcp = new JCheckBoxMenuItem("Only use TCP (no UDP)", false);
		onlyusetcp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The selection is read inside the posted runnable, after the click has
						// already flipped it.
						boolean b = onlyusetcp.isSelected();
						performer.setOnlyUseTCP(b);
					}
				});
			}
		});
		networkingMenu.add(onlyusetcp);



		highlightMask = new JCheckBoxMenuItem("Communication light", false);
		networkingMenu.add(highlightMask);
		// Flips the mask ellipse between black and the calibration colour, deciding from the
		// current colour rather than from the check mark.
		highlightMask.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean b = maskModifier.colorIsCalibrationColor();
				if (b) {
					maskModifier.setEllipseColor(ColorRGBA.Black);
				} else {
					maskModifier.setEllipseColor(NinaConfiguration.CalibrationColor);
				}
			}
		});

		// Opening the Network menu copies the mask's current colour into the check mark, so
		// changes made elsewhere show up here.
		networkingMenu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				boolean b = maskModifier.colorIsCalibrationColor();
				highlightMask.setState(b);
			}

			@Override
			public void menuDeselected(MenuEvent e) {}

			@Override
			public void menuCanceled(MenuEvent e) {}
		});





		menuDisplay = new JMenu("Display");
		menuVisibility.put(menuDisplay, true);
		menubar.add(menuDisplay);

		menuItem_enableImmersiveMode = new JCheckBoxMenuItem("Immersive");
		menuItem_enableNonImmersiveMode = new JCheckBoxMenuItem("Non-immersive");

		// Initial enable states only; the Display menu listener below overwrites them from
		// performer.getMode() each time the menu opens.
		menuItem_enableImmersiveMode.setEnabled(false);
		menuItem_enableImmersiveMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						performer.enableImmersiveMode();
						// After a switch only the opposite mode stays clickable, matching what the
						// listener below would set.
						menuItem_enableImmersiveMode.setEnabled(false);
						menuItem_enableNonImmersiveMode.setEnabled(true);
					}
				});
			}
		});
		menuDisplay.add(menuItem_enableImmersiveMode);


		menuItem_enableNonImmersiveMode.setEnabled(true);
		menuItem_enableNonImmersiveMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						performer.enableNonImmersiveMode();
						menuItem_enableImmersiveMode.setEnabled(true);
						menuItem_enableNonImmersiveMode.setEnabled(false);
					}
				});
			}
		});
		menuDisplay.add(menuItem_enableNonImmersiveMode);


		modeSeparator = new JSeparator();
		menuDisplay.add(modeSeparator);

		menuDisplay.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// Example: mode IMMERSIVE leaves Immersive checked and disabled and Non-immersive
				// unchecked and enabled.
				ImmersionMode immersionmode = performer.getMode();
				menuItem_enableImmersiveMode.setEnabled(!immersionmode.equals(ImmersionMode.IMMERSIVE));
				menuItem_enableNonImmersiveMode.setEnabled(!immersionmode.equals(ImmersionMode.NONIMMERSIVE));
				menuItem_enableImmersiveMode.setSelected(immersionmode.equals(ImmersionMode.IMMERSIVE));
				menuItem_enableNonImmersiveMode.setSelected(immersionmode.equals(ImmersionMode.NONIMMERSIVE));
			}

			@Override
			public void menuDeselected(MenuEvent e) {

			}

			@Override
			public void menuCanceled(MenuEvent e) {

			}
		});

		// Initial check from the performer at build time; receiveWelcomeMessage later sets it from
		// the welcome.
		toggleFullScreen = new JCheckBoxMenuItem("Fullscreen", performer.getFullScreen());
		toggleFullScreen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						boolean b = toggleFullScreen.isSelected();
						performer.setFullscreen(b);
					}
				});
			}
		});
		menuDisplay.add(toggleFullScreen);


		menuDisplay.add(new JSeparator());

		showFPS = new JCheckBoxMenuItem("Show statistics and FPS", false);
		menuDisplay.add(showFPS);
		showFPS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// One check box drives both the FPS display and the statistics view.
				boolean b = showFPS.isSelected();
				performer.setDisplayFps(b);
				performer.setDisplayStatView(b);
			}
		});

		// Labelled "Control" in the bar; the field name is kept as it is.
		menuMisc = new JMenu("Control");
		menuMisc.setVisible(true);
		menubar.add(menuMisc);
		menuVisibility.put(menuMisc, true);

		JMenuItem sceneWindow = new JMenuItem("Light control ...");
		sceneWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						menuApplication.showSceneWindow();
					}
				});
			}
		});
		menuMisc.add(sceneWindow);

		// Starts unchecked; the selection is sent to synchronizeHyvePositions from the posted
		// runnable.
		final JCheckBoxMenuItem pullSpaces = new JCheckBoxMenuItem("Control navigation of remote Hyve-3D");
		pullSpaces.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						boolean b = pullSpaces.isSelected();
						performer.synchronizeHyvePositions(b);
					}
				});
			}
		});
		menuMisc.add(pullSpaces);


		JMenuItem resetNav = new JMenuItem("Reset navigation to origin");
		resetNav.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						performer.resetNavigation();
					}
				});
			}
		});
		menuMisc.add(resetNav);


		// Initial state from the performer at build time; no welcome handling updates this item.
		final JCheckBoxMenuItem cb = new JCheckBoxMenuItem("Inertia navigation", performer.isInertiaNavigationEnabled());
		cb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performer.setInertiaNavigationEnabled(cb.isSelected());
			}
		});
		menuMisc.add(cb);



		// Initial state from the performer at build time, later overwritten by the welcome
		// message's snap value.
		snapDuringHingeCheckBox = new JCheckBoxMenuItem("Snap during hinge", performer.getSnapDuringHinge());
		snapDuringHingeCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performer.setSnapDuringHinge(snapDuringHingeCheckBox.isSelected());
			}
		});
		menuMisc.add(snapDuringHingeCheckBox);



		// Hidden both directly and in menuVisibility, so updateMenuVisibilities keeps it hidden
		// until setDevelopermode(true).
		menuDeveloper = new JMenu("Developer Tools");
		menuDeveloper.setVisible(false);
		menubar.add(menuDeveloper);
		menuVisibility.put(menuDeveloper, false);

		JMenuItem resourceWindow = new JMenuItem("Rendered Resources Debug Window");
		resourceWindow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						menuApplication.showResourceWatcherWindow();
					}
				});
			}
		});
		menuDeveloper.add(resourceWindow);


		return menubar;
	}



	/**
	 * Wraps file name and folder in a LocalFileScene, binds it with the performer, type and
	 * options into an AppControlImportProcess, and builds the options window now but shows it
	 * later from the event queue; the import itself is left to that window and process.
	 */
	private void createAndShowImportOptionsDialog(String filename, String dir, FileTypes ft, ImportOptions options) {
		LocalFileScene storage = new LocalFileScene();
		storage.filename = filename;
		storage.directory = dir;
		ImportProcess importProcess = new AppControlImportProcess(performer, storage, ft, options);
		final ImportOptionsWindow importOptionsWindow = new ImportOptionsWindow(importProcess, menuApplication.getErrorVisualizer());
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				importOptionsWindow.setVisible(true);
			}
		});
	}

	/**
	 * Reports the menu's actual visibility, not the stored wish, and false before any bar exists.
	 * Example: wish true but global flag false gives false, so the splash toggle would request
	 * true again.
	 */
	public boolean isDeveloperModeEnabled() {
		boolean b = false;
		if (menuDeveloper != null) {
			b = menuDeveloper.isVisible();
		}
		return b;
	}

	/**
	 * Null until setFeatures supplies it; updateMenuToFitFeatures reads it.
	 */
	private Set<Feature> enabledFeatures;


	/**
	 * Example: {NONIMMERSIVE} shows FPS, Fullscreen and Display but hides the mode items and
	 * Communication light; {IMMERSIVE} hides FPS, Fullscreen and the Display menu but shows
	 * Communication light; both features show everything.
	 */
	private void updateMenuToFitFeatures() {
		boolean nonimmersive = enabledFeatures.contains(Feature.NONIMMERSIVE);
		showFPS.setVisible(nonimmersive);
		boolean immersiveAndNonImmersive = enabledFeatures.contains(Feature.NONIMMERSIVE) && enabledFeatures.contains(Feature.IMMERSIVE);
		modeSeparator.setVisible(immersiveAndNonImmersive);
		menuItem_enableImmersiveMode.setVisible(immersiveAndNonImmersive);
		menuItem_enableNonImmersiveMode.setVisible(immersiveAndNonImmersive);
		boolean nonimmersiveOnly = enabledFeatures.contains(Feature.NONIMMERSIVE) && !enabledFeatures.contains(Feature.IMMERSIVE);
		highlightMask.setVisible(enabledFeatures.contains(Feature.IMMERSIVE));
		toggleFullScreen.setVisible(immersiveAndNonImmersive || nonimmersiveOnly);
		menuVisibility.put(menuDisplay, (immersiveAndNonImmersive || nonimmersiveOnly));
		updateMenuVisibilities();
	}

	/**
	 * Keeps the given set reference and reapplies it at once, so the menu bar must already be
	 * built.
	 */
	public void setFeatures(Set<Feature> enabledFeatures) {
		this.enabledFeatures = enabledFeatures;
		updateMenuToFitFeatures();
	}

	@Override
	public void receiveWelcomeMessage(final AppControlWelcomeMessage message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				toggleFullScreen.setState(message.fullscreen);
				snapDuringHingeCheckBox.setState(message.snapDuringHinge);
				enableAutoExport.setText(message.autoExport ? disableText : enableText);
				enableSketchLog.setText(message.sketchLog ? disableText1 : enableText1);
				projectionCalibrator.receiveWelcomeMessage(message);
				maskModifier.receiveWelcomeMessage(message);
				performer.receiveWelcomeMessage(message);
			}
		});
	}

	@Override
	public void receiveFrameRate(float frameRate) {
		// Passed on from the calling thread with no event-queue hop.
		menuApplication.showFrameRate(frameRate);
	}

	/**
	 * "ic session list" is followed by one "id description" line a remote session; it fills the
	 * Connection window's session list.
	 */
	@Override
	public void receiveTerminalString(String text) {
		// Other text is ignored; the first line is skipped, and each later line splits at its
		// first space, so "<id> Studio A" gives the description "Studio A". A malformed id or a
		// line without a space throws before any model is set; the model is built on the calling
		// thread and installed from the event queue.
		if (text.startsWith("ic session list")) {
			javax.swing.DefaultListModel<SessionInfo> sessions = new javax.swing.DefaultListModel<>();
			String[] lines = text.split("\n");
			for (int i = 1; i < lines.length; i++) {
				String[] parts = lines[i].split(" ", 2);
				sessions.addElement(new SessionInfo(java.util.UUID.fromString(parts[0]), parts[1]));
			}
			SwingUtilities.invokeLater(() -> networkingViewWindow.getSessionList().setModel(sessions));
		}
	}

	public void showNetworkingWindow() {
		// This and the next two show methods need createMenuRelatedWindows to have run first.
		networkingViewWindow.setVisible(true);
	}

	public void showPreferencesWindow() {
		preferencesWindow.setVisible(true);
	}

	public void showSplashWindow() {
		splashWindow.setVisible(true);
	}


	/**
	 * Creates the Connection, preferences and splash windows at fixed sizes of 514 by 651 and 400
	 * by 200; the splash is centred on screen through setLocationRelativeTo(null).
	 */
	public void createMenuRelatedWindows() {
		networkingViewWindow = new ControlUINetworkingWindow();
		networkingViewWindow.setSize(514, 651);
		preferencesWindow = new HyveClientPreferencesWindow(menuApplication);
		// the about window, as Nina's; a click into its hidden area toggles the developer menu
		splashWindow = new SplashWindow("Hyve-3D", () -> setDevelopermode(!isDeveloperModeEnabled()));
		splashWindow.setSize(400, 200);
		splashWindow.setLocationRelativeTo(null);
	}

	/**
	 * Stores both objects for the menu and welcome handling and connects them to the preferences
	 * window, which must already exist.
	 */
	public void connectCalibratorUI(HyveClientControlUI.AppControlMaskModifier maskModifier, HyveClientControlUI.AppControlProjectionCalibrator projectionCalibrator) {
		this.maskModifier = maskModifier;
		this.projectionCalibrator = projectionCalibrator;
		preferencesWindow.connect(maskModifier);
		preferencesWindow.connect(projectionCalibrator);
	}

	/**
	 * Passes both adapters to the Connection window, which must already exist.
	 */
	public void connectNetworkingUIAdapters(HyveNetworkingAdapter nwa, HyveApplicationAdapter app) {
		networkingViewWindow.connectAdapter(nwa, app);
	}
}
