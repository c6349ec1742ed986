/*
 * Bean pairing a name with an angle in degrees; changes are reported as the property named angle.
 */
package com.quavelin.hyve3d.config;

public class NamedAngle extends SimpleBeanSupport {

    private float degrees;
    private String name;

    public NamedAngle(String name, float angleDeg) {
        this.name = name;
        // Going through the setter fires an event at construction, before any listener can be
        // attached.
        setAngleInDegrees(angleDeg);
    }

    public String getName() {
        return name;
    }

    public void setAngleInDegrees(float heading) {
        float old = degrees;
        degrees = heading;
        fireChange("angle", old, degrees);
    }

    public float getAngleInDegrees() {
        return degrees;
    }
}
