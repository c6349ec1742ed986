/*
 * Starts a satellite server on a worker thread and keeps the program alive until that thread ends.
 * main registers the message types, then start launches ServerTestRunnable and joins it. The
 * runnable gives a new NetworkServiceManager to a SatelliteServer, starts it serving, then sleeps
 * in one-second steps while running is true.
 */
package com.quavelin.hyve3d.satellitecenter.demo;

import com.quavelin.hyve3d.network.discovery.NetworkServiceManager;
import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.quavelin.hyve3d.satellitecenter.SatelliteServer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SatelliteServerTestProgram {

	Thread t1;

	public static void main(String[] args) {
		// Runs before the server is created, so the types are registered before serving starts.
		Registry.registerMessageTypes();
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

			NetworkServiceManager nwsm = new NetworkServiceManager();
			SatelliteServer satServer = new SatelliteServer(nwsm);
			satServer.startListenForConnectionsAndServe();

			// wait
			while (this.running) {
				try {
					Thread.sleep(sleepMilliseconds);
				} catch (InterruptedException ex) {
					Logger.getLogger(ServerTestRunnable.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}
}
