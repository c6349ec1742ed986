/*
 * Holds fixed UUIDs that are parsed once when the class loads, so the three axis strokes and
 * HyveSession1 carry the same identifiers on every run.
 */
package com.quavelin.hyve3d.constants;

import java.util.UUID;

public class SpecialUUIDs{
	public static final UUID xAxisStroke = UUID.fromString("7f3c0589-dbdb-4880-8970-4e6ba8ab2f76"); 
	public static final UUID yAxisStroke = UUID.fromString("8ecf0e30-36e3-42b7-9bd8-6c6301a922a6");
	public static final UUID zAxisStroke = UUID.fromString("82f709da-5bb1-4a79-95b6-f990f7c6c7bf");
	public static final UUID HyveSession1 = UUID.fromString("32456487-5bb1-4a79-95b6-f990f7c6c7bf"); 
}
