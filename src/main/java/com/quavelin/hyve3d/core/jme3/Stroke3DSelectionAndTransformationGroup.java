package com.quavelin.hyve3d.core.jme3;

import com.quavelin.hyve3d.core.Stroke3D;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents a group of {@link com.quavelin.hyve3d.core.Stroke3D} that can be (de)selected and/or transformed all at the same time.
 */
public class Stroke3DSelectionAndTransformationGroup {

	//=========
	// fields
	//=========

	private Set<StrokeGroupObserver> observers = new HashSet<StrokeGroupObserver>(1);

	/**
	 * Stores the strokes in this group.
	 */
	private Set<Stroke3D> strokesInGroup = new HashSet<Stroke3D>();

	/**
	 * Stores whether for a stroke the initial position and rotation was set already.
	 */
	private Map<Stroke3D, Boolean> initialsSet = new HashMap<Stroke3D, Boolean>();

	/**
	 * Stores how the initial position of a stroke was.
	 */
	private Map<Stroke3D, Vector3f> initialStrokePositions = new HashMap<Stroke3D, Vector3f>();

	/**
	 * Stores how the initial rotation of a stroke was.
	 */
	private Map<Stroke3D, Quaternion> initialStrokeRotations = new HashMap<Stroke3D, Quaternion>();

	/**
	 * Stores the pivot position of the group.
	 */
	private Vector3f pivotPosition = Vector3f.ZERO;
	/**
	 * Stores the rotation of the group
	 */
	private Quaternion rotation = Quaternion.DIRECTION_Z;

	//=========================
	// methods to add/remove
	//=========================

	public void add(Stroke3D s){
		// Selects the stroke and notifies observers even if it was already in the set.
		strokesInGroup.add(s);
		s.setSelected(true);

		for(StrokeGroupObserver o : observers){
			o.onStrokeAddedToGroup(this, s);
		}
	}

	public void remove(Stroke3D s){
		// Deselects the stroke and notifies observers even if it was not in the group.
		strokesInGroup.remove(s);
		s.setSelected(false);

		for(StrokeGroupObserver o : observers){
			o.onStrokeRemovedFromGroup(this, s);
		}
	}

	public void clear(){
		// Dropping the snapshots means an ongoing transformation no longer moves any stroke.
		for(Stroke3D s : strokesInGroup){
			s.setSelected(false);
		}
		strokesInGroup.clear();
		initialsSet.clear();
		initialStrokePositions.clear();
		initialStrokeRotations.clear();

		for(StrokeGroupObserver o : observers){
			o.onStrokeGroupWasCleared(this);
		}
	}

	public void addAll(Set<Stroke3D> strokes){
		strokesInGroup.addAll(strokes);

		// Observers are notified once per stroke in the argument, including strokes already in the
		// group.
		for(Stroke3D s : strokes){
			s.setSelected(true);

			for(StrokeGroupObserver o : observers){
				o.onStrokeAddedToGroup(this, s);
			}
		}
	}

	/**
	 * Sets the position of all strokes relative to how they were at the beginning of a transformation. E.g.
	 * the initial position is needed.
	 * @param p The new position, as applied difference.
	 */
	public void setPositionRelativeToBeginTransformationPosition(Vector3f p){

		// p is an offset from the snapshot, not from the current position. For example, start
		// (1,0,0) with p (0,2,0) gives (1,2,0), and repeated calls do not accumulate. Strokes
		// without a snapshot, such as those added after beginTransformation, are skipped.
		for(Stroke3D s : strokesInGroup){
			Vector3f initialStrokePos = this.initialStrokePositions.get(s);
			if(initialStrokePos != null) {
				Vector3f newPos = initialStrokePos.add(p);
				s.setPosition(newPos);
			}
		}
	}

	public void setRotationRelativeToBeginTransformationRotation(Quaternion diff){

			for(Stroke3D s : strokesInGroup){
				Quaternion initialStrokeRot = this.initialStrokeRotations.get(s);

                if(initialStrokeRot != null) {
					// diff goes on the right of the snapshot. The order matters because quaternion
					// multiplication does not commute.
					Quaternion newRot = initialStrokeRot.mult(diff);
					s.setRotation(newRot);
				}
			}
	}

	/**
	 * Sets the position of the pivot point that is the origin of all transformations to
	 * the given one.
	 *
	 * @param pos The new pose of the pivot, given in the scene coordinates.
	 */
	public void setPivotPosition(Vector3f pos){

		// An unchanged pivot triggers no updates. pos is stored as given, not copied.
		if(!pivotPosition.equals(pos)) {
			System.out.println(String.format("setPivotPosition old=%s new=%s", pivotPosition, pos));
			this.pivotPosition = pos;

			for(Stroke3D s : strokesInGroup){
				s.setPivotInSceneSpace(pos);
			}

			for(StrokeGroupObserver o : observers){
				o.onPivotChangedForGroup(this, pos);
			}
		}
	}

	public void beginTransformation(){

		for(Stroke3D s : strokesInGroup){
			initialsSet.put(s, true);

			// Clones keep the stored start values independent of later setPosition and setRotation
			// calls.
			initialStrokePositions.put(s, s.getPosition().clone());
			initialStrokeRotations.put(s, s.getRotation().clone());
		}
	}

	public void endTransformation(){

		// initialsSet is left as is; only clear() empties it.
		initialStrokePositions.clear();
		initialStrokeRotations.clear();
	}


	public static interface StrokeGroupObserver {
		public void onStrokeAddedToGroup(Stroke3DSelectionAndTransformationGroup group, Stroke3D stroke);
		public void onStrokeRemovedFromGroup(Stroke3DSelectionAndTransformationGroup group, Stroke3D stroke);
		public void onStrokeGroupWasCleared(Stroke3DSelectionAndTransformationGroup group);
		public void onPivotChangedForGroup(Stroke3DSelectionAndTransformationGroup group, Vector3f pivot);
	}
}
