/*
 * Sends information about one satellite as free key and value strings, typed SatelliteInformation
 * by its only constructor.
 */
package com.quavelin.hyve3d.network.messages.controlling;

import com.quavelin.hyve3d.controlling.ControllerValueType;
import com.jme3.network.serializing.Serializable;

import java.util.HashMap;
import java.util.Map;

@Serializable
public class SatelliteObserverMessage extends HisControllerMessage {

    public SatelliteObserverMessage() {
        super(ControllerValueType.SatelliteInformation);
    }

    public Map<String, String> namedStrings;

    {
        // The instance initializer creates the map before the constructor body runs, so
        // setNamedString works on every new message; a repeated key replaces the earlier value.
        namedStrings = new HashMap<String, String>();
    }

    public String satelliteId;

    public void setNamedString(String key, String value) {
        namedStrings.put(key, value);
    }

    public void setSatId(String satId) {
        this.satelliteId = satId;
    }
}
