package com.quavelin.hyveclient.ControlUI;

import com.quavelin.hyve3d.rendering.ErrorVisualizer;

import java.awt.Dialog;

import javax.swing.JFrame;

/**
 * Interface that exposes the core hyve applications functions needed by the MainWindow
 *
 */
public interface MenuApplication {
    /**
     * Callbacks the main window uses to reach the application: frame-rate display, parent windows,
     * tool windows and the error visualizer.
     */
    public void showFrameRate(float fps);
    public Dialog getDialogParentWindow();
    public void showNetworkingWindow(MenuActionPerformer menuApp);
    public void showResourceWatcherWindow();
    public void showSceneWindow();
    public OSXApplicationAdapter getOSXApplicationAdapter();
    public JFrame getMainWindow();
    public ErrorVisualizer getErrorVisualizer();
}
