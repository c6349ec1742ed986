/*
 * Bean pairing a name with a float; each setValue reports the old and new values as the property
 * named value, and no event fires when they are equal.
 */
package com.quavelin.hyve3d.config;

public class NamedFloat extends SimpleBeanSupport {

    private float value;
    private String name;

    public NamedFloat(String name, float v) {
        this.name = name;
        setValue(v);
    }

    public String getName() {
        return name;
    }

    public void setValue(float newvalue) {
        float old = value;
        value = newvalue;
        fireChange("value", old, value);
    }

    public float getValue() {
        return value;
    }
}
