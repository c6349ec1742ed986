/*
 * Bean for a ring mask: a name, an inner radius and an enable flag, each change reported to
 * listeners as innerRadius or ringMaskEnabled.
 */
package com.quavelin.hyve3d.config;

public class RingMaskProperties extends SimpleBeanSupport {

    private String name;
    private float innerRadius;
    private boolean enabled;

    public RingMaskProperties(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setInnerRadius(float v) {
        float old = innerRadius;
        innerRadius = v;
        fireChange("innerRadius", old, v);
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public boolean getRingMaskEnabled() {
        return enabled;
    }

    public void setRingMaskEnabled(boolean b) {
        boolean old = enabled;
        enabled = b;
        // The boolean is boxed, so setting the flag to its current value sends no event.
        fireChange("ringMaskEnabled", old, b);
    }
}
