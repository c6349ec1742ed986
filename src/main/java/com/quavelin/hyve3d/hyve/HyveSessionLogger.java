package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.data.Session;

/**
 * HyveApplication.isSessionLogEnabled reports isEnabled of the connected logger.
 */
public interface HyveSessionLogger {
	/**
	 * Stops Logging
	 */
	public void quit();
	public void startLogging(Session session);
	public void stopLogging(Session session);
	
	/**
	 * Returns <b>true</b> if Logger has started recording<br>
	 * {@code HyveSessionLogger}s has to guarantee that.
	 * @return
	 */
	public boolean isEnabled();
}
