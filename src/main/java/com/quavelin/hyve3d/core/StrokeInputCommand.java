/*
 * Bundles one 2D stroke transmission part with its drawing area and 2D canvas, so that
 * StrokeInputBuffer can queue it as one item.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.network.messages.Stroke2DTransmissionPartMessage;

public class StrokeInputCommand {

	
	
	public DrawingArea drawingArea;
	public His2DCanvas canvas2d;
	public Stroke2DTransmissionPartMessage message;

	public StrokeInputCommand(DrawingArea drawingArea, His2DCanvas canvas2d, Stroke2DTransmissionPartMessage message) {
		this.drawingArea = drawingArea;
		this.canvas2d = canvas2d;
		this.message = message;
	}
}
