/*
 * Session synchronization message for one stroke event of the kind named by Action. It has fields
 * for a stroke memento, a point with a stroke id, a visibility flag and a vector. toString prints
 * the memento for CREATION, the point and stroke id for POINTADDING, and all of them for the other
 * actions.
 */
package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.network.interconnection.StrokeMemento;
import com.quavelin.utils.network.NetworkUtil;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

import java.util.UUID;

@Serializable
public class StrokeMessage extends SessionSynchMessage {
	public enum Action {
		CREATION,
		POINTADDING,
		VISIBILITYCHANGE,
		ERASE,
		STROKE_ANCHOR_MOVED;
	}

	private Action action;
	/**
	 * The defaults avoid nulls: point is the shared Stroke3DPoint.ZERO, strokeId is
	 * NetworkUtil.NULL_UUID, and vector starts at zero.
	 */
	public Stroke3DPoint point = Stroke3DPoint.ZERO;
	private StrokeMemento strokememento;
	public UUID strokeId = NetworkUtil.NULL_UUID;

	public boolean visibility;
	public Vector3f vector = new Vector3f();

	public StrokeMessage() {
		super();
	}


	public StrokeMessage(UUID sessionId, Action action) {
		super(sessionId);
		this.action = action;
	}

	@Override
	public String toString() {
		String s;

		// action must be non-null here. A message built with the no-argument constructor and never
		// filled has a null action, and switching on it throws NullPointerException.
		switch (action) {

		case CREATION:
			s = "StrokeMessage [action=" + action + ", strokememento=" + strokememento + "]";
			break;
		case POINTADDING:
			s = "StrokeMessage [action=" + action + ", point=" + point + ", strokeId=" + strokeId + "]";
			break;
		default:
			s = "StrokeMessage [action=" + action + ", strokememento=" + strokememento + ", point=" + point + ", v=" + vector + ", strokeId=" + strokeId + "]";
			break;
		}
		return s;
	}

	public void setStrokeMemento(StrokeMemento memento) {
		this.strokememento = memento;
	}

	public Action getAction() {
		return action;
	}

	public StrokeMemento getStrokeMemento() {
		return strokememento;
	}
}
