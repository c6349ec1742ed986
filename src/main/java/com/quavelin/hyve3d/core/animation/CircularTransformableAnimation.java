/*
 * Swings a Transformable back and forth along an arc around center and turns it by the same angle,
 * so its orientation follows the arc. Each update adds a frame step to a walked-angle sum and
 * folds that sum into a signed swing angle. The pose captured at construction is then rotated
 * about planeNormal by that angle, for both position and orientation.
 */
package com.quavelin.hyve3d.core.animation;

import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.utils.Interpolation;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

// drehe Vector am anfang um y achse, addiere zu position
public class CircularTransformableAnimation extends InfiniteTransformableAnimation {

	public CircularTransformableAnimation(Transformable animative) {
		super(animative);
	}

	public Quaternion currentAnimativeRotation = new Quaternion();
	private float actualAngle=0;
	private float sumWalkedAngle=0;
	@Override
	protected Transformation calculateTargetTrf(float tpf){
		// This must run before the quaternion below is built, because it refreshes actualAngle for
		// this frame.
		Vector3f targetTranslation = calculateTargetPosition(tpf);
		Quaternion q = new Quaternion(); 
	    q.fromAngleAxis( FastMath.DEG_TO_RAD*actualAngle  , planeNormal);
	    Quaternion currentAnimativeRotation = q.mult(initialTransformation.getRotation());// FIXME check rot reversal
		Transformation tnew = new Transformation(targetTranslation,currentAnimativeRotation);
		return tnew;
	}
	
	
	public void setCirclePlaneNormal(Vector3f planeNormal) {
		this.planeNormal = planeNormal;
	}


	private Vector3f planeNormal = Vector3f.UNIT_Y;
	
	private Vector3f calculateTargetPosition(float tpf){
		float stepAngle = calculateStepAngle(tpf);
		sumWalkedAngle += stepAngle;
		
		actualAngle = calcActualAngle();

		Quaternion r = new Quaternion();
	    r.fromAngleAxis( FastMath.DEG_TO_RAD*actualAngle  , planeNormal);

		// rotate the vector center to initialpos around the planeNormal
	    Vector3f centerToPosition = initialTransformation.getPosition().subtract(center);
		Vector3f rotatedCenterToPosition = r.mult(centerToPosition);
		Vector3f target = center.add(rotatedCenterToPosition);
		return target;
	}
	
	@Override
	void reset() {
		super.reset();
		sumWalkedAngle = 0;
	}

	// swings back and forth between +/- half of the circle part, linear in four phases
	private float calcActualAngle() {
		float fraction = sumWalkedAngle/circlePartSizeInDegrees; 
		float cyclePart = FastMath.floor(fraction);
		float fractionPart = sumWalkedAngle-cyclePart*circlePartSizeInDegrees;
		float normalizedFractionPart =  Interpolation.inttrf(fractionPart, 0, circlePartSizeInDegrees, 0,1);
		// Example with the default 45-degree part: a sum of 50 leaves 5, normalized to 0.111,
		// which is phase 0, so the angle is 0.111/0.25 of 22.5, about 10. A sum of 30 gives 0.667,
		// which is phase 2, so the angle is -15.
		float phasePart = FastMath.floor(normalizedFractionPart*4);
		int phase = (int)phasePart;
		if(phase%4==0){
			actualAngle = Interpolation.inttrf(normalizedFractionPart,0,0.25f,	0,0.5f*circlePartSizeInDegrees);
		}else if (phase%4==1){
			actualAngle = Interpolation.inttrf(normalizedFractionPart,0.25f,0.5f,	0.5f*circlePartSizeInDegrees,0);
		}else if (phase%4==2){
			actualAngle = Interpolation.inttrf(normalizedFractionPart,0.5f,0.75f,	0,-0.5f*circlePartSizeInDegrees);
		}else if (phase%4==3){
			actualAngle = Interpolation.inttrf(normalizedFractionPart,0.75f,1f,	-0.5f*circlePartSizeInDegrees,0);
		}
		
		return actualAngle;
	}

	private float calculateStepAngle(float tpf) {
		// is introduction still running?
		float introductionFactor = 1;
		if (currentAnimationTime < introductionDurationInSeconds) {
			// interpolate factor
			introductionFactor = Interpolation.inttrf(currentAnimationTime, 0,
					introductionDurationInSeconds, 0, 1);
			introductionFactor = Interpolation
					.slowInFastOut_smoothTrigonometrical(introductionFactor, 2);
		}
		// At the default 22.5 degrees per second and 0.02 s frames, each step adds 0.45 degrees,
		// so one 45-degree cycle takes two seconds after the introduction.
		float step = angleSpeedPerSecond*tpf*introductionFactor;

		return step;
	}




	private Vector3f center = Vector3f.ZERO;

	public void setCenter(Vector3f center) {
		this.center = center;		
	}
	
	float circlePartSizeInDegrees = 45;
	public void setCirclePartSizeInDegrees(float degrees){
		this.circlePartSizeInDegrees = degrees;
	}
	
	/**
	 * Taken once from the default part size at construction, so it stays 22.5 even when
	 * setCirclePartSizeInDegrees changes the part later.
	 */
	float angleSpeedPerSecond = circlePartSizeInDegrees*0.5f;
	public void setDegreesPerSecond(float angleSpeed) {
		angleSpeedPerSecond = angleSpeed;
		
	}
	
	
}
