package com.quavelin.hyve3d.controlling;

import com.quavelin.hyve3d.core.commands.Command;
import com.quavelin.hyve3d.scenemanipulation.SelectionModificationMode;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

/**
 * Value setters are keyed by ControllerValueType; use the setter that matches the data type
 * documented on the constant.
 */
public interface HisClientController {

	void unRegisterPresentation(HisClientControllerPresentation presentation);
	void registerPresentation(HisClientControllerPresentation presentation);
	void setFloatValue(ControllerValueType type, float value);
	void setBoolValue(ControllerValueType type, boolean value);
	void setVector3fValue(ControllerValueType type, Vector3f value);
	void setQuaternionValue(ControllerValueType type, Quaternion value);
	void setStringValue(ControllerValueType type, String value);
	void requestUpdate();
	
	
	void loadLocalFile(String absolutePath, String settingsSubFolder); // should be called from UI actions from the controller
	void saveToLocalFile(String absolutePath, String settingsSubFolder); // should be called from UI actions from the controller
	void saveToLocalFile(); // saves to the auto-save file
	
	/**
	 * should be used to perform a {@link Command} remotely.
	 */
	void performCommand(Command command);
	
	void quitClient();
	/**
	 * Satellites are addressed by IP address string, here and in setSatelliteSelectionMode.
	 */
	void pairSatelliteWithHydraController(String satelliteIpAddress, int hydraControllerNumber);
	
	/**
	 * this method may be called by remote clients
	 */
	void setSatelliteSelectionMode(String satelliteIpAddress, boolean rightSideOfPen, SelectionModificationMode mode);
	
	/**
	 * may be called remotely to create a new scene.
	 */
	void newScene();
}
