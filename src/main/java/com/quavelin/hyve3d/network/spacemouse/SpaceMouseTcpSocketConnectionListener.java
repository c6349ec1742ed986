/*
 * Polls a space mouse connection in a loop on whatever thread runs it. Each pass takes the newest
 * message and hands it to every registered processor, or prints it when none are registered, then
 * sleeps. Any exception ends the loop, and an IOException also closes the connection. The volatile
 * running flag is shared with stop(), which another thread can call to end the loop after the
 * current pass.
 */
package com.quavelin.hyve3d.network.spacemouse;

import com.quavelin.hyve3d.network.messages.SpaceMouseMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpaceMouseTcpSocketConnectionListener implements Runnable {

    volatile boolean running = false;
    SpaceMouseValueTCPSocketConnection connection;
    /**
     * Pause after each handled message, in milliseconds.
     */
    int sleepMilliseconds = 49;
    private List<SpaceMouseMessageProcessor> processors;

    public void addProcessor(SpaceMouseMessageProcessor p) {
        processors.add(p);
    }

    public SpaceMouseTcpSocketConnectionListener(SpaceMouseValueTCPSocketConnection client) {
        processors = new ArrayList<>();
        connection = client;

    }

    @Override
    public void run() {
        // The flag is set here, so a stop() called before the thread starts is overwritten and has
        // no effect.
        running = true;
        while (running) {
            try {
                SpaceMouseMessage s = connection.receiveNewestSpaceMouseMessage();
                if (processors.isEmpty()) {
                    System.out.println(s.toString());
                } else {
                    //call processors
                    for (SpaceMouseMessageProcessor p : processors) {
                        p.onMessageReceived(s);
                    }
                }

                try {
                    Thread.sleep(sleepMilliseconds);
                } catch (InterruptedException ex) {
                    Logger.getLogger(SpaceMouseClientTestProgram.class.getName()).log(Level.SEVERE, null, ex);
                }
            } catch (IOException ioex) {
                Logger.getLogger(SpaceMouseClientTestProgram.class.getName()).log(Level.SEVERE, null, ioex);
                // A read failure ends the loop and closes the socket. Other exceptions, such as a
                // message with an unexpected ID, only end the loop and leave the socket open.
                running = false;
                try {
                    connection.disconnect();
                } catch (IOException ex1) {
                    Logger.getLogger(SpaceMouseClientTestProgram.class.getName()).log(Level.SEVERE, null, ex1);
                }
            } catch (Exception e) {
                running = false;
                Logger.getLogger(SpaceMouseClientTestProgram.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    public void stop() {
        running = false;
    }

    public interface SpaceMouseMessageProcessor {

        void onMessageReceived(SpaceMouseMessage message);
    }

}
