/*
 * Formats instants as UTC strings in a fixed pattern, with or without milliseconds.
 */
package com.quavelin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils
{
	/**
	 * The date is followed by a literal UTC, then the hour, minutes and seconds with no
	 * separators.
	 */
	final static String	DATEFORMAT					= "yyyy-MM-dd'UTC'HHmmss";
	final static String	DATEFORMAT_WITHMILLISECONDS	= "yyyy-MM-dd'UTC'HHmmss.SSS";

	public static String GetUTCdatetimeAsString()
	{
		// A new formatter on each call means no SimpleDateFormat instance is shared between
		// threads.
		final SimpleDateFormat sdf = new SimpleDateFormat(TimeUtils.DATEFORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		final String utcTime = sdf.format(new Date());

		return utcTime;
	}

	public static String GetUTCdatetimeAsStringWithMillis(final long milliSecondsSince1970)
	{
		// The argument is epoch milliseconds, formatted in UTC regardless of the default time
		// zone.
		final SimpleDateFormat sdf = new SimpleDateFormat(TimeUtils.DATEFORMAT_WITHMILLISECONDS);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		final String utcTime = sdf.format(new Date(milliSecondsSince1970));

		return utcTime;
	}
}
