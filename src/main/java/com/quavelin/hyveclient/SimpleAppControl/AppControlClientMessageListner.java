package com.quavelin.hyveclient.SimpleAppControl;

/**
 * Callbacks SimpleAppCtrlClient makes for welcome snapshots and frame-rate replies.
 */
public interface AppControlClientMessageListner {
	public void receiveWelcomeMessage(AppControlWelcomeMessage msg);
	public void receiveFrameRate(float fr);


}
