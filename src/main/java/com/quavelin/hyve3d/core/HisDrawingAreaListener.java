/*
 * Callbacks for changes to a HisDrawingArea's transformation, label, visibility, style and frame
 * colour, each receiving the changed drawing area.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.network.interconnection.HisDrawingArea;

public interface HisDrawingAreaListener {

    void onTransformationHasChanged(HisDrawingArea drawingArea);

    void onLabelHasChanged(HisDrawingArea drawingArea);

    void onVisibilityChanged(HisDrawingArea drawingArea, boolean newIsVisible);

    void onStyleHasChanged(HisDrawingArea drawingArea, DrawingArea.DrawingAreaStyle style);

    void onFrameColorHasChanged(HisDrawingArea drawingArea);
}
