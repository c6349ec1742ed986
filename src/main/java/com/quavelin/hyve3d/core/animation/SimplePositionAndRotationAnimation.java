/*
 * Eases an object from a start to an end position and rotation over a fixed duration, advanced by
 * frame time in update. The constructor sets both rotations to the object's current one and both
 * positions default to the zero vector, so neither changes until the matching setter is called.
 * Each step applies the pose and then runs the registered callables. start rewinds the clock so
 * the animation can be replayed, while stop only pauses and leaves finished untouched.
 */
package com.quavelin.hyve3d.core.animation;

import com.quavelin.utils.Interpolation;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@Deprecated
public class SimplePositionAndRotationAnimation implements SimpleAnimation {

	private PositionAndRotationChangeAble animative;

	private Vector3f targetTranslation = Vector3f.ZERO;
	private Vector3f startTranslation = Vector3f.ZERO;

	private Quaternion startRotation;
	private Quaternion targetRotation;

	private List<Callable<Object>> stepCallables = new ArrayList<Callable<Object>>();

	public SimplePositionAndRotationAnimation(
			PositionAndRotationChangeAble animative, float duration) {
		this.animative = animative;

		// Zero is accepted, so the first update with a positive tpf jumps straight to the end pose
		// and finishes.
		if (duration < 0)
			throw new IllegalArgumentException(
					"duration must not be less than zero");
		this.duration = duration;

		setStartAndEndRotation(animative.getRotation(), animative.getRotation());

	}

	/**
	 * Field initializers run before the constructor body whatever their textual order, so the
	 * constructor's duration replaces the default 1f.
	 */
	private float currentAnimationTime = 0f;
	private float duration = 1f;
	private boolean started = false;
	private boolean running = false;
	private boolean finished = false;

	@Override
	public void update(float tpf) {

		if (running && !finished) {
			currentAnimationTime += tpf;

			float f;

			// Past the duration the factor is clamped to 1 so the last frame lands exactly on the
			// target; e.g. duration 1 with 0.4 s frames gives 0.4, 0.8, then 1.2, which clamps and
			// finishes.
			if (currentAnimationTime > duration) {
				f = 1.0f;
				finished = true;
			} else {
				f = Interpolation.inttrf(currentAnimationTime, 0f, duration,
						0f, 1f);
			}

			float t = Interpolation.fastInSlowOut_smoothTrigonometrical(f, 2);

			// Equal start and end positions skip setPosition, leaving the object's position to
			// other code when no move was configured.
			if (!startTranslation.equals(targetTranslation)) {
				Vector3f currentTranslation = interpolate(t, startTranslation,
						targetTranslation);
				animative.setPosition(currentTranslation);
			}

			if (!startRotation.equals(targetRotation)) {

				// slerp changes the quaternion it is called on, so working on a clone keeps
				// startRotation intact for later frames.
				Quaternion currentRotation = startRotation.clone();

				currentRotation.slerp(targetRotation, t);

				animative.setRotation(currentRotation);
			}

			for (Callable<Object> c : stepCallables) {

				// An exception from one callable is printed and the remaining callables still run.
				try {
					c.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void start() {
		// reset clears started and finished and rewinds the clock before the flags are raised
		// again.
		this.reset();
		started = true;
		running = true;
	}

	private void reset() {
		currentAnimationTime = 0f;
		started = false;
		finished = false;
	}

	private Vector3f interpolate(float f, Vector3f a, Vector3f b) {
		return new Vector3f(FastMath.interpolateLinear(f, a.x, b.x),
				FastMath.interpolateLinear(f, a.y, b.y), FastMath
						.interpolateLinear(f, a.z, b.z));
	}

	public void setStartAndEndPosition(Vector3f start, Vector3f target) {
		this.startTranslation = start;
		this.targetTranslation = target;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void stop() {
		running = false;
	}

	public void setStartPosition(Vector3f v) {
		startTranslation = v;
	}

	public void setEndPosition(Vector3f v) {
		targetTranslation = v;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	public String name = "";

	public void setStartAndEndRotation(Quaternion startRotation,
			Quaternion endRotation) {
		this.startRotation = startRotation;
		this.targetRotation = endRotation;

	}

	/**
	 * Callables run after every step's pose update, in the order they were added.
	 */
	public void addStepCallable(Callable<Object> c) {
		stepCallables.add(c);
	}

}
