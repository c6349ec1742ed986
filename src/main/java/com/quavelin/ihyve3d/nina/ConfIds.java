/*
 * Holds two parallel tables of configuration key strings under the same field names: ConfValueIds
 * with the full keys and ConfValueIdsShort with abbreviated ones. Code can pick the long or short
 * form of a key by choosing the class while keeping the field name. The fields are public static
 * and not final, so any code can reassign them at runtime.
 */
package com.quavelin.ihyve3d.nina;

public class ConfIds {

	/**
	 * Keys mix separators: the app id key uses a dot while the other LocalHyve keys use a slash,
	 * and the calibration, mask and shift keys use dots, so lookups must match each string
	 * exactly.
	 */
	public static class ConfValueIds {
		public static String LocalHyveAppID = "LocalHyve.appid";
		public static String LocalHyveNodeUUID = "LocalHyve/nodeuuid";
		public static String LocalHyveHyveUUID ="LocalHyve/hyveuuid";
		public static String LocalHyveEnabledFaces ="LocalHyve/enabledFaces";
		public static String SphericalTextureResolutionOfEachCubeFace ="SphericalTextureResolutionOfEachCubeFace";
		public static String LocalHyveName ="LocalHyve/name";
		public static String RenderWindowFullScreen ="renderwindow/fullscreen";
		public static String RenderWindowSize ="renderwindow/windowsize";
		/**
		 * These four keys correspond to the four values kept by CalibrationConfiguration.
		 */
		public static String ProjectionCalibrationSphereCamFieldOfView= "projection.calibration.SphereCamFieldOfView";
		public static String ProjectionCalibrationSphereScale = "projection.calibration.SphereScale";		
		public static String ProjectionCalibrationSphereCamDistance = "projection.calibration.SphereCamDistance";
		public static String ProjectionCalibrationSphereViewportRadius = "projection.calibration.SphereViewportRadius";
		public static String PairedHydraControllerIndex ="PairedHydraControllerIndex";
		public static String InitDefaultDevices ="devices/initDefaultDevices";
		public static String UsedRotationSensor ="UsedRotationSensor";
		public static String HeadingsNorth ="headings/north";		
		public static String HydraControllerAttachmentAngle ="hydra/controllerAttachmentAngle";
		
		/**
		 * Keys for the elliptical mask's size, placement and on/off switch; the ring keys follow.
		 */
		public static String MaskEllipseWidth = "mask.ellipse.width";
		public static String MaskEllipseHeight = "mask.ellipse.height";
		public static String MaskEllipsePlacement = "mask.ellipse.placement";
		public static String MaskEllipseEnabled = "mask.ellipse.enabled";
		
		public static String MaskRingInnerradius = "mask.ring.innerradius";
		public static String MaskRingEnabled = "mask.ring.enabled";
		
		public static String ShiftH = "shift.horizontal";
		public static String ShiftV = "shift.vertical";
		
	}

	/**
	 * Each field pairs with the long key of the same name; all 25 short strings are distinct, so
	 * no two settings share a key.
	 */
	public static class ConfValueIdsShort { //only short ones ...
		public static String LocalHyveAppID = "appid";
		public static String LocalHyveNodeUUID = "nodeid";
		public static String LocalHyveHyveUUID ="hyveid";
		public static String LocalHyveEnabledFaces ="ef";
		public static String SphericalTextureResolutionOfEachCubeFace ="stroecf";
		public static String LocalHyveName ="localhyvename";
		public static String RenderWindowFullScreen ="fs";
		public static String RenderWindowSize ="ws";
		public static String ProjectionCalibrationSphereCamFieldOfView= "pcscfov";
		public static String ProjectionCalibrationSphereScale = "pcss";		
		public static String ProjectionCalibrationSphereCamDistance = "pcscd";
		public static String ProjectionCalibrationSphereViewportRadius = "pcsvr";
		public static String PairedHydraControllerIndex ="phci";
		public static String InitDefaultDevices ="idd";
		public static String UsedRotationSensor ="urs";
		public static String HeadingsNorth ="hn";
		public static String HydraControllerAttachmentAngle ="hcaa";
		
		public static String MaskEllipseWidth = "mew";
		public static String MaskEllipseHeight = "meh";
		public static String MaskEllipsePlacement = "mep";
		public static String MaskEllipseEnabled = "mee";
		
		public static String MaskRingInnerradius = "mri";
		public static String MaskRingEnabled = "mre";
		
		public static String ShiftH = "sh";
		public static String ShiftV = "sv";
	}
	
}
