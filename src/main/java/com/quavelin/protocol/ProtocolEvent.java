/*
 * Base class for protocol events that each carry a creation timestamp in epoch milliseconds.
 * Subclasses render a log line through toPrintableLine and may use the UTC time string derived
 * from that timestamp.
 */
package com.quavelin.protocol;

import com.quavelin.utils.TimeUtils;

import java.util.Locale;

public abstract class ProtocolEvent {

    
    protected long eventTime;
    
    protected Locale locale = Locale.ENGLISH;
    
    
    public ProtocolEvent(){
        // The timestamp is fixed at construction, so it marks when the event object was made, not
        // when it is logged.
        this.eventTime = System.currentTimeMillis();
    }

    public String toString() {
        return String.format(this.getClass().getSimpleName() + " [eventTime=%s]", eventTime);
    }
    
    public abstract String toPrintableLine();
    
    protected String getFormattedUTCTimeString(){
        String timeString = TimeUtils.GetUTCdatetimeAsStringWithMillis(eventTime);
        return timeString;
    }
}
