/*
 * Protocol event carrying a satellite's id and name, a Type marking a session, pivot, stroke,
 * navigation stride or drawing-area transformation boundary, and optional extra text;
 * toPrintableLine turns these into one comma-separated log row.
 */
package com.quavelin.protocol;

public class SatelliteEvent extends ProtocolEvent {

    private String satelliteId;
    private String satelliteName;
    private Type type;
    private String additionalInfo;
    
    public enum Type{
        SessionStart,SessionEnd,
        PivotingStart,PivotingEnd,
        StrokeEnd,StrokeBegin,
        NavigationStrideBegin, NavigationStrideEnd,
        DrawingAreaTransformationBegin,DrawingAreaTransformationEnd
    }

    public SatelliteEvent(String sId, String satName, Type type) {
        super();

        this.satelliteId = sId;
        this.satelliteName = satName;
        this.type = type;
    }

    public SatelliteEvent(String sId, String satName, Type type, String additionalInfo) {
        this(sId, satName, type);
        this.additionalInfo = additionalInfo;
    }

    public String toPrintableLine() {
        
        // Columns are UTC time string, raw milliseconds, id, name in single quotes, type name,
        // then extra info or "-" when it is null; a null type throws NullPointerException.
        String line = String.format("%s, %d, %s, %s, %s, %s", this.getFormattedUTCTimeString(), eventTime, satelliteId, "'" + satelliteName + "'", type.toString(), additionalInfo==null ? "-" : additionalInfo);
        return line;

    }
}
