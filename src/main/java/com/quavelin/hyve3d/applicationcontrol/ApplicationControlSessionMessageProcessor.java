package com.quavelin.hyve3d.applicationcontrol;

import com.quavelin.hyve3d.network.messages.AbstractHisMessage;

/**
 * base interface for message processing 
 * (used as callback interface for classes which
 * want to handle messages which where received remotely)
 * 
 * <br>
 * used in {@link ApplicationControlSession}
 * 
 */
public interface ApplicationControlSessionMessageProcessor {

	/**
	 * Called once per received message, together with the session it arrived on.
	 */
	void processMessage(final ApplicationControlSession session, final AbstractHisMessage message) ;
	
}
