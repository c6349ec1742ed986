package com.quavelin.hyve3d.inputdevice;

import java.util.Map;

/**
 * Receives data and attach state changes from an InputDevice.
 */
public interface InputListener {

	Map<String, String> getOption();

	/**
	 * The Method is called by an InputDevice to pass the data to the Listener.
	 * 
	 * @param data
	 *            the data from the device
	 */
	void onReceiveInput(InputData data);

	void onDeviceDetached(InputDevice device);

	void onReAttached(InputDevice device);

}
