/*
 * Region that supplies a bounding box and a point-containment test for selection.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.jme3.math.Vector3f;
import com.jogamp.math.geom.AABBox;

public interface Volume {

    public AABBox getAABBox();

    public boolean contains(Vector3f p);
}
