package com.quavelin.utils.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record for the console: time, level, logger name and message, followed by the stack
 * trace of an attached exception.
 */
public class CustomConsoleFormatter extends Formatter {

	private static final String	LINESEPARATOR	= System.lineSeparator();

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(record.getMillis())));
		sb.append(' ').append(record.getLevel().getName());
		sb.append(" [").append(record.getLoggerName()).append("] ");
		// formatMessage fills in {0}-style parameters and localises the message
		sb.append(formatMessage(record));
		sb.append(LINESEPARATOR);

		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			record.getThrown().printStackTrace(pw);
			pw.flush();
			sb.append(sw);
		}
		return sb.toString();
	}
}
