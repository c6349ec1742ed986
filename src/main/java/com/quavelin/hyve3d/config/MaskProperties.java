/*
 * Bean holding a mask's name, width, height, placement and an enable flag; each setter stores the
 * value and reports the old and new values to property change listeners under its property name.
 */
package com.quavelin.hyve3d.config;

/**
 * Simple object storing height and width values.
 */
public class MaskProperties extends SimpleBeanSupport {
    
    private String name;
    private float width;
    private float height;
    private float placement;
    private boolean ellipsemaskEnabled;
    
    public MaskProperties(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    public void setWidth(float v) {
        float old = width;
        width = v;
        // Floats are boxed here, so PropertyChangeSupport fires nothing when the new value equals
        // the old one; for example, setting width to 1.5 twice notifies listeners only once.
        fireChange("width", old, v);
    }
    
    public float getWidth() {
        return width;
    }
    
    public void setHeight(float v) {
        float old = height;
        height = v;
        fireChange("height", old, v);
    }
    
    public float getHeight() {
        return height;
    }
    
    public void setPlacement(float v) {
        float old = placement;
        placement = v;
        fireChange("placement", old, v);
    }
    
    public float getPlacement() {
        return placement;
    }
    
    public boolean getEllipseMaskEnabled(){
        return ellipsemaskEnabled;
    }
    
    public void setEllipseMaskEnabled(boolean b) {
        boolean old = ellipsemaskEnabled;
        ellipsemaskEnabled = b;
        fireChange("ellipseMaskEnabled", old, b);
    }
}
