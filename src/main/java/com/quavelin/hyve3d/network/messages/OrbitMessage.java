/*
 * Turns a two-finger PinchPointsMessage into rotate data: the signed angle between the initial and
 * current finger-to-finger vectors, the lengths of both vectors, and the phase. The setters are
 * private, so values come only from that constructor or from deserialization, and
 * hasDifferentValuesComparedTo compares the numeric fields of two such messages.
 */
package com.quavelin.hyve3d.network.messages;

import com.quavelin.utils.math.MathUtils;
import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;
import com.jme3.network.serializing.Serializable;

import java.util.Locale;

@Serializable
public class OrbitMessage extends AbstractHisMessage {

	public enum Phase {
		INTERACTION_BEGIN 		((byte)0),
		INTERACTION_ONGOING 	((byte)1),
		INTERACTION_END 		((byte)2),
		INTERACTION_RESTART		((byte)3)
		;

		private final byte code;
		Phase(byte c) {this.code = c;}
		public short getCode(){ return code; }
		/**
		 * An unknown code maps to INTERACTION_ONGOING, not to the first constant.
		 */
		public static Phase getFromByte(byte s){
			if (INTERACTION_ONGOING.code == s) {
				return INTERACTION_ONGOING;
			} else if (INTERACTION_BEGIN.code == s) {
				return INTERACTION_BEGIN;
			} else if (INTERACTION_END.code == s) {
				return INTERACTION_END;
			} else if (INTERACTION_RESTART.code == s) {
				return INTERACTION_RESTART;
			}
			return INTERACTION_ONGOING;
		}
	};
	
	private float angleRad;
	private Phase phase;
	private float initialDistance;
	private float currentDistance;

	public OrbitMessage() {
	}

	public OrbitMessage(PinchPointsMessage message){
		// Each vector runs from touch 1 to touch 2; for example touches (0,0),(1,0) at the start
		// and (0,0),(0,1) now give (1,0) and (0,1), both of length 1, and an angle of a quarter
		// turn whose sign MathUtils decides.
		Vector2f init = message.initiatingTouch2Position.subtract(message.initiatingTouch1Position);
		Vector2f current = message.currentTouch2Position.subtract(message.currentTouch1Position);
		float angleRad = MathUtils.signedAngleBetween2Vectors(init, current);
		this.setAngleRad(angleRad);
		this.setDistances(init.length(), current.length());
		// The phase passes between the two enums by numeric code, so matching constants in
		// OrbitMessage.Phase and PinchPointsMessage.Phase must keep equal codes.
		this.setPhase(Phase.getFromByte(message.getPhase().getCode()));
	}
	
	@Override
	public String toString() {
		// angle is shown in degrees
		return OrbitMessage.class.toString() + " " + String.format(Locale.ENGLISH, "angle: %.2f, initialdistance: %.3f, currentdistance: %.3f, %s", angleRad * FastMath.RAD_TO_DEG, initialDistance, currentDistance, phase.toString());
	}
	
	public Phase getPhase(){
		return this.phase;
	}
	private void setPhase(Phase phase){
		this.phase = phase;
	}
	
	public float getAngleRad(){
		return angleRad;
	}
	private void setAngleRad(float angleRad){
		this.angleRad = angleRad;
	}
		
	private void setDistances(float initial, float current){
		initialDistance = initial;
		currentDistance = current;
	}

	/**
	 * Returns true for null or when the angle or either distance differs under exact float
	 * comparison; phase is not compared, so two messages that differ only in phase count as equal.
	 */
	public boolean hasDifferentValuesComparedTo(OrbitMessage latestMessage) {
		if (null==latestMessage){
			return true;
		}
		if (this.angleRad != latestMessage.angleRad){
			return true;
		}
		if (this.currentDistance != latestMessage.currentDistance){
			return true;
		}
		if (this.initialDistance != latestMessage.initialDistance){
			return true;
		}
		return false;
	}


	
}
