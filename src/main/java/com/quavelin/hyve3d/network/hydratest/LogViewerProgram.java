/*
 * Runs the client on port 7777, printing received positions indefinitely.
 */
package com.quavelin.hyve3d.network.hydratest;

public class LogViewerProgram {

	public static void main(String[] args) throws Exception {
		HydraUDPClient c = new HydraUDPClient(7777);
		c.start();
	}
}
