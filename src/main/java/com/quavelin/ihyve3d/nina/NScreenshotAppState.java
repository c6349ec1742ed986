package com.quavelin.ihyve3d.nina;

import com.jme3.app.state.ScreenshotAppState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Screenshot of the rendered frame as a PNG file in the user's home directory, named by the
 * time it was taken (Screenshot-yyyyMMdd-HHmmss-SSS.png), so shots of earlier runs are never
 * overwritten.
 *
 * Attach it to the state manager and register it as listener of the "ScreenShot" input mapping;
 * each press of a key of that mapping takes one shot. The picture is read from the last
 * post view (the GUI view) after the frame is rendered, and written on the render thread.
 */
public class NScreenshotAppState extends ScreenshotAppState {

	private static final Logger logger = Logger.getLogger(NScreenshotAppState.class.getSimpleName());

	private final SimpleDateFormat fileNameFormat = new SimpleDateFormat("'Screenshot-'yyyyMMdd-HHmmss-SSS");

	public NScreenshotAppState() {
		super(System.getProperty("user.home") + File.separator, "Screenshot");
		// the time stamp makes the name unique, no running number needed
		setIsNumbered(false);
	}

	/**
	 * A key press names the next shot after the current time and takes it; releases are ignored.
	 */
	@Override
	public void onAction(String name, boolean value, float tpf) {
		if (value) {
			String fileName = fileNameFormat.format(new Date());
			setFileName(fileName);
			logger.info("Taking screenshot " + fileName + ".png");
		}
		super.onAction(name, value, tpf);
	}
}
