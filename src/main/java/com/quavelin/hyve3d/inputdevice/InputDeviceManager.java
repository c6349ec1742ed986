/*
 * Keeps input devices by key, each wrapped in a handler that starts its device when a listener is
 * added and stops it once the device reports no listeners left or when everything is removed.
 * Callers register devices with registerDevice and then attach listeners by key. removeListener
 * and removeAll sweep every registered device. The handler map is the only state the manager
 * holds.
 */
package com.quavelin.hyve3d.inputdevice;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class InputDeviceManager {

	private static final Logger logger = Logger.getLogger(InputDeviceManager.class.getName());

	/**
	 * Maps each device key to its handler; registering the same key again replaces the earlier
	 * handler.
	 */
	private Map<String, DeviceHandler> deviceHandlers;

	public InputDeviceManager() {
		deviceHandlers = new HashMap<String, DeviceHandler>();
	}

	public void registerDefaultDevices() {
	}

	public void initDefaultDevices() throws Exception {
		// HashMap iteration order is unspecified. The first init that throws is logged and
		// rethrown, so devices later in the loop are not initialized.
		for (DeviceHandler d : deviceHandlers.values()) {
			try {
				d.device.init();
			} catch (Exception e) {
				logger.severe(e.getMessage());
				e.printStackTrace(System.out);

				throw e;
			}
		}
	}

	public void registerDevice(String key, InputDevice device) {
		this.deviceHandlers.put(key, new DeviceHandler(key, device));
	}

	public void registerListener(String key, InputListener listener) {
		// An unknown key only logs a warning, and the listener is not kept anywhere.
		if (!this.deviceHandlers.containsKey(key)) {
			logger.warning("Device " + key + " not found");
		} else {
			DeviceHandler dinfo = this.deviceHandlers.get(key);
			dinfo.addListener(listener);
		}
	}

	public void removeListener(InputListener listener) {
		// A device that does not hold the listener is left as it is, so listeners attached to only
		// some devices can be removed here.
		for (DeviceHandler dinfo : this.deviceHandlers.values()) {
			dinfo.removeListener(listener);
		}
	}

	public void removeAll() {
		for (DeviceHandler dinfo : this.deviceHandlers.values()) {
			dinfo.removeAll();
		}
	}

	/**
	 * Management data class for keeping together device and associated listener
	 * instances
	 */
	class DeviceHandler {
		public InputDevice device;
		public String key;

		public DeviceHandler(String key, InputDevice device) {
			this.key = key;
			this.device = device;
		}

		public void removeAll() {
			device.removeAll();
			
			if (device.isStarted()) {
				this.device.stop();
				logger.info("device " + key + " stopped");
			}
		}

		/**
		 * Adds a listener an starts the device if not started
		 * 
		 * @param listener
		 *            the listener to add
		 */
		public void addListener(InputListener listener) {
			// The listener is added before the start, so it is in place for the first message; if
			// the start fails, the listener stays attached.
			device.addListener(listener);

			// start the device
			if (!device.isStarted()) {
				if (!this.device.start()) {
					logger.warning("can't start device " + this.key);
				} else {
					logger.info("device " + this.key + " started");
				}
			}
		}

		public boolean removeListener(InputListener listener) {
			// Returns false without touching device state when the device did not hold the
			// listener.
			if (device.removeListener(listener)) {
				// stop the device if listener == 0
				if (!device.hasListener() && device.isStarted()) {
					this.device.stop();
					logger.info("device " + this.key + " stopped");
				}
				return true;
			}
			return false;
		}

	}
}
