/*
 * Contract for objects that can be selected: they report an id, an axis-aligned bounding box,
 * scene-space points and a transformation, accept a selected flag, and notify registered observers
 * when their bounds change. The enum chooses whether a butterfly-net volume selects an object by
 * intersecting its bounding box or by containing any of its points.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.HyveData;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import com.jogamp.math.geom.AABBox;

import java.util.List;
import java.util.UUID;

/**
 * Any object that should be selectable must implement this interface.
 */
public interface Selectable {

	public static enum ButterFlyNetCriteria {
		ButterFlyVolumeIntersectsBoundingBoxOfSelectable, AnyPointOfSelectableContainedInButterFlyVolume
	}

	public interface SelectableBoundsObserver {
		void onBoundsHaveChanged(Selectable selectable);
	}

	UUID getId();

	AABBox getAABBox();

	void setSelected(boolean selected);

	Boolean isCurrentlySelectable();

	List<Vector3f> getPointsInSceneCoordinates(); // todo perhaps better: IntersectionPoints

	void addSelectableBoundsObserver(SelectableBoundsObserver selectableBoundsObserver);

	void removeSelectableBoundsObserver(SelectableBoundsObserver selectableBoundsObserver);

	Transform getTransformation();

	void setTransformation(Transform transform);

	HyveData getData();

	ButterFlyNetCriteria getButterFlyNetSelectionCriteria();

}
