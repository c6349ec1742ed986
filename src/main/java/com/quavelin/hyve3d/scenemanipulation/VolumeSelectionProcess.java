/*
 * Tracks one selection gesture through the created, selecting and finished states and grows a
 * BrailedVolume from a Brailer's pose while the gesture runs. startBrailing must come first: it
 * seeds the volume with the brailer's current pose, keeps a copy of that pose as the reference,
 * subscribes to the brailer and notifies every registered ProcessObserver. Later pose changes
 * reach onTransformationChanged and extend the volume only when they move or turn the brailer past
 * fixed thresholds from that reference. stopBrailing unsubscribes, marks the process finished and
 * notifies the observers, and a process can never be started again.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.utils.ThreePerpendicularAxes;
import com.quavelin.utils.math.MathUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Captures the process of brailing a {@link BrailedVolume}.
 */
public class VolumeSelectionProcess implements Brailer.BrailerObserver {

	/**
	 * Both callbacks run on the thread that calls startBrailing or stopBrailing, while the
	 * observer set is locked.
	 */
	public interface ProcessObserver {

			public void onStarted(VolumeSelectionProcess process);

			public void onFinished(VolumeSelectionProcess brailing);
	}

	 private SelectionModificationMode selectionMode = SelectionModificationMode.ADDSTROKE;

	private enum ProcessState {
		CREATED,
		SELECTING,
		FINISHED;
	}

	/**
	 * Every add, remove and notify loop locks this set's own monitor; being a set, an observer
	 * registered twice is held once.
	 */
	private Set<ProcessObserver> processObservers = new HashSet<>();

	private BrailedVolume volume;
	private Brailer selector;

	/**
	 * Thresholds are measured from the pose of the last accepted extension, not from the previous
	 * event, so slow drift still adds up to a significant change.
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
	private Logger logger = Logger.getLogger(VolumeSelectionProcess.class.getName());

	public VolumeSelectionProcess(Brailer selectingBrailer) {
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

			state = ProcessState.SELECTING;

			// A clone is stored so the reference is a separate snapshot from the brailer's own
			// transformation object.
			this.lastSignificantTransformation = selector.getTransformation().clone();
			// The starting pose is added directly, without the significance test that later poses
			// go through.
			volume.extendWithBrailer(selector);

			// Subscribed only after the reference is set, because onTransformationChanged reads
			// it.
			selector.addObserver(this);
			// notify the observers
			synchronized (processObservers) {
				for (ProcessObserver o : processObservers) {
					o.onStarted(this);
				}
			}

		} else if (state.equals(ProcessState.FINISHED)) {
			throw new RuntimeException("An already finished " + VolumeSelectionProcess.class.getSimpleName() + " cannot be started again!");
		} else {
			throw new RuntimeException("A " + VolumeSelectionProcess.class.getSimpleName() + " cannot be started more than once!");
		}

	}

	public void stopBrailing() {
		if (state.equals(ProcessState.SELECTING)) {
			// Unsubscribing first stops further pose events from extending the volume once it is
			// reported finished.
			selector.removeObserver(this);

			state = ProcessState.FINISHED;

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
			// The reference moves only when the volume accepts the pose; on false, later poses are
			// still compared with the older reference.
			if(volume.extendWithBrailer(brailer))
				this.lastSignificantTransformation = t.clone();
		}
	}


	/**
	 * True when the position moved more than significantDistance or any local axis turned more
	 * than significantAngle; a 0.05 m shift with no turn gives false, a 0.15 m shift returns true
	 * before rotation is checked.
	 */
	private boolean isSignificantChange(Brailer.BrailerTransformation t) {

		float posdiff = t.position.distance(lastSignificantTransformation.position);
		if (posdiff > significantDistance)
			return true;

		// check the angular difference
		ThreePerpendicularAxes lastAxes = MathUtils.getQuaternionAxes(lastSignificantTransformation.rotation);
		ThreePerpendicularAxes currentAxes = MathUtils.getQuaternionAxes(t.rotation);

		// Checking each axis catches rotation about any direction: a spin about X leaves X
		// unchanged but turns Y and Z by the spin angle.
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
