package com.quavelin.hyve3d.pointcloud;

public class PointCloudData {

	public float[] points;
	public float[] colors;
	
	
	public PointCloudData(int num) {
		// init size, but the x/y/z values may not all be set (so final size may be smaller)
		points = new float[num * 3];
		// init size, but the points may not all be set (so final size may be smaller)
		colors = new float[num * 4];
	}


	/**
	 * Next free slot in each array; going past num*3 points or num*4 colors throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int pointIndex = 0;
	private int colorIndex = 0;
	public void addPointCoordinate(float coordinate) {
		points[pointIndex++] = coordinate;
	}
	
	public void addColorCoordinate(float coordinate) {
		colors[colorIndex++] = coordinate;
	}
}
