/*
 * Declares the calls that adjust a spherical projection: sphere scale, camera distance, vertical
 * field of view and viewport radius, each with a setter, a getter and, for most, a change method.
 * Registered listeners are told which of the four values changed. Constants give starting values,
 * and further calls link field of view to distance and switch the application mode.
 */
package com.quavelin.hyve3d.rendering.spherical;

import com.quavelin.hyve3d.core.HisSphericalRendererApplication;

public interface ProjectionCalibrator {

	/**
	 * One constant for each adjustable value, passed to listeners so they know which one changed.
	 */
	public enum ProjectionCalibrationValue {
		SphereScale, SphereCamDistance, SphereCamFieldOfView, SphereViewportRadius
	}

	public interface ProjectionCalibrationValueChangeListener {
		void valueHasChanged(ProjectionCalibrator source, ProjectionCalibrationValue value);
	}
	
	static final float SphereScaleDefaultValue = 1f;
	/**
	 * The default field of view is given in degrees, matching the degree-based field-of-view
	 * methods.
	 */
	static final float SphereCamDistanceDefaultValue = 30f;
	static final float SphereCamFullFieldOfViewAngleInDegreesDefaultValue = 50;
	static final float SphereViewportRadiusDefaultValue = 1;

	void setProjectionParameters(Float sphereScale, Float cameraDistance, Float fieldOfView, Float viewportRadius);

	void changeSpherecamDistance(float zoomValue);

	void setCameraDistance(float distance);

	void setCameraDistance(float cameraDistance, boolean forceAddLog);

	float getCameraDistance();

	void changeSpherecamScale(float scale);

	void setSphereScale(float sphereScale);

	float getSphereScale();

	void changeSpherecamViewPortRadius(float change);

	void setViewPortRadius(float value);

	float getViewPortRadius();

	void setSpherecameraFieldOfViewAngleAlongYInDegrees(float fovy);

	void setSpherecameraFieldOfViewAngleAlongYInDegrees(float angleInDegrees, boolean forceAddLog);

	float getSpherecameraFieldOfViewAngleAlongYInDegrees();

	void registerChangeListener(ProjectionCalibrationValueChangeListener listener);

	void setFOVandDistanceAreConnected(boolean connected);

	boolean isFOVconnectedToDistance();

	void setMode(HisSphericalRendererApplication.AppMode newAppMode);

}
