/*
 * Ties intersection visualization to one drawing area. The begin and end callbacks only log the
 * area's name and id, and the check method hands the work to the area's
 * simulateIntersectionVisualization.
 */
package com.quavelin.hyve3d.scenemanipulation;

import com.quavelin.hyve3d.data.domainobjects.DrawingArea;

import java.util.logging.Logger;

public class SceneElementIntersectionVisualizer {

	/**
	 * Named by the simple class name, so its messages appear under a logger without the package
	 * prefix.
	 */
	private final Logger logger = Logger.getLogger(SceneElementIntersectionVisualizer.class.getSimpleName());

	private final DrawingArea drawingArea;

	public SceneElementIntersectionVisualizer(DrawingArea drawingArea) {
		this.drawingArea = drawingArea;
		logger.info("SceneElementIntersectionVisualizer created for DrawingArea: " + drawingArea.getName() + " / " + drawingArea.getId());
	}

	public void drawingAreaTransformationHasBegun() {
		logger.info("drawingAreaTransformationHasBegun for DrawingArea: " + drawingArea.getName() + " / " + drawingArea.getId());
	}

	public void drawingAreaTransformationHasEnded() {
		logger.info("drawingAreaTransformationHasEnded for DrawingArea: " + drawingArea.getName() + " / " + drawingArea.getId());
	}

	public void checkForSketchOrGeometryIntersectionsAndVisualizeThem() {
		drawingArea.simulateIntersectionVisualization();
	}
}
