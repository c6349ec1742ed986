/*
 * Declares showing a Session and reporting the UUID of the one shown.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.data.Session;

import java.util.UUID;

public interface SessionVisualizer{
    void visualize(Session s);
    UUID getIdOfCurrentShownSession();
}
