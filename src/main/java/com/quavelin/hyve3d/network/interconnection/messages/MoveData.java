/*
 * Holds a position and a rotation for an ideation space move. Both are public mutable fields set
 * in place.
 */
package com.quavelin.hyve3d.network.interconnection.messages;

import com.quavelin.utils.math.MathUtils;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

/**
 * Position and rotation payload of an IdeationSpaceMessage.
 */
@Serializable
public class MoveData {

    public MoveData() {

    }

    @Override
    public String toString() {
        // The rotation is printed as an axis and an angle in degrees through MathUtils rather than
        // as raw quaternion components.
        return String.format("MoveData [position=%s, rotation=( %s )]", position, MathUtils.quaternionToAxisAngleInDegreesString(rotation));
    }

    /**
     * The defaults are the zero vector and jME's identity quaternion.
     */
    public Vector3f position = new Vector3f();
    public Quaternion rotation = new Quaternion();
}
