/*
 * Contract for a timed animation: prepare, step, per-frame update, cleanup and cancel, with a
 * completion callback.
 */
package com.quavelin.hyve3d.core.animation;

public interface Animation {

	public long getDurationInMilliseconds();
	public void prepare();
	public void step(float time);
	public void update(float tpf);
	public void cleanup();
	public void cancel();

	public interface FinishedCallback {

		void onFinished(Animation animation);
		
	}

	void registerAnimationFinishedCallback(FinishedCallback callback);
	
}
