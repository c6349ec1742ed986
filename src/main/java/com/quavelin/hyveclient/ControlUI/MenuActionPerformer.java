/*
 * Declares the operations a control menu drives on the running application. These include switches
 * set from a menu item's selected state, some with matching getters, and import, open and save of
 * local files by full path. They also cover clearing the sky, scanning sky files, erasing,
 * navigation settings, and switching between immersive and non-immersive modes. Implementations
 * decide how each call takes effect.
 */
package com.quavelin.hyveclient.ControlUI;

import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.ihyve3d.nina.ImmersionMode;

import java.io.File;
import java.util.List;

/**
 * Interface that exposes the core hyve applications functions to the ControlUI.
 *
 */
public interface MenuActionPerformer {
    public void setFullscreen( boolean selected );

    public void setDisplayFps( boolean selected );
    public void setDisplayStatView(boolean selected);

    public void setupAutoExportTimer( boolean selected );
    public void setupSketchLog( boolean selected );

    public void importLocalFile( String fullPath, String type,
                                 FileTypes fileType, String options );
    public void saveToLocalFile( String fullPath, String path );

    public boolean isAutoExportEnabled();
    public boolean isSketchLogEnabled();

    public void openLocalFile( String fullPath, String type,
                               FileTypes fileType );
    public void clearSky();
    public List<File> scanSkyFiles();
    public void eraseAll();

    public void setOnlyUseTCP( boolean selected );

    public void resetNavigation();

    public void synchronizeHyvePositions( boolean selected );

    public ImmersionMode getMode();
    public void enableNonImmersiveMode();
    public void enableImmersiveMode();

    /**
     * Getter for the state set through setFullscreen; the two names differ in capitalization.
     */
    public boolean getFullScreen();

    public String toggleBackGround(String selectedPath);

    public boolean isInertiaNavigationEnabled();
    public void setInertiaNavigationEnabled( boolean value );

    public boolean getSnapDuringHinge();
    public void setSnapDuringHinge(boolean value);
}
