package com.quavelin.hyve3di;

/**
 * The {@code Hyve3Di} class acts as the main entry point for the application.
 * It delegates to {@link DualScreenFocusDemo}.
 */
public class Hyve3Di {

	/**
	 * The main method that launches the application.
	 * 
	 * @param args Command-line arguments passed during execution.
	 */
	public static void main(String[] args) {
		// All window setup is posted to the Swing event thread, so this returns quickly.
		DualScreenFocusDemo.main(args);
	}

}
