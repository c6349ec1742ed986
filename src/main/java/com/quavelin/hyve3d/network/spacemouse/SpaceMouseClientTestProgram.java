/*
 * Runs a console client that connects to a space mouse value server on localhost port 5858. It
 * wraps the connection in a listener running on its own thread, then blocks until that thread
 * ends. No processors are added, so the listener prints each received message to standard output.
 */
package com.quavelin.hyve3d.network.spacemouse;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpaceMouseClientTestProgram {

    Thread networkThread;

    public static void main(String[] args) {
        SpaceMouseClientTestProgram app = new SpaceMouseClientTestProgram();
        app.start();
    }

    public void start() {
        try {
            boolean printToSystemOut = true;
            SpaceMouseValueTCPSocketConnection c = new SpaceMouseValueTCPSocketConnection("localhost", 5858, printToSystemOut);
            c.connect();
            networkThread = new Thread(new SpaceMouseTcpSocketConnectionListener(c));
        } catch (UnknownHostException ex) {
            Logger.getLogger(SpaceMouseClientTestProgram.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SpaceMouseClientTestProgram.class.getName()).log(Level.SEVERE, null, ex);
        }

        // If connecting failed, the thread was never created, so the method returns without
        // starting anything.
        if (networkThread == null) return;
        networkThread.start();
        try {
            networkThread.join();
        } catch (InterruptedException ex) {
            Logger.getLogger(SpaceMouseClientTestProgram.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
