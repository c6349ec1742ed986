package com.quavelin.hyve3d.hyve;

import com.jme3.math.Vector3f;

/**
 * Provides the drawing area direction and notifies added observers of changes.
 */
public interface DrawingAreaDirectionAdapter 
{
	//consistency: the curent direction of the drawing area should allways be avaliable when this interface is instantiated
	public Vector3f getDirection(); 
	
	public interface DirectionObserver
	{
		public void onDirectionChange(Vector3f newDirection);
		
		public void connect(DrawingAreaDirectionAdapter adapter);
		
		public void cancel();
	}

	public void addObserver(DirectionObserver obs);
	
	public void removeObserver(DirectionObserver obs);
	
	public void destroy();
}
