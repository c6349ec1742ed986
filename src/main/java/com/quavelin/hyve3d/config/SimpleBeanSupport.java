/*
 * Base class that gives beans property change listeners and a fireChange helper for subclasses;
 * the PropertyChangeSupport is created on first use and names this object as the event source.
 */
package com.quavelin.hyve3d.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class SimpleBeanSupport {
    
    /**
     * Transient, so a deserialized bean comes back without listeners and rebuilds the support
     * lazily.
     */
    private transient PropertyChangeSupport changes;
    
    protected transient boolean verbose = false;
    
    protected void fireChange(String propertyName, Object oldValue, Object newValue) {
        // When verbose is set, each call prints the property and both values to standard output
        // before firing, even when no event results.
        if (verbose) {
            // log event
            System.out.println("--> fireChange called in " + this + "\n"
                + "    propertyName=" + propertyName + "\n"
                + "    oldValue=" + oldValue + "\n"
                + "    newValue=" + newValue);
        }
        propertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport().addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport().removePropertyChangeListener(listener);
    }
    
    private PropertyChangeSupport propertyChangeSupport() {
        // lazy load PropertyChangeSupport 
        if (changes == null) {
            changes = new PropertyChangeSupport(this);
        }
        return changes;
    }
}
