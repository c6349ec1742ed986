/*
 * Manual harness that creates a manager and a listener, blocks until a byte arrives on standard
 * input, then asks the manager to remove the listener from all its devices.
 */
package com.quavelin.hyve3d.inputdevice;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class test {

	public void run() {
		Testlistener listener = new Testlistener();
		InputDeviceManager mgr = new InputDeviceManager();

		try {
			System.in.read();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mgr.removeListener(listener);

	}

	public static void main(String[] args) throws Exception {
		test t = new test();
		t.run();

	}

	class Testlistener implements InputListener {

		@Override
		public Map<String, String> getOption() {

			Map<String, String> options = new HashMap<String, String>();
			return options;
		}

		public void onReceiveInput(Vector3f translation, Quaternion rotation, Map<String, Object> additionalInformation) {

			System.out.println(rotation.toString());
		}

		@Override
		public void onReceiveInput(InputData data) {

		}

		@Override
		public void onDeviceDetached(InputDevice device) {

		}

		@Override
		public void onReAttached(InputDevice device) {

		}
	}
}
