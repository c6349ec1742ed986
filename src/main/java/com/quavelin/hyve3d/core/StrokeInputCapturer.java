/*
 * Receives incoming 2D stroke transmission parts together with the drawing area they came from,
 * and creates 2D canvases.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;

public interface StrokeInputCapturer {

	void enqueueStroke2DTransmissionPartMessage(Stroke2DTransmissionPartMessage message2d, DrawingArea source2dArea);

	His2DCanvas create2dCanvas();

}
