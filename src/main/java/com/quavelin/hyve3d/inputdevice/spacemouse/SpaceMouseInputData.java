package com.quavelin.hyve3d.inputdevice.spacemouse;

import com.quavelin.hyve3d.inputdevice.InputData;
import com.quavelin.hyve3d.inputdevice.InputDevice;
import com.jme3.math.Vector3f;

import java.io.PrintStream;

/**
 * One space mouse reading: translation, rotation and a button bitmask, all set only through the
 * constructors.
 */
public class SpaceMouseInputData extends InputData {

	/**
	 * Leaves translation and rotation null, and toString needs both to be non-null.
	 */
	public SpaceMouseInputData(InputDevice dataCreatingDevice) {
		super(dataCreatingDevice);
	}

	/**
	 * Sensor provided translation vector
	 */
	private Vector3f translation;

	/**
	 * Sensor provided rotation vector
	 */
	private Vector3f rotation;

	/**
	 * A bitmask representing the buttonstate
	 */
	private int buttonstate;

	/**
	 * @param dataCreatingDevice
	 *            The device that created this instance
	 * @param translation
	 *            the translation vector
	 * @param rotation
	 *            the rotation vector
	 * @param buttonstate
	 *            the bit mask containing the buttonstate
	 */
	public SpaceMouseInputData(InputDevice dataCreatingDevice, Vector3f translation, Vector3f rotation, int buttonstate) {
		// The vectors are stored as given, so the caller must not change them after passing them
		// in.
		super(dataCreatingDevice);
		this.setTranslation(translation);
		this.setRotation(rotation);
		this.setButtonstate(buttonstate);
	}

	@Override
	public void printToStream(PrintStream out) {
		out.println(toString());
	}

	@Override
	public String toString() {
		// The button bitmask prints as a decimal number, e.g. buttons 1 and 2 pressed gives 3.
		return String.format("-- %s ------------------------\n translation: %s \n rotation: %s \n buttons: %d ", SpaceMouseInputData.class.getSimpleName(), translation.toString(), rotation.toString(), buttonstate);
	}

	public Vector3f getRotation() {
		return rotation;
	}

	private void setRotation(Vector3f rotation) {
		this.rotation = rotation;
	}

	public Vector3f getTranslation() {
		return translation;
	}

	private void setTranslation(Vector3f translation) {
		this.translation = translation;
	}

	/**
	 * @return the buttonstate
	 */
	@Deprecated
	public int getButtonstate() {
		return buttonstate;
	}

	/**
	 * @param buttonstate
	 *            the buttonstate to set
	 */
	private void setButtonstate(int buttonstate) {
		this.buttonstate = buttonstate;
	}

}
