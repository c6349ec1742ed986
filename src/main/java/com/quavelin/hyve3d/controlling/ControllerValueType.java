package com.quavelin.hyve3d.controlling;

/**
 * Keys for untyped values sent to presentations. The enum does not enforce the data type
 * documented on each constant, so senders and receivers must agree on it.
 */
public enum ControllerValueType {
	/**
	 * Data Type: List<Satellite>
	 */
	SatelliteInformation,
	
	/**
	 * This Value can be set from the presentation to propagate the satellite's rotation to the rendering. 
	 * Setting this does not have any effect on the stored satellites.
	 * 
	 * Data Type: Quaternion
	 */
	SatelliteRotation,
	
	/**
	 * Data type: boolean
	 */
	CompassVisibility,
	
	/**
	 * Data type: Float (value is rounded to Integer inside the presentation, too)
	 */
	CompassHeadingInDegrees,
	
	/**
	 * shows or hides the visual hydra orientation
	 * 
	 * Data type: boolean
	 */
	HydraOrientationVisibility, 
	
	/**
	 * the hydra's orientation in degrees
	 * 
	 * Data type: Float (value is rounded to Integer inside the presentation, too)
	 */
	HydraOrientationInDegrees,
	
	/**
	 * this is used to track the first hydra controller's orientation and set it on the hydra visualization. used when rendered in stereo.
	 */
	HydraController1_rotation,
	/**
	 * Same role as HydraController1_rotation, for the second controller.
	 */
	HydraController2_rotation,
	
	/**
	 * this is used to track the first hydra controller's position and set it on the hydra visualization. used when rendered in stereo.
	 */
	HydraController1_translation,
	/**
	 * Same role as HydraController1_translation, for the second controller.
	 */
	HydraController2_translation,
	
	HydraController1_invertTracking,
	HydraController2_invertTracking,
	
	/**
	 * Data Type: boolean
	 */
	HydraAttchmentState, 
	
	/**
	 * No data type is documented for this group of constants.
	 */
	PeriodicProjection,
	AutomaticDrawingAreaOrientationAlignment,
	DrawingAreaBorderSizeFactor,
	DrawingAreaCursorSizeFactor,
	DrawingAreaTransparency,
	
	ProjectionCalibration_SphereViewportRadius,
	ProjectionCalibration_SpherecamDistance,
	ProjectionCalibration_SphereScale,
	ProjectionCalibration_SpherecamFieldOfView,
	ProjectionCalibration_ConnectFOVandDistance,

	/**
	 * Data type: boolean
	 */
	SimpleOrthogonalSnappingEnabled,
	
	/**
	 * Data Type: Vector3f
	 */
	CameraRigPosition, 

	/**
	 * Data Type: Quaternion
	 */
	CameraRigRotation,
	
	/**
	 * Data Type: String
	 */
	NavigationLeader,
	
	/**
	 * Data Type: String
	 */
	IdeationSpaceName, 
	
	/**
	 * Data Type: Boolean
	 */
	RemoveFromSelection,
	TestFieldColored,
	Sky,
	Town,
	SelectionProcessVisualization,
	Car,
	Cubes1000, 
}
