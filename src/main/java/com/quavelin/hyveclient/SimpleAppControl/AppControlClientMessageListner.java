package com.quavelin.hyveclient.SimpleAppControl;

/**
 * Callbacks SimpleAppCtrlClient makes for welcome snapshots, frame-rate replies and the terminal
 * text the render program sends ("ic session list ...", "ic connection established to ...").
 */
public interface AppControlClientMessageListner {
	public void receiveWelcomeMessage(AppControlWelcomeMessage msg);
	public void receiveFrameRate(float fr);
	public default void receiveTerminalString(String text) {}


}
