/*
 * Holds one process-wide quaternion per RotationIdentifier in static maps and notifies statically
 * registered listeners whenever one is set.
 */
package com.quavelin.hyve3d.hyve;

import com.jme3.math.Quaternion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Rotations {

    public static interface RotationsListener {
        void onRotationChanged(RotationIdentifier which, Quaternion rotation);
    }

    public static enum RotationIdentifier {
        iPad, // Correction angle applied to the orientation sent by the iPads
        iPadRaw, // The rotations sent by the iPads (unaltered)
        DrawingArea
        // Correction angle of the drawing plane in the hyve scene
    }
    
    private static Map<RotationIdentifier, Quaternion> values = new HashMap<Rotations.RotationIdentifier, Quaternion>();
    private static Set<RotationsListener> listener = new HashSet<Rotations.RotationsListener>();

    public static Quaternion get(RotationIdentifier which) {
        Quaternion value = values.get(which);
        // An identifier never set reads as Quaternion.IDENTITY, a constant shared by jME, so the
        // returned value is not this map's own.
        return value == null ? Quaternion.IDENTITY : value;
    }

    public static void addListener(RotationsListener rotationListener) {
        Rotations.listener.add(rotationListener);
    }

    public static void removeListener(RotationsListener rotationListener) {
        Rotations.listener.remove(rotationListener);
    }

    /**
     * Stores a clone and hands each listener a separate clone, so later changes to q, or changes
     * made by one listener, touch neither the stored value nor the other listeners' copies.
     */
    public static void setValue(RotationIdentifier which, Quaternion q) {
        values.put(which, q.clone());
        for (RotationsListener rotationListener : listener) {
            rotationListener.onRotationChanged(which, q.clone());
        }
    }

}
