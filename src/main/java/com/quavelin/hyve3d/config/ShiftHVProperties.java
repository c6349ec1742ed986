/*
 * Deprecated bean holding a name and two float shifts, shiftH and shiftV, each reported under its
 * own property name when set; an unchanged value fires no event.
 */
package com.quavelin.hyve3d.config;

/**
 * Simple object storing two float values.
 */
@Deprecated
public class ShiftHVProperties extends SimpleBeanSupport {
    
    private String name;
    private float shiftH;
    private float shiftV;

    public ShiftHVProperties(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setShiftH(float v) {
        float old = shiftH;
        shiftH = v;
        fireChange("shiftH", old, v);
    }
    
    public float getShiftH() {
        return shiftH;
    }

    public void setShiftV(float v) {
        float old = shiftV;
        shiftV = v;
        fireChange("shiftV", old, v);
    }
    
    public float getShiftV() {
        return shiftV;
    }
}
