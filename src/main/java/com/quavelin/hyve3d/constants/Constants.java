/*
 * Collects fixed configuration values in nested static classes: Min, Max and Default bounds for
 * the sphere camera distance, scale and field of view, the spherical viewport radius, compass
 * heading, hydra orientation and drawing-area snapping angle, plus string tokens for simple
 * commands, pull targets and session-leader commands. Nothing here is computed, so other code
 * reads each field by its qualified name, such as Constants.Spherecam.Distance.Max.
 */
package com.quavelin.hyve3d.constants;

public class Constants {

	public static class Spherecam{
		public static class Distance{
			/**
			 * Distance may range from 2 to 100 and starts at 30.
			 */
			public static final float Min = 2;
			public static final float Max = 100;
			public static final float Default = 30;
		}
		public static class Scale{
			public static final float Min = 0.01f;
			public static final float Max = 2;
			public static final float Default = 1;
		}
		public static class FieldOfView{
			public static final float Min = 0.01f;
			public static final float Max = 90;
			public static final float Default = 50;
		}
	}
	
	public static class SphericalViewPortRadius{
		/**
		 * Unlike the other ranges this one is symmetric around zero, so a radius of -2 is as valid
		 * as 2; the default is 1.
		 */
		public static final float Min = -2;
		public static final float Max = 2;
		public static final float Default = 1;
	}

	public static class CompassHeading{
		public static final float Min = 0;
		public static final float Max = 360;
	}
	
	public static class HydraOrientation{
		public static final float Min = 0;
		public static final float Max = 360;
	}

	public static class DrawingAreaSnapping{
		public static boolean EnabledByDefault = true;
		/**
		 * The snapping angle is bounded to 1 to 20 degrees, with 15 as the default.
		 */
		public static final float MinAngleDeg = 1f;
		public static final float MaxAngleDeg = 20f;
		public static final float DefaultAngleDeg = 15f;
	}
	
	public static class SimpleStringCommands{
		public final static String pullDrawingAreasCommand = "pullDrawAreas";
		public final static String BeginSelection = "BeginSelection";
		public final static String EndSelection = "EndSelection";
		public final static String copyPasteCommand = "COPYPASTE";
		public final static String unselectALL = "UNSELECTALL"; 
		public final static String deleteSelection = "DELETESELECTION";
	}

	public static class PullTargets{
		public final static String DrawingArea = "DrawingArea";
	}
	
	public static final String hostSimpleStringCommand = "host";
	
	public static final String 	becomeSessionLeaderCommand = "becomeSessionLeaderCommand", 
								cancelSessionLeaderRoleCommand = "cancelSessionLeaderRoleCommand"; 

}
