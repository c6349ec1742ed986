/*
 * Mirrors a drawing area that lives on a remote peer. Its state arrives as a
 * DrawingAreaStateMemento through the constructor or adaptTo, and each change is reported to the
 * registered HisDrawingAreaListeners. Once setOwningIdeationSpace has been called, the area also
 * listens to that IdeationSpace and copies the space's rotation and position into the camera-rig
 * part of its own transformation. Listeners hear about those space-driven changes only while
 * keep-alignment is switched on. Every notification loop runs over a copy of the listener set, so
 * a callback may register further listeners without breaking the iteration.
 */
package com.quavelin.hyve3d.network.interconnection.implementations;

import com.quavelin.hyve3d.core.DrawingAreaStateMemento;
import com.quavelin.hyve3d.core.DrawingAreaTransformation;
import com.quavelin.hyve3d.core.HisDrawingAreaListener;
import com.quavelin.hyve3d.network.interconnection.HisDrawingArea;
import com.quavelin.hyve3d.network.interconnection.IdeationSpace;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RemoteDrawingArea implements HisDrawingArea, IdeationSpace.IdeationSpacePropertyListener {

    private UUID id;

    private UUID ideationSpaceId;

    private String label;

    private ColorRGBA frameColor;

    private DrawingAreaTransformation transformation;

    /**
     * A set, so registering the same listener twice keeps one entry and it is notified once per
     * change.
     */
    private Set<HisDrawingAreaListener> listeners = new HashSet<>();

    /**
     * Stored when the owning space is set; the property callbacks below use the space passed to
     * them, not this field.
     */
    private IdeationSpace owner;

    /**
     * Starts true; hide and show set it and hand the new value to listeners, and nothing else here
     * reads it.
     */
    private boolean shouldBeVisible = true;

    /**
     * Off by default, so changes to the owning space update the transformation silently until
     * setKeepAlignmentDuringCameraRotation(true) is called.
     */
    private boolean notifyAboutTransformationChange = false;

    /**
     * Takes the memento's transformation object by reference, so that same object becomes this
     * area's transformation and is later changed in place by applyTransformation.
     */
    public RemoteDrawingArea(DrawingAreaStateMemento dam) {
        id = dam.id;
        label = dam.label;
        transformation = dam.transformation;
        ideationSpaceId = dam.ideationSpaceId;
        frameColor = dam.frameColor;
    }

    @Override
    public DrawingAreaTransformation getTransformation() {
        return transformation;
    }

    @Override
    public void applyTransformation(DrawingAreaTransformation datrf) {
        // Values are copied into the existing object rather than replacing it, so anyone holding
        // the object from getTransformation sees the new state.
        transformation.setFrom(datrf);

        // Iterating a snapshot lets a listener register others during its callback without a
        // ConcurrentModificationException on the live set.
        Set<HisDrawingAreaListener> listenerCopy = new HashSet<>(listeners);
        for (HisDrawingAreaListener l : listenerCopy) {
            l.onTransformationHasChanged(this);
        }
    }

    @Override
    public UUID getID() {
        return id;
    }

    @Override
    public DrawingAreaStateMemento getMemento() {
        DrawingAreaStateMemento dam = new DrawingAreaStateMemento();
        dam.id = id;
        dam.label = label;
        dam.frameColor = getFrameColor();
        // A copy, so a memento handed out is not changed by later transformations of this area.
        dam.transformation = transformation.getCopy();
        dam.ideationSpaceId = ideationSpaceId;
        return dam;
    }

    @Override
    public String getLabelText() {
        return label;
    }

    @Override
    public void registerListener(HisDrawingAreaListener listener) {
        listeners.add(listener);

    }

    @Override
    public void adaptTo(DrawingAreaStateMemento dam) {
        // Applies the transformation first, then the color, then the label, and each step notifies
        // listeners on its own; the id and the ideation space id are never changed by a memento.
        applyTransformation(dam.transformation);
        setFrameColor(dam.frameColor);
        setLabel(dam.label);

    }

    public void setFrameColor(ColorRGBA frameColor) {
        // A null color keeps the current one and notifies no one, so adaptTo with a memento that
        // has no color leaves the old color in place.
        if (frameColor == null) {
            return;
        }
        // Listeners are told only about a real change; equals is called on the new color, so a
        // null current color counts as different.
        if (!frameColor.equals(this.frameColor)) {
            this.frameColor = frameColor;
            Set<HisDrawingAreaListener> listenerCopy = new HashSet<>(listeners);
            for (HisDrawingAreaListener l : listenerCopy) {
                l.onFrameColorHasChanged(this);
            }
        }
    }

    /**
     * Unlike setFrameColor there is no null or equality check, so every call, including each
     * adaptTo, notifies all listeners.
     */
    private void setLabel(String label) {
        this.label = label;
        Set<HisDrawingAreaListener> listenerCopy = new HashSet<>(listeners);
        for (HisDrawingAreaListener l : listenerCopy) {
            l.onLabelHasChanged(this);
        }
    }

    @Override
    public UUID getIdeationSpaceId() {
        return ideationSpaceId;
    }

    @Override
    public void setOwningIdeationSpace(IdeationSpace owner) {
        this.owner = owner;
        // From here on, every position or rotation change of the space reaches
        // onTransformationHasChanged below.
        this.owner.registerPropertyListener(this);

    }

    @Override
    public void onTransformationHasChanged(IdeationSpace his) {
        // Only the camera-rig rotation and position are overwritten; the rest of the
        // transformation keeps its values.
        transformation.setCamRigRotation(his.getRotation());
        transformation.setCameraRigWorldPosition(his.getPosition());
        if (notifyAboutTransformationChange) {
            Set<HisDrawingAreaListener> listenerCopy = new HashSet<>(listeners);
            for (HisDrawingAreaListener l : listenerCopy) {
                l.onTransformationHasChanged(this);
            }
        }
    }

    /**
     * The space's name has no bearing on the drawing area, so nothing happens.
     */
    @Override
    public void onNameHasChanged(IdeationSpace his) {
    }

    @Override
    public void hide() {
        shouldBeVisible = false;
        Set<HisDrawingAreaListener> listenerCopy = new HashSet<>(listeners);
        for (HisDrawingAreaListener l : listenerCopy) {
            l.onVisibilityChanged(this, shouldBeVisible);
        }
    }

    @Override
    public void show() {
        shouldBeVisible = true;
        Set<HisDrawingAreaListener> listenerCopy = new HashSet<>(listeners);
        for (HisDrawingAreaListener l : listenerCopy) {
            l.onVisibilityChanged(this, shouldBeVisible);
        }
    }

    @Override
    public void setKeepAlignmentDuringCameraRotation(boolean b) {
        this.notifyAboutTransformationChange = b;
        // Turning alignment on notifies listeners at once so they can pick up the current
        // transformation; turning it off notifies no one.
        if (notifyAboutTransformationChange) {
            Set<HisDrawingAreaListener> listenerCopy = new HashSet<>(listeners);
            for (HisDrawingAreaListener l : listenerCopy) {
                l.onTransformationHasChanged(this);
            }
        }
    }

    @Override
    public ColorRGBA getFrameColor() {
        return frameColor;
    }

    @Override
    public Vector3f getPosition() {
        return transformation.getTranslation();
    }
}
