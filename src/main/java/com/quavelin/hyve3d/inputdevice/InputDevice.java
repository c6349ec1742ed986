package com.quavelin.hyve3d.inputdevice;

/**
 * A source of input that pushes data to its registered listeners; the key identifies the device
 * type.
 */
public abstract class InputDevice {

	/**
	 * A key for identifying the device type.
	 */
	private String deviceKey;

	public InputDevice(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	/**
	 * @return the deviceKey
	 */
	public String getDeviceKey() {
		return deviceKey;
	}

	/**
	 * Adds the InputListener to the current device
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public abstract void addListener(InputListener listener);

	/**
	 * Returns whether the listener was registered; the manager stops the device only on true.
	 */
	public abstract boolean removeListener(InputListener listener);

	public abstract void removeAll();

	public abstract boolean hasListener();

	/**
	 * Returns whether the device started; the manager only logs a false result.
	 */
	public abstract boolean start();

	public abstract boolean stop();
	
	public abstract boolean isStarted();

	/**
	 * The Method must be implemented if this Device has a longer initialization
	 * phase that may fail. Override it to add this.
	 * 
	 * @return true if init succeeded
	 */
	public boolean init() {
		return true;
	}
}
