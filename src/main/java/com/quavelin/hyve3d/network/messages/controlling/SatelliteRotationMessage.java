/*
 * Sends a satellite's rotation quaternion together with its id; the only constructor types it as
 * SatelliteRotation. Both fields are public and stay null until their setters or direct assignment
 * fill them.
 */
package com.quavelin.hyve3d.network.messages.controlling;

import com.quavelin.hyve3d.controlling.ControllerValueType;
import com.jme3.math.Quaternion;
import com.jme3.network.serializing.Serializable;

@Serializable
public class SatelliteRotationMessage extends HisControllerMessage {

    public SatelliteRotationMessage() {
        super(ControllerValueType.SatelliteRotation);
    }

    public String satelliteId;
    public Quaternion rotation;

    public void setSatId(String satId) {
        this.satelliteId = satId;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }
}
