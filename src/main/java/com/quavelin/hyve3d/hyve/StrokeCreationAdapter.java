/*
 * Declares stroke building per satellite id through create, feed (a StrokePoint or plain x and y)
 * and finish. Session, ink and cursor position and visibility are set separately.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.valueobjects.Ink;
import com.quavelin.hyve3d.data.valueobjects.StrokePoint;
import com.jme3.math.Vector2f;

import java.util.UUID;

public interface StrokeCreationAdapter {

    public abstract void create(UUID satelliteId);
    public abstract void feed(UUID satelliteId, StrokePoint point);
    public abstract void feed(UUID satelliteId, float x, float y);
    public abstract void finish(UUID satelliteId);
    public abstract void setSession(Session s);
    public abstract void setInk(Ink ink);
    public abstract Ink getInk();
    
    public abstract void setCursorTo(Vector2f pos, boolean visible);

}
