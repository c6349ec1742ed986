package com.quavelin.hyve3d.inputdevice;

import java.io.PrintStream;

/**
 * Base for one reading from an input device; subclasses add the values and decide how they print.
 */
public abstract class InputData {

	/**
	 * The InputDevice that produced this data
	 */
	private InputDevice originDevice;

	/**
	 * The origin device is fixed here and has no setter.
	 */
	public InputData(InputDevice dataCreatingDevice) {
		this.originDevice = dataCreatingDevice;
	}

	/**
	 * @return the originDevice
	 */
	public InputDevice getOriginDevice() {
		return originDevice;
	}

	public abstract void printToStream(PrintStream out);

}
