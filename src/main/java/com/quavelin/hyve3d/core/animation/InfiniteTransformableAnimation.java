/*
 * Moves a Transformable at a constant velocity, adding a scaled step to its current transformation
 * on each update, with an optional eased introduction that ramps up the speed. start resets the
 * time and runs; stop pauses but keeps the time; resume starts only if the animation was never
 * started. finished is only ever cleared, so updates continue until stop is called.
 */
package com.quavelin.hyve3d.core.animation;

import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.utils.Interpolation;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

public class InfiniteTransformableAnimation implements SimpleAnimation {

	protected Transformable animative;
	protected Transformation initialTransformation;
	private Vector3f translationPerSecond = Vector3f.ZERO;

	public InfiniteTransformableAnimation(Transformable animative) {
		this.animative = animative;
		// Stored as a copy, so later moves of the object leave this reference pose unchanged;
		// subclasses build their paths from it.
		initialTransformation  =this.animative.getTransformation().copy();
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
			// Time advances before the step is computed, so the first frame already sees tpf
			// within the introduction.
			currentAnimationTime += tpf;
			Transformation t = calculateTargetTrf(tpf);
			animative.setTransformation(t);			
		}		
	}

	
	protected Transformation calculateTargetTrf(float tpf){
		Transformation currentTranslation = animative.getTransformation();
		Transformation step = calculateStep(tpf);
		Vector3f targetTranslation = currentTranslation.getPosition().add(step.getPosition());
		// The step rotation is always identity, so only the position changes here; subclasses
		// override this method to add rotation.
		Quaternion targetRotation = step.getRotation().mult(currentTranslation.getRotation());// FIXME check rot reversal
		Transformation tnew = new Transformation(targetTranslation,targetRotation );
		
			return tnew;
	}
	
	public void resume(){
		if(!started)
			start();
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
	private Transformation calculateStep(float tpf) {
		// is introduction still running?
		float introductionFactor = 1;
		if (currentAnimationTime < introductionDurationInSeconds) {
			// interpolate factor
			introductionFactor = Interpolation.inttrf(currentAnimationTime, 0,
					introductionDurationInSeconds, 0, 1);
			introductionFactor = Interpolation
					.slowInFastOut_smoothTrigonometrical(introductionFactor, 2);
		}
		// Example: with velocity (1,0,0), 0.02 s frames and no introduction, the object moves 0.02
		// units per frame. With a 1 s introduction, steps are scaled down until the accumulated
		// time reaches one second.
		Vector3f step = translationPerSecond.mult(tpf).mult(introductionFactor);
		Transformation t = new Transformation(step, Quaternion.IDENTITY); 
		return t;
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


	
}
