/*
 * Moves a PositionAndRotationChangeAble at a constant velocity, reading its current position on
 * each update and adding the scaled step, with an optional eased introduction that ramps up the
 * speed. Subclasses override calculateTargetPosition to replace the straight path while keeping
 * this timing and the start, stop and resume logic.
 */
package com.quavelin.hyve3d.core.animation;

import com.quavelin.utils.Interpolation;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

public class InfiniteTranslationAnimation implements SimpleAnimation {

	PositionAndRotationChangeAble animative;
	private Vector3f translationPerSecond = Vector3f.ZERO;

	public InfiniteTranslationAnimation(PositionAndRotationChangeAble animative) {
		this.animative = animative;
	}


	float currentAnimationTime = 0;
	
	float duration = 1f;
	
	float introductionDurationInSeconds = 0;
	
	private boolean started = false;
	
	private boolean finished = false;
	
	private boolean running = false;

	@Override
	public void update(float tpf) {
		if(running&&!finished){
			currentAnimationTime += tpf;
			Vector3f targetTranslation = calculateTargetPosition(tpf);
			animative.setPosition(targetTranslation);			
		}		
	}

	Vector3f calculateTargetPosition(float tpf){
		Vector3f currentTranslation = animative.getPosition();
		Vector3f step = calculateStep(tpf);
		Vector3f targetTranslation = currentTranslation.add(step);
		return targetTranslation;
	}
	
	public void resume(){
		if(!started)
			start();
		// Resuming after stop keeps currentAnimationTime, so an unfinished introduction continues
		// instead of restarting.
		running  = true;
	}
	
	@Override
	public void start() {
		reset();
		started = true;
		running = true;
	}

	void reset() {
		currentAnimationTime = 0;
		started = false;
		finished = false;		
	}
	private Vector3f calculateStep(float tpf) {
		// is introduction still running?
		float introductionFactor = 1;
		// With the default zero introduction duration this is skipped, because the time starts at
		// 0 and only grows.
		if (currentAnimationTime < introductionDurationInSeconds) {
			// interpolate factor
			introductionFactor = Interpolation.inttrf(currentAnimationTime, 0,
					introductionDurationInSeconds, 0, 1);
			introductionFactor = Interpolation
					.slowInFastOut_smoothTrigonometrical(introductionFactor, 2);
		}
		Vector3f step = translationPerSecond.mult(tpf).mult(introductionFactor);
		return step;
	}

	public void setTranslationPerSecond(Vector3f translation) {
		this.translationPerSecond = translation;
		
	}


	@Override
	public boolean isFinished() {
		return finished;
	}


	@Override
	public void stop() {
		running = false;
	}


	public void setIntroDurationInSeconds(float duration) {
		this.introductionDurationInSeconds = duration;
	}


	@Override
	public boolean isRunning() {
		return running;
	}


	/**
	 * Translation alone never rotates the object, so start and current rotation are both its
	 * present rotation; the circular subclass overrides both methods.
	 */
	public Quaternion getStartRotation() {
		return animative.getRotation();
	}


	public Quaternion getCurrentRotation() {
		return animative.getRotation();
	}
	
}
