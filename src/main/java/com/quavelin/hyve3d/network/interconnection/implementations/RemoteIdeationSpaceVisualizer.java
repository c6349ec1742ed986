/*
 * Callback contract for displaying remote ideation spaces: one method each for a space joining,
 * moving or leaving, each receiving the affected space.
 */
package com.quavelin.hyve3d.network.interconnection.implementations;

import com.quavelin.hyve3d.network.interconnection.IdeationSpace;

public interface RemoteIdeationSpaceVisualizer {

    public void onRemoteSpaceMoved(IdeationSpace ideationSpace);

    public void onRemoteSpaceLeft(IdeationSpace ideationSpace);

    public void onRemoteSpaceJoined(IdeationSpace ideationSpace);

}
