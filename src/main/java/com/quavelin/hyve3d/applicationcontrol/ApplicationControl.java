package com.quavelin.hyve3d.applicationcontrol;

public class ApplicationControl {

	/**
	 * define a transport for the Satellite based ApplicationControl-Functions.
	 */
	public enum Transport {
		FAB8,
		Spidermonkey
	}
	
}
