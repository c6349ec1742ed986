package com.quavelin.hyve3d.scenemanipulation;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A shape that is moved through the scene to brail (sweep out) a selection volume. Observers are
 * told every time a new pose is set, see {@link VolumeSelectionProcess}.
 */
public abstract class Brailer {

	public interface BrailerObserver {
		public void onTransformationChanged(Brailer brailer);
	}

	/**
	 * Pose of a brailer. The vectors are kept as given.
	 */
	public static class BrailerTransformation {
		public Vector3f position;
		public Quaternion rotation;

		public BrailerTransformation(Vector3f position, Quaternion rotation) {
			this.position = position;
			this.rotation = rotation;
		}

		/**
		 * Deep copy.
		 */
		@Override
		public BrailerTransformation clone() {
			return new BrailerTransformation(position.clone(), rotation.clone());
		}
	}

	private BrailerTransformation transformation = new BrailerTransformation(new Vector3f(), new Quaternion());

	private Set<BrailerObserver> observers = new HashSet<>();

	/**
	 * The current pose. setTransformation replaces the instance rather than changing it, so a
	 * pose obtained here stays as it was.
	 */
	public BrailerTransformation getTransformation() {
		return transformation;
	}

	/**
	 * Stores the given pose as is and notifies all observers.
	 */
	public void setTransformation(BrailerTransformation transformation) {
		this.transformation = transformation;
		List<BrailerObserver> toNotify;
		synchronized (observers) {
			toNotify = new ArrayList<>(observers);
		}
		// Notified outside the lock, so an observer may remove itself while being told.
		for (BrailerObserver o : toNotify) {
			o.onTransformationChanged(this);
		}
	}

	public void addObserver(BrailerObserver observer) {
		synchronized (observers) {
			observers.add(observer);
		}
	}

	public void removeObserver(BrailerObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}
}
