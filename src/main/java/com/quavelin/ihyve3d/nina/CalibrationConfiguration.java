/*
 * Holds four sphere projection calibration values as a bean, pushes them into a
 * ProjectionCalibrator on connect, and then copies back every change that calibrator reports. Each
 * setter fires a change event through SimpleBeanSupport only when the new value differs, and
 * raises a dirty flag that setSaved clears. Reports from any calibrator other than the connected
 * one are ignored, so valueHasChanged has no effect before connect.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.config.SimpleBeanSupport;
import com.quavelin.hyve3d.rendering.spherical.ProjectionCalibrator;

public class CalibrationConfiguration extends SimpleBeanSupport implements ProjectionCalibrator.ProjectionCalibrationValueChangeListener {

	/**
	 * Parameters arrive in the order field of view, scale, radius, distance, which differs from
	 * the order setProjectionParameters expects.
	 */
	public CalibrationConfiguration(float sphereCamFieldOfView, float sphereScale,
			float sphereViewportRadius, float sphereCamDistance) {
		super();
		this.sphereCamDistance = sphereCamDistance;
		this.SphereViewportRadius = sphereViewportRadius;
		this.SphereScale= sphereScale;
		this.SphereCamFieldOfView = sphereCamFieldOfView;
	}

	private Float sphereCamDistance;
	private Float SphereViewportRadius;
	private Float SphereScale;
	private Float SphereCamFieldOfView;
	
	private ProjectionCalibrator calibrator;

	public ProjectionCalibrator getCalibrator(){
		return calibrator;
	}
	
	/**
	 * The listener is registered before values are pushed, so any report the push triggers reaches
	 * this object; unchanged values then fire nothing because the setters compare first.
	 */
	public void connect(ProjectionCalibrator c) {
		calibrator = c;
		calibrator.registerChangeListener(this);
		System.out.println(getClass().getSimpleName()+".connect( ProjectionCalibrator = "+c+") ...");
		
		System.out.println( "   ... calling -> calibrator.setProjectionParameters(SphereScale="+SphereScale+", SphereViewportRadius="+SphereViewportRadius+", sphereCamDistance="+sphereCamDistance+", SphereCamFieldOfView="+SphereCamFieldOfView+", ) ..." );
		calibrator.setProjectionParameters(SphereScale, SphereViewportRadius, sphereCamDistance, SphereCamFieldOfView);
	}
	
	@Override
	public void valueHasChanged(ProjectionCalibrator calibrator, ProjectionCalibrator.ProjectionCalibrationValue changed) {
		// A calibrator passed in is never equal to a null field, so reports before connect are
		// dropped.
		if(calibrator.equals(this.calibrator)) {
			switch(changed) {
			case SphereCamDistance:
				setSphereCamDistance(calibrator.getCameraDistance());
				break;
			case SphereCamFieldOfView:
				setSphereCamFieldOfView(calibrator.getSpherecameraFieldOfViewAngleAlongYInDegrees());
				break;
			case SphereScale:
				setSphereScale(calibrator.getSphereScale());
				break;
			case SphereViewportRadius:
				setSphereViewportRadius(calibrator.getViewPortRadius());
				break;
			default:
				break;
			
			}
		}
		
	}
	
	public Float getSphereCamDistance() {
		return sphereCamDistance;
	}

	public void setSphereCamDistance(Float sphereCamDistance) {
		// The argument must not be null, because equals is called on it; the stored value is
		// unboxed into old before it is overwritten so the event carries both values.
		if(!sphereCamDistance.equals(this.sphereCamDistance)) {
			float old = this.sphereCamDistance;
			this.sphereCamDistance = sphereCamDistance;
			fireChange("SphereCamDistance", old, sphereCamDistance);
			setHasChanges(true);
		}
	}

	public Float getSphereViewportRadius() {
		return SphereViewportRadius;
	}

	public void setSphereViewportRadius(
			Float sphereViewportRadius) {
		if(!sphereViewportRadius.equals(this.SphereViewportRadius)) {
			float old = SphereViewportRadius;
			SphereViewportRadius = sphereViewportRadius;
			fireChange("SphereViewportRadius", old, SphereViewportRadius);
			setHasChanges(true);
		}
	}


	public Float getSphereScale() {
		return SphereScale;
	}


	public void setSphereScale(Float sphereScale) {
		if(!sphereScale.equals(this.SphereScale)) {
			float old = SphereScale;
			SphereScale = sphereScale;			
			fireChange("SphereScale", old, SphereScale);
			setHasChanges(true);
		}
	}

	public Float getSphereCamFieldOfView() {
		return SphereCamFieldOfView;
	}

	public void setSphereCamFieldOfView(Float sphereCamFieldOfView) {
		if(!sphereCamFieldOfView.equals(this.SphereCamFieldOfView)) {
			float old = SphereCamFieldOfView;
			SphereCamFieldOfView = sphereCamFieldOfView;			
			fireChange("SphereCamFieldOfView", old, SphereCamFieldOfView);
			setHasChanges(true);
		}
	}	

	/**
	 * Becomes true on the first real change and stays so until setSaved.
	 */
	private boolean hasChanges = false;
	
	public boolean hasChanges(){
		return hasChanges;
		
	}
	/**
	 * Meant to be called once the current values have been stored, to clear the dirty flag.
	 */
	public void setSaved(){
		setHasChanges(false);
	}
	private void setHasChanges(boolean hasChanges) {
		this.hasChanges =  hasChanges;
		
	}

}
