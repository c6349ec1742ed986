/*
 * Drives a SetableValue toward its min or max over time by re-queuing itself on a QueuedRunner,
 * keeping a normalized position current in 0..1 that moves toward goal (0 or 1). animateToMin,
 * animateToMax and goToMax set the goal and enqueue a first run when not already working. Each run
 * steps by the elapsed fraction of one cycle, writes the value for that position, then either
 * re-queues or clears isWorking once current reaches goal.
 */
package com.quavelin.hyve3d.core.animation;

import com.quavelin.hyve3d.hyve.QueuedRunner;
import com.quavelin.utils.Interpolation;

public class AnimatedValueSetter implements Runnable {

	private boolean isWorking = false;

	private float goal = 0;

	private float current = 0;

	private long lastRun;

	/**
	 * Kept as a float so that the division in run yields a fractional step.
	 */
	private float oneCycleDurationMillis;

	private SetableValue work;

	private QueuedRunner runner;

	public AnimatedValueSetter(SetableValue work, QueuedRunner runner,
			int milliSecondsForOneCycle) {
		this.work = work;
		this.runner = runner;
		this.oneCycleDurationMillis = milliSecondsForOneCycle;
	}

	@Override
	public void run() {
		if (!hasWorkTodo() || work == null) {
			finish();
			return;
		}

		// startWork records the start time, so the first step measures elapsed time from a
		// known start.
		if (isWorking) {
			long sinceLastRun = System.currentTimeMillis() - lastRun;
			// This equals the clock value read above, so the next gap is measured from where this
			// one ended.
			lastRun += sinceLastRun;
			// Example: with a 500 ms cycle and 100 ms since the last run, step is 0.2, a fifth of
			// the full 0..1 range.
			float step = sinceLastRun / oneCycleDurationMillis;
			doStep(step);

			// schedule next run or finish ourselves.
			if (hasWorkTodo())
				scheduleNextRun();
			else
				finish();
		} else {
			isWorking = true;
			lastRun = System.currentTimeMillis();
			scheduleNextRun();
		}
	}

	private void doStep(float step) {
		float nextCurrent;

		// calc next step
		float diff = goal - current;
		if (diff > 0) {
			nextCurrent = current + step;
			// Clamping stops current from overshooting, so the exact test goal != current in
			// hasWorkTodo can become false and the re-queuing ends.
			if (nextCurrent > goal)
				nextCurrent = goal;
		} else {
			nextCurrent = current - step;
			if (nextCurrent < goal)
				nextCurrent = goal;
		}
		current = nextCurrent;

		// apply to work
		float value = Interpolation.inttrf(current, 0f, 1f, work.getMin(),
				work.getMax());
		work.setValue(value);
	}

	private void scheduleNextRun() {
		runner.addTodo(this);
	}

	private void finish() {
		isWorking = false;
	}

	public void animateToMin() {
		goal = 0f;
		// start the work if not started already.
		if (hasWorkTodo() && !isWorking())
			startWork();
	}

	public void animateToMax() {
		goal = 1f;
		// start the work if not started already.
		if (hasWorkTodo() && !isWorking())
			startWork();
	}

	public void goToMax(boolean max) {
		if (max)
			animateToMax();
		else animateToMin();
	}
	
	private void startWork() {
		isWorking = true;
		lastRun = System.currentTimeMillis();
		runner.addTodo(this);
	}

	private boolean hasWorkTodo() {
		return goal != current;
	}

	public boolean isWorking() {
		return isWorking;
	}

	public static interface SetableValue {
		float getMin();

		float getMax();

		void setValue(float newValue);
	}

}
