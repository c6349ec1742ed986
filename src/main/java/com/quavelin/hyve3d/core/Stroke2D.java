/*
 * Holds a 2D stroke as an ordered list of points and mirrors the status of another stroke it
 * observes. Erase and visibility events from that stroke set this stroke's own status.
 */
package com.quavelin.hyve3d.core;

import com.jme3.math.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class Stroke2D extends AbstractStroke implements StrokeStatusObserver {

	private List<Vector2f> points = new ArrayList<Vector2f>();
	private AbstractStroke observedStroke = null;


	public void addPoints(List<Vector2f> points) {
		this.points.addAll(points);
	}
	
	public void addPoints(Vector2f[] points) {
		for (Vector2f p: points) {
			this.points.add(p);
		}
	}
	
	public List<Vector2f> getPoints() {
		return points;
	}

	public Vector2f[] getPointsArray(){
		return points.toArray(new Vector2f[points.size()]);
	}

	@Override
	public void onObservedStrokeErased(AbstractStroke observedStroke) {
		this.setStatus(StrokeStatus.ERASED);
	}

	@Override
	public void onVisibilityOfObservedStrokeChanged(AbstractStroke observedStroke, boolean isVisible) {
		if(isVisible) this.setStatus(StrokeStatus.VISIBLE);
		else this.setStatus(StrokeStatus.INVISIBLE);
	}

	public void cancelStatusObservation() {
		if(observedStroke!=null){
			observedStroke.unRegisterStatusObserver(this);
		}
	}

	/**
	 * Only the last stroke passed is kept, so cancelStatusObservation unregisters from that one
	 * alone.
	 */
	public void observeStatusOf(AbstractStroke observedStroke3D) {
		observedStroke3D.registerStatusObserver(this);
		observedStroke = observedStroke3D;
	}

	/**
	 * The ink is cloned, but the point and pressure lists are used as given; the copy gets a fresh
	 * random id and no observed stroke.
	 */
	public static Stroke2D createSimilarButDifferentPoints(Stroke2D original, List<Vector2f> differentpoints, List<StylusPressure> differentpressures) {
		Stroke2D s;
		s = new Stroke2D();
		s.ink = original.ink.clone();
		s.points = differentpoints;
		s.pressures=differentpressures;

		s.id = StrokeId.random();
		return s;
	}

}
