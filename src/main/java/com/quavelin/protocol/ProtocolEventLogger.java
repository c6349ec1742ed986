package com.quavelin.protocol;

/**
 * Implementations of this interface can provide the logic which actually
 * writes protocol events to a log, file etc..
 *
 */
public interface ProtocolEventLogger {

    /**
     * Called once per event; the interface sets no rule for null events or write failures.
     */
    public void log(ProtocolEvent e);
}
