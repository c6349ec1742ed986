/*
 * Process-wide static flags with their defaults; any code can read or change them, and all but the
 * last are boxed Boolean values.
 */
package com.quavelin.hyve3d.hyve;

public class GlobalSettings 
{
	public static Boolean InertiaNavigationEnabled = true;

	public static Boolean SnapDuringHinge = true;
	public static Boolean RotateBy180DegreesOnHingeTurn = true;
	public static Boolean useSatelliteCorrectionInTwistCalculations = true;
	public static Boolean showSatelliteOrientationPhantomInDrawingArea = false;
	
	public static Boolean panoramaMode = false;
	
	public static boolean SetAWTfileDialogForDirectories = false;
}
