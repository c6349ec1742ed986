/*
 * Swings a PositionAndRotationChangeAble along an arc around center by supplying a circular target
 * position to the translation animation's update. It then rotates the object by the same swing
 * angle on top of the rotation it had at start. The angle comes from a running sum of frame steps,
 * folded into a linear four-phase triangle wave or, when smooth is set, a sine of the same
 * amplitude. With the defaults the object moves on the unit circle in the XZ plane around the
 * origin.
 */
package com.quavelin.hyve3d.core.animation;

import com.quavelin.utils.Interpolation;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

// drehe Vector am anfang um y achse, addiere zu position
public class CircularTranslationAnimation extends InfiniteTranslationAnimation {

	public CircularTranslationAnimation(PositionAndRotationChangeAble animative) {
		super(animative);
	}

	public Quaternion currentAnimativeRotation = new Quaternion();
	private float actualAngle=0;
	private float sumWalkedAngle=0;
	
	@Override
	Vector3f calculateTargetPosition(float tpf){
		float stepAngle = calculateStepAngle(tpf);
		sumWalkedAngle += stepAngle;
		// This local only shadows the field; calcActualAngle also stores the angle in the field,
		// which update reads afterwards for the rotation.
		float actualAngle = calcActualAngle();

		Quaternion r = new Quaternion();
	    r.fromAngleAxis( FastMath.DEG_TO_RAD*actualAngle  , planeNormal);

		// rotate the vector center to initialpos around the planeNormal
		Vector3f centerToPosition = initialPosition.subtract(center);
		// The arc is built from initialPosition (unit X by default), not from where the object
		// currently is.
		Vector3f rotatedCenterToPosition = r.mult(centerToPosition);
		Vector3f target = center.add(rotatedCenterToPosition);
		return target;
	}
	
	@Override
	void reset() {
		super.reset();
		sumWalkedAngle = 0;
	}

	
	boolean smooth = false;

	// swings back and forth between +/- half of the circle part
	private float calcActualAngle() {
		float fraction = sumWalkedAngle/circlePartSizeInDegrees; 
		float cyclePart = FastMath.floor(fraction);
		float fractionPart = sumWalkedAngle-cyclePart*circlePartSizeInDegrees;
		
		if(smooth){
			// Example with a 45-degree part: a remainder of 11.25 maps to pi/2, which gives a peak
			// of 22.5. That is the same amplitude the linear phases reach at their quarter point.
			actualAngle = FastMath.sin( Interpolation.inttrf(fractionPart, 0,circlePartSizeInDegrees,0,FastMath.TWO_PI))*0.5f*circlePartSizeInDegrees;
			return actualAngle;
		}
		
		float normalizedFractionPart =  Interpolation.inttrf(fractionPart, 0, circlePartSizeInDegrees, 0,1);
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
		float step = angleSpeedPerSecond*tpf*introductionFactor;

		return step;
	}

	Vector3f center = Vector3f.ZERO;

	public void setCenter(Vector3f center) {
		this.center = center;		
	}

	Vector3f initialPosition = Vector3f.UNIT_X;

	public void setInitialPosition(Vector3f initialPosition) {
		this.initialPosition = initialPosition;		
	}
	
	Vector3f planeNormal = Vector3f.UNIT_Y;
	
	public void setCirclePlaneNormal(Vector3f planeNormal) {
	}


	float circlePartSizeInDegrees = 45;
	public void setCirclePartSizeInDegrees(float degrees){
		this.circlePartSizeInDegrees = degrees;
	}
	
	float angleSpeedPerSecond = circlePartSizeInDegrees*0.5f;
	Quaternion initialRotation;

	public void setDegreesPerSecond(float angleSpeed) {
		angleSpeedPerSecond = angleSpeed;
		
	}
	
	@Override
	public void start() {
		super.start();
		// Captured only here, so getStartRotation and the per-frame rotation need start to have
		// run first.
		initialRotation = animative.getRotation();
	}
	@Override
	public void stop() {
		super.stop();
	}
	
	@Override
	public void update(float tpf) {
		// Runs first so that the position step has already refreshed actualAngle for this frame.
		super.update(tpf);
		// set Rotation
	    if(isRunning()&&!isFinished()){
	    	Quaternion q = new Quaternion(); 
		    q.fromAngleAxis( FastMath.DEG_TO_RAD*actualAngle  , planeNormal);
		    // Applies the swing on top of the start rotation rather than the current one, so
		    // rotation does not build up across frames.
		    currentAnimativeRotation = q.mult(initialRotation);
		    animative.setRotation(currentAnimativeRotation);
	    }
	    
	}
	
	@Override
	public Quaternion getStartRotation() {
		// Returns clones so that callers cannot alter the stored quaternions.
		return initialRotation.clone();
	}
	@Override
	public Quaternion getCurrentRotation() {
		return currentAnimativeRotation.clone();
	}
	
}
