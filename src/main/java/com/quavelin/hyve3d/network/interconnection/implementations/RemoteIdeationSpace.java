/*
 * Holds the last known id, name, position and rotation of an ideation space on a remote peer and
 * reports changes to IdeationSpacePropertyListeners such as RemoteDrawingArea. The setters and
 * getters clone position and rotation, so callers never share the stored vector or quaternion
 * through them. The setters skip values equal to the current ones, so applying the same memento
 * again causes no notification. adaptTo applies only position and rotation; the name and id stay
 * as they are.
 */
package com.quavelin.hyve3d.network.interconnection.implementations;

import com.quavelin.hyve3d.network.interconnection.HisDrawingArea;
import com.quavelin.hyve3d.network.interconnection.IdeationSpace;
import com.quavelin.hyve3d.network.interconnection.IdeationSpaceMemento;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RemoteIdeationSpace implements IdeationSpace {

    private UUID ideationSpaceId;

    private String ideationSpaceName;

    /**
     * The only constructor assigns both fields, so these initial values are replaced at
     * construction.
     */
    private Vector3f position = Vector3f.NAN;

    private Quaternion rotation = Quaternion.ZERO;

    private Set<IdeationSpacePropertyListener> propertyListeners = new HashSet<>();

    /**
     * Handed out and replaced as the live set, not a copy, so callers share and may change it.
     */
    private Set<HisDrawingArea> localDrawingAreas = new HashSet<>();

    @Override
    public String toString() {
        return String
                .format("RemoteIdeationSpace [ideationSpaceId=%s, ideationSpaceName=%s, hashCode()=%s]",
                        ideationSpaceId, ideationSpaceName, hashCode());
    }

    public RemoteIdeationSpace(UUID ideationSpaceId, String ideationSpaceName,
            Vector3f position, Quaternion rotation) {
        this.ideationSpaceId = ideationSpaceId;
        this.ideationSpaceName = ideationSpaceName;
        this.position = position;
        this.rotation = rotation;
    }

    @Override
    public UUID getId() {
        return ideationSpaceId;
    }

    @Override
    public String getName() {
        return ideationSpaceName;
    }

    @Override
    public void setName(String name) {
        // Listeners are iterated directly here, unlike in RemoteDrawingArea, so the listener set
        // must not be changed from inside a callback.
        if (!ideationSpaceName.equals(name)) {
            ideationSpaceName = name;
            for (IdeationSpacePropertyListener l : propertyListeners) {
                l.onNameHasChanged(this);
            }
        }
    }

    @Override
    public Vector3f getPosition() {
        return position.clone();
    }

    @Override
    public Quaternion getRotation() {
        return rotation.clone();
    }

    @Override
    public void setPosition(Vector3f position) {
        // Example: two calls with the same position notify only on the first call.
        if (this.position.equals(position)) {
            return;
        }
        this.position = position.clone();
        for (IdeationSpacePropertyListener l : propertyListeners) {
            l.onTransformationHasChanged(this);
        }
    }

    @Override
    public void setRotation(Quaternion rotation) {
        if (this.rotation.equals(rotation)) {
            return;
        }
        this.rotation = rotation.clone();
        for (IdeationSpacePropertyListener l : propertyListeners) {
            l.onTransformationHasChanged(this);
        }
    }

    @Override
    public void adaptTo(IdeationSpaceMemento m) {

        // Position is applied before rotation, and each change notifies on its own; a memento that
        // both moves and turns fires two calls, and the first one sees the new position with the
        // old rotation.
        setPosition(m.position);
        setRotation(m.rotation);

    }

    @Override
    public void registerPropertyListener(IdeationSpacePropertyListener l) {
        // A set, so a listener registered twice is notified once and removed by a single
        // unregister call.
        propertyListeners.add(l);

    }

    @Override
    public void unRegisterPropertyListener(IdeationSpacePropertyListener l) {
        propertyListeners.remove(l);
    }

    @Override
    public IdeationSpaceMemento getMemento() {
        IdeationSpaceMemento m = new IdeationSpaceMemento();
        m.id = getId();
        m.name = getName();
        // The getters clone, so the memento holds its own copies of position and rotation.
        m.position = getPosition();
        m.rotation = getRotation();
        return m;
    }

    @Override
    public Set<HisDrawingArea> getLocalDrawingAreas() {
        return localDrawingAreas;
    }

    public void setLocalDrawingAreas(Set<HisDrawingArea> das) {
        this.localDrawingAreas = das;
    }
}
