package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.core.FrameRect;
import com.quavelin.hyve3d.data.valueobjects.Transformation;

/**
 * Fotografiert im Render-Context die gleiche Szene von mehreren Seiten aus
 * 
 */
public interface OrthoShooter {
	/**
	 * Image results are passed to cb as bytes together with a property name.
	 */
	public String shootAt(Transformation location, FrameRect frame, FinishCallback cb);
	
	public interface FinishCallback {
		public void onFinishedShooting(String propertyname, byte[] imageData);
	}
}
