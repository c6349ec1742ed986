/*
 * Extends the menu operations with what the control server needs from the render application. That
 * covers app mode, shooting, shutdown, second-screen images, frame rate, sphere camera and
 * projection values, and ring and ellipse mask settings. It also covers the license key, hub
 * sessions and hosting, and terminal text. handleFloatCommand takes any CommandCode together with
 * its float value.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.quavelin.hyve3d.applicationcontrol.TerminalConversation;
import com.quavelin.hyve3d.core.HisSphericalRendererApplication;
import com.quavelin.hyve3d.hyve.HyveNetworking;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;
import com.quavelin.hyveclient.ControlUI.MenuActionPerformer;
import com.quavelin.ihyve3d.nina.Jme3DualViewPortRenderer;
import com.jme3.math.ColorRGBA;

import java.util.UUID;

public interface AppControlServerMessageAdapter extends MenuActionPerformer{

	public void setAppMode(HisSphericalRendererApplication.AppMode mode);

	public void shoot();
	
	public void closeApplicationGraceFully();
	public void sendToSecondScreen(int[] imageData);
	

	public float getFrameRate();
	public void setSpherecameraFieldOfViewAngleAlongYInDegrees(float value,
			boolean scale);
	public void setCameraDistance(float value, boolean scale);
	
	public void handleFloatCommand(CommandCode c, float value);

	//RingMask	
	public void setEllipseColor( ColorRGBA color );
	public void setRingColor(ColorRGBA c);
	public void setRingMaskVisibility(boolean isVisible);
	/**
	 * The mask modifier and calibrator are handed out as objects, in addition to the individual
	 * setters above.
	 */
	public Jme3DualViewPortRenderer.MaskModifier getMaskModifier();
	public ProjectionCalibrator getProjectionCalibrator();
	
	//LICENCE
	public void updateLicense(String str);
	public String getLicenseKey();

	//HUB NETWORKING
	/**
	 * @return the UUID of this application used for networking.
	 */
	public UUID getLocalSessionID();
	public String getLocalSpaceName();
	public void setLocalSpaceName(String string);
	/**
	 * Session calls name their target by the host's UUID; shareSession adds an on/off flag.
	 */
	public void joinSession(UUID hostUUID);
	public void visualizeSession(UUID hostUUID);
	public void synchSession(UUID hostUUID);
	public void shareSession(UUID hostUUID, boolean shouldShare);
	

	public void disconnectFromHubNode(
			HyveNetworking.ConnectionEstablishListener scenesControlAdapter);
	public void closeHost(HyveNetworking.HostingEstablishListener scenesControlAdapter);
	public void asynchConnectToHubNode(String host, int port,
			HyveNetworking.ConnectionEstablishListener scenesControlAdapter);
	/**
	 * Returns nothing, unlike HyveNetworkingAdapter.createHost, which returns a boolean.
	 */
	public void createHost(int port,
			HyveNetworking.HostingEstablishListener scenesControlAdapter);
	
	/**
	 * Terminal text comes either as a command or as a response, each with its
	 * TerminalConversation.
	 */
	public void receiveTerminalStringCommand(String command, TerminalConversation con);
	public void receiveTerminalStringResponse(String message,TerminalConversation con);
	
	

}
