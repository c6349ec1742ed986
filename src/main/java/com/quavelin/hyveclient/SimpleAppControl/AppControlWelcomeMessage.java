/*
 * Snapshot of the render application's control settings, sent as one jME network message. It holds
 * the menu switches, the immersion mode by enum name, ring and ellipse mask values, projection
 * calibration, the session ID as a string, the space name and the license key. The constructor
 * fills the defaults, and DefaultMessage holds one instance built with them. transformToString
 * renders any message as a "welcome" line followed by one "name value" line per field.
 * SimpleAppCtrlClient passes received snapshots to its listeners unchanged.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.quavelin.ihyve3d.nina.ImmersionMode;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class AppControlWelcomeMessage extends AbstractMessage {

	//Menu Action Performer
	public String background = "";
	public boolean autoExport;
	public boolean sketchLog;
	public boolean fullscreen;
	public boolean inertiaNavigation;
	// the mode HyveClientApplication starts in, so getMode reads a mode before the first welcome
	public String immersionMode = ImmersionMode.NONIMMERSIVE.name();
	public boolean snapDuringHinge;
	
	//Mask modifier
	public float ringRadius;
	public boolean ringMaskVisibility;
	public boolean ringColorIsCalibrationColor;
	public boolean ringColorIsBlack;
	public float ellipseWidth;
	public float ellipseHeight;
	public float ellipsePosition;
	public boolean maskVisibility;
	public boolean maskColorIsCalibrationColor;
	public boolean maskColorIsBlack;
	
	//Projection Calibrator
	public float shiftHorizontal;
	public float shiftVertical;
	public float cameraDistance;
	public float sphereScale;
	public float viewPortRadius;
	public float spherecameraFieldOfViewAngleAlongYInDegrees = 90f;
	public boolean isFOVconnectedToDistance;
	

	//Hyve
	public String localSessionIDString;
	public String localSpaceName;
	
	
	//License
	public String licenseKey;
	
	
	/**
	 * Defaults: inertia navigation and hinge snapping on, ring and mask shown and black, and ring
	 * radius 0.75. Ellipse size, camera distance, sphere scale and viewport radius are all 1,
	 * there are no shifts, and the field of view is tied to distance.
	 */
	public AppControlWelcomeMessage() {
		autoExport = false;
		sketchLog = false;
		fullscreen = false;
		inertiaNavigation = true;
		snapDuringHinge = true;

		ringRadius = 0.75f;
		ringMaskVisibility = true;
		ringColorIsCalibrationColor = false;
		ringColorIsBlack = true;
		ellipseWidth = 1f;
		ellipseHeight = 1.00f;
		ellipsePosition = 0f;
		maskVisibility = true;
		maskColorIsCalibrationColor = false;
		maskColorIsBlack = true;
		shiftHorizontal = 0f;
		shiftVertical = 0f;
		cameraDistance = 1f;
		sphereScale = 1f;
		viewPortRadius = 1f;
		spherecameraFieldOfViewAngleAlongYInDegrees = 90f;
		isFOVconnectedToDistance = true;


	}
	/**
	 * Its fields are public and writable, so a change made through it is seen by every reader of
	 * DefaultMessage.
	 */
	public static AppControlWelcomeMessage DefaultMessage = new AppControlWelcomeMessage();
	
	/**
	 * For a default message the result begins "welcome", "localSessionIDString null", and includes
	 * "ringRadius 0.75" and "spherecameraFieldOfViewAngleAlongYInDegrees 90.0". Null strings print
	 * as "null", and every line ends in a newline.
	 */
	static public String transformToString(AppControlWelcomeMessage w){
		
		String nl = "\n";
		String str = "welcome"+nl;
		
		str += "localSessionIDString "+ w.localSessionIDString + nl;
		str += "localSpaceName "+ w.localSpaceName + nl;
		str += "licenseKey "+ w.licenseKey + nl;
		
		str += "background "+ w.background + nl;
		str += "autoExport "+ w.autoExport + nl;
		str += "sketchLog "+ w.sketchLog + nl;
		str += "fullscreen "+ w.fullscreen + nl;
		str += "inertiaNavigation "+ w.inertiaNavigation + nl;
		str += "immersionMode "+ w.immersionMode + nl;
		str += "snapDuringHinge "+ w.snapDuringHinge + nl;
		
		

		str += "ringRadius "+ w.ringRadius + nl;
		str += "ringMaskVisibility "+ w.ringMaskVisibility + nl;
		str += "ringColorIsCalibrationColor "+ w.ringColorIsCalibrationColor + nl;
		str += "ringColorIsBlack "+ w.ringColorIsBlack + nl;
		str += "ellipseWidth "+ w.ellipseWidth + nl;
		str += "ellipseHeight "+ w.ellipseHeight + nl;
		str += "ellipsePosition "+ w.ellipsePosition + nl;
		str += "maskVisibility "+ w.maskVisibility + nl;
		str += "maskColorIsCalibrationColor "+ w.maskColorIsCalibrationColor + nl;
		str += "maskColorIsBlack "+ w.maskColorIsBlack + nl;
		
		str += "shiftHorizontal "+ w.shiftHorizontal + nl;
		str += "shiftVertical "+ w.shiftVertical + nl;
		str += "cameraDistance "+ w.cameraDistance + nl;
		str += "sphereScale "+ w.sphereScale + nl;
		str += "viewPortRadius "+ w.viewPortRadius + nl;
		str += "spherecameraFieldOfViewAngleAlongYInDegrees "+ w.spherecameraFieldOfViewAngleAlongYInDegrees + nl;
		str += "isFOVconnectedToDistance "+ w.isFOVconnectedToDistance + nl;
	
		return str;
	}

}
