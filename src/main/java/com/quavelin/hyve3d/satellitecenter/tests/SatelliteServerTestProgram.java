/*
 * Starts a satellite server on a worker thread and blocks main until that thread finishes. start
 * launches ServerTestRunnable and joins it. The runnable builds a SatelliteServer over a new
 * NetworkServiceManager, starts it serving, then sleeps in one-second steps while running is true.
 */
package com.quavelin.hyve3d.satellitecenter.tests;

import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.spacemouse.SpaceMouseClientTestProgram;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SatelliteServerTestProgram {

	Thread t1;

	public static void main(String[] args) {
		SatelliteServerTestProgram app = new SatelliteServerTestProgram();
		app.start();
	}

	public void start() {
		t1 = new Thread(new ServerTestRunnable());
		t1.start();

		// be patient and wait for the runnables to end
		try {
			t1.join();
		} catch (InterruptedException ex) {
			Logger.getLogger(SatelliteServerTestProgram.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	class ServerTestRunnable implements Runnable {

		boolean running = false;
		int sleepMilliseconds = 1000;

		@Override
		public void run() {
			this.running = true;

			SatelliteServer satServer = new SatelliteServer(new NetworkServiceManager());
			satServer.startListenForConnectionsAndServe();

			// wait
			while (this.running) {
				try {
					// An interrupted sleep is logged and the loop goes on, so only running turning
					// false ends the thread.
					Thread.sleep(sleepMilliseconds);
				} catch (InterruptedException ex) {
					Logger.getLogger(SpaceMouseClientTestProgram.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}
}
