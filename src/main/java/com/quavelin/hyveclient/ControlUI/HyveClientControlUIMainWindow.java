/*
 * Main Swing frame of the control UI: closing it asks the HyveClientControlUI to quit, and it
 * supplies an ErrorVisualizer that shows exception text in a message dialog.
 */
package com.quavelin.hyveclient.ControlUI;

import com.quavelin.hyve3d.rendering.ErrorVisualizer;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

class HyveClientControlUIMainWindow extends JFrame {

    private final HyveClientControlUI ui;

    public HyveClientControlUIMainWindow(String title, HyveClientControlUI ui) {
        super(title);
        this.ui = ui;
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // The superclass runs first so that registered window listeners still get the event before
        // the quit request.
        super.processWindowEvent(e);

        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Closing the main window quits the client.
            ui.performQuit(true);
        }
    }

    /**
     * The cause is appended on a second line only when it exists; the first method uses toString,
     * which includes class names, the second only localized messages.
     */
    private ErrorVisualizer errorVisualizer = new ErrorVisualizer() {
        @Override
        public void showReasonOfException(Exception e) {
            Throwable t = e.getCause();
            HyveClientControlUIMainWindow.this.msgbox(e.toString()+(t!=null ? "\n"+t.toString() : ""));
        }
        @Override
        public void showReasonOfExceptionWithoutExceptionName(Exception e) {
            Throwable t = e.getCause();
            HyveClientControlUIMainWindow.this.msgbox(e.getLocalizedMessage()+(t!=null ? "\n"+t.getLocalizedMessage() : ""));
        }
    };

    public ErrorVisualizer getErrorVisualizer() {
        return errorVisualizer;
    }

    private void msgbox(String s) {
        JOptionPane.showMessageDialog(null, s);
    }

}
