/*
 * Logger that writes each event's toPrintableLine text as one line to the PrintWriter given at
 * construction.
 */
package com.quavelin.protocol;

import java.io.PrintWriter;

/**
 * Writes protocol events to a stream.
 *
 */
public class StreamOutputProtocolEventLogger implements ProtocolEventLogger{

    private PrintWriter out;

    public StreamOutputProtocolEventLogger(PrintWriter w) {
        this.out = w;
    }

    public void log(ProtocolEvent e) {
        // println flushes only if the writer was created with auto-flush, so lines may stay
        // buffered.
        out.println(e.toPrintableLine());
    }
}
