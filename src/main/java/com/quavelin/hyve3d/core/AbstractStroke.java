/*
 * Serves as the base for a stroke that holds its id, ink, creation time, stylus pressure samples
 * and a status. Pressures are appended through addPressures and read back either as normalized
 * values, as an average, or through a read-only view. Status changes made through setStatus notify
 * the registered StrokeStatusObserver instances only when the value actually differs, while
 * setStatusWithoutNotifying changes the status silently.
 */
package com.quavelin.hyve3d.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractStroke {

	public enum StrokeStatus {
		UNKNOWN, VISIBLE, INVISIBLE, ERASED,
	};

	/**
	 * Stays 0 until setCreationMilliseconds is called; nothing here reads a clock.
	 */
	private long creationMilliseconds = 0;
	
	public long getCreationMilliseconds() {
		return creationMilliseconds;
	}

	public void setCreationMilliseconds(long creationMilliseconds) {
		this.creationMilliseconds = creationMilliseconds;
	}

	/**
	 * Registering the same observer twice keeps one entry, so that observer is notified once per
	 * change.
	 */
	private Set<StrokeStatusObserver> statusObservers = new HashSet<>(1);

	private StrokeStatus status = StrokeStatus.UNKNOWN;

	protected StrokeId id;

	public StrokeInk ink;

	protected List<StylusPressure> pressures = new ArrayList<>();

	protected List<Float> getAllNormalizedPressures() {
		List<Float> p = new ArrayList<>();
		// The loop walks a copy of the list, so it works on a snapshot of the samples rather than
		// the live list.
		List<StylusPressure> pressurecopy = new ArrayList<>(pressures);
		for (StylusPressure sp : pressurecopy) {
			p.add(sp.getNormalizedValue());
		}
		return p;
	}

	public void addPressures(short[] pressures) {
		for (short s : pressures) {
			this.pressures.add(new StylusPressure(s));
		}
	}

	public void addPressures(List<StylusPressure> pressures) {
		this.pressures.addAll(pressures);
	}

	public List<StylusPressure> getPressures() {
		// The read-only view still reflects later addPressures calls.
		return Collections.unmodifiableList(pressures);
	}

	public float getAveragePressure() {
		float sum = 0;
		for (StylusPressure p : pressures) {
			sum += p.getNormalizedValue();
		}
		// With no samples the method returns -1 instead of dividing by zero; for example,
		// normalized values 0.2 and 0.6 give 0.4.
		return pressures.isEmpty() ? -1 : sum / pressures.size();
	}

	public StrokeInk getInk() {
		return ink;
	}

	public void setInk(StrokeInk ink) {
		this.ink = ink;
	}

	public void registerStatusObserver(StrokeStatusObserver o) {
		statusObservers.add(o);
	}

	public void unRegisterStatusObserver(StrokeStatusObserver o) {
		statusObservers.remove(o);
	}

	/**
	 * Sets the status without notifying any observers.
	 */
	public void setStatusWithoutNotifying(StrokeStatus status) {
		this.status = status;
	}

	public void setStatus(StrokeStatus status) {

		StrokeStatus oldstatus = this.status;

		this.status = status;

		// Assigning the current status again, for example VISIBLE to VISIBLE, returns before any
		// observer is called.
		if (oldstatus.equals(this.status))
			return;

		if (statusObservers.isEmpty())
			return;

		// UNKNOWN matches no case, so a change to UNKNOWN notifies nobody.
		switch (this.status) {
		case VISIBLE:
			for (StrokeStatusObserver so : statusObservers) {
				so.onVisibilityOfObservedStrokeChanged(this, true);
			}
			break;
		case INVISIBLE:
			for (StrokeStatusObserver so : statusObservers) {
				so.onVisibilityOfObservedStrokeChanged(this, false);
			}
			break;
		case ERASED:
			for (StrokeStatusObserver so : statusObservers) {
				so.onObservedStrokeErased(this);
			}
			break;
		}
	}

	public StrokeId getStrokeId() {
		return id;
	}

	public void setStrokeId(StrokeId id) {
		this.id = id;
	}

}
