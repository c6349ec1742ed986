/*
 * Grows a BrailedVolume from a Brailer's pose during one selection gesture and shows it through a
 * scene visualization for as long as the gesture runs. startBrailing first creates a
 * Jme3VolumeVisualization through the VisualizationManager and registers it as a volume observer,
 * then seeds the volume with the current pose, keeps a copy as the reference and subscribes to the
 * brailer. Later pose changes extend the volume only when they pass distance or angle thresholds
 * from that reference. stopBrailing unsubscribes, removes and destroys the visualization, then
 * notifies the ProcessObservers, and the process runs only once.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.hyve3d.core.VisualizationManager;
import com.quavelin.hyve3d.core.jme3.Jme3VolumeVisualization;
import com.quavelin.utils.ThreePerpendicularAxes;
import com.quavelin.utils.math.MathUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Captures the process of brailing a {@link BrailedVolume}.
 */
public class VolumeSelectionProcessOld implements Brailer.BrailerObserver {

	/**
	 * Callbacks run on the thread that calls startBrailing or stopBrailing, with the observer set
	 * locked.
	 */
	public interface ProcessObserver {

			public void onStarted(VolumeSelectionProcessOld process);

			public void onFinished(VolumeSelectionProcessOld brailing);
	}

	 private SelectionModificationMode selectionMode = SelectionModificationMode.ADDSTROKE;

	private enum ProcessState {
		CREATED,
		SELECTING,
		FINISHED;
	}

	/**
	 * Guarded by its own monitor in add, remove and both notify loops; duplicates collapse to one
	 * entry.
	 */
	private Set<ProcessObserver> processObservers = new HashSet<>();

	private BrailedVolume volume;
	private Brailer selector;

	/**
	 * Snapshot of the pose at the last accepted extension; comparing against it rather than the
	 * previous event lets slow drift add up.
	 */
	private Brailer.BrailerTransformation lastSignificantTransformation;

	/**
	 * in Radiant (5 degrees)
	 */
	private float significantAngle = 0.08726646f;

	/**
	 * in meters
	 */
	private float significantDistance = .1f;

	private ProcessState state = ProcessState.CREATED;
	private Logger logger = Logger.getLogger(VolumeSelectionProcessOld.class.getName());
	private VisualizationManager visualizer;
	/**
	 * Set by startBrailing and cleared by destroyVisualization, so it is non-null only while
	 * selecting.
	 */
	private Jme3VolumeVisualization visualization;

	public VolumeSelectionProcessOld(Brailer selectingBrailer, VisualizationManager visualizer) {
		this.visualizer = visualizer;
		this.volume = new BrailedVolume();
		this.selector = selectingBrailer;
	}


	/**
	 *
	 * @param observer
	 */
	public void registerProcessObserver(ProcessObserver observer) {

		synchronized (processObservers) {
			processObservers.add(observer);
		}
	}

	/**
	 *
	 * @param observer
	 */
	public void unRegisterProcessObserver(ProcessObserver observer) {
		synchronized (processObservers) {
			processObservers.remove(observer);
		}
	}

	public void startBrailing() {
		if (state.equals(ProcessState.CREATED)) {

			// Created before the first pose is added, so the visualization already observes the
			// volume when it is seeded.
			createVisualization();

			state = ProcessState.SELECTING;

			// Cloned so the reference is a snapshot apart from the brailer's own transformation
			// object.
			this.lastSignificantTransformation = selector.getTransformation().clone();
			volume.extendWithBrailer(selector);

			// Subscribed only after the reference exists, because onTransformationChanged reads
			// it.
			selector.addObserver(this);
			// notify the observers
			synchronized (processObservers) {
				for (ProcessObserver o : processObservers) {
					o.onStarted(this);
				}
			}

		} else if (state.equals(ProcessState.FINISHED)) {
			throw new RuntimeException("An already finished " + VolumeSelectionProcessOld.class.getSimpleName() + " cannot be started again!");
		} else {
			throw new RuntimeException("A " + VolumeSelectionProcessOld.class.getSimpleName() + " cannot be started more than once!");
		}

	}

	private void createVisualization() {
		// The instance is kept so teardown can detach and destroy exactly the one created here.
		visualization = visualizer.createFor(volume);
		volume.addVolumeObserver(visualization);
	}


	private void destroyVisualization(){
		// Returns early when nothing was created or it was already torn down; clearing the field
		// below makes a repeated call do nothing.
		if(visualization == null) return;

		// Detached from the volume before being destroyed, so no later volume change reaches a
		// destroyed visualization.
		volume.removeVolumeObserver(visualization);
		visualizer.destroy(visualization);
		visualization = null;
	}

	public void stopBrailing() {
		if (state.equals(ProcessState.SELECTING)) {
			selector.removeObserver(this);

			state = ProcessState.FINISHED;

			// Torn down before onFinished fires, so observers of a finished process find no live
			// visualization.
			destroyVisualization();

			// notify the observers
			synchronized (processObservers) {
				for (ProcessObserver o : processObservers) {
					o.onFinished(this);
				}
			}
		} else
			logger.info(this + " is already finished and cant get stopped again.");
	}

	public BrailedVolume getVolume() {
		return volume;
	}

	@Override
	public void onTransformationChanged(Brailer brailer) {

		Brailer.BrailerTransformation t = brailer.getTransformation();

		if (isSignificantChange(t)) {
			// The reference advances only when the volume accepts the pose.
			if(volume.extendWithBrailer(brailer))
				this.lastSignificantTransformation = t.clone();
		}
	}


	/**
	 * True if the position moved more than significantDistance or any local axis turned past
	 * significantAngle; a 0.05 m shift alone gives false, 0.15 m gives true before rotation is
	 * checked.
	 */
	private boolean isSignificantChange(Brailer.BrailerTransformation t) {

		float posdiff = t.position.distance(lastSignificantTransformation.position);
		if (posdiff > significantDistance)
			return true;

		// check the angular difference
		ThreePerpendicularAxes lastAxes = MathUtils.getQuaternionAxes(lastSignificantTransformation.rotation);
		ThreePerpendicularAxes currentAxes = MathUtils.getQuaternionAxes(t.rotation);

		// Per-axis checks catch a turn about any direction, since a spin about X still turns Y and
		// Z.
		float diffx = lastAxes.X.angleBetween(currentAxes.X);
		float diffy = lastAxes.Y.angleBetween(currentAxes.Y);
		float diffz = lastAxes.Z.angleBetween(currentAxes.Z);

		if (diffx > significantAngle)
			return true;
		if (diffy > significantAngle)
			return true;
		if (diffz > significantAngle)
			return true;

		return false;
	}

	public boolean isActive() {
		return this.state.equals(ProcessState.SELECTING);
	}

	public boolean isFinished() {
		return this.state.equals(ProcessState.FINISHED);
	}

	public boolean isNotYetStarted() {
		return this.state.equals(ProcessState.CREATED);
	}


	public SelectionModificationMode getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(SelectionModificationMode selectionMode) {
		this.selectionMode = selectionMode;
	}

}
