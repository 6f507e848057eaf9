/*
 * Formats java.util.logging records as one tab-separated line: level, date and time, a shortened
 * or padded source class name, the method name padded to 23 characters, the thread id and the
 * formatted message, ended by the platform line separator. When the record carries a throwable,
 * its full stack trace is appended after that line.
 */
package com.jallenia.pushservice.org.eclipse.paho.client.mqttv3.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SimpleLogFormatter extends Formatter {
	private static final String LS = System.getProperty("line.separator");

	@Override
	public String format(LogRecord record) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(record.getLevel().getName());
		buffer.append("\t");
		// The pattern uses kk, so hours run 1 to 24 rather than 0 to 23. The timestamp comes from
		// the record, not from when formatting happens.
		buffer.append(MessageFormat.format("{0, date, yy-MM-dd} {0, time, kk:mm:ss.SSSS} ", new Date(record.getMillis()))
				+ "\t");
		String className = "";
		if (record.getSourceClassName() != null) {
			int length = record.getSourceClassName().length();
			// Names of 20 characters or fewer are kept whole with one trailing space, while names
			// of 21 or more drop to 19 characters, so the column width is not fixed.
			if (length > 20) {
				// keep only the last 19 characters of long class names
				className = record.getSourceClassName().substring(length - 19);
			} else {
				char[] padding = { ' ' };
				className = record.getSourceClassName() + new String(padding, 0, 1);
			}
		}
		buffer.append(className);
		buffer.append("\t");
		buffer.append(" ");
		buffer.append(left(record.getSourceMethodName(), 23, ' '));
		buffer.append("\t");
		buffer.append(record.getThreadID());
		buffer.append("\t");
		buffer.append(formatMessage(record));
		buffer.append(LS);
		if (record.getThrown() != null) {
			buffer.append("Throwable occurred: ");
			Throwable thrown = record.getThrown();
			PrintWriter printWriter = null;
			try {
				StringWriter stringWriter = new StringWriter();
				printWriter = new PrintWriter(stringWriter);
				// The stack trace is written to an in-memory writer so it can be appended as plain
				// text.
				thrown.printStackTrace(printWriter);
				buffer.append(stringWriter.toString());
			} finally {
				if (printWriter != null) {
					try {
						printWriter.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Pads on the right only, and longer strings come back unchanged, never cut. Example:
	 * left("run", 6, '.') adds 3 dots and returns "run...".
	 */
	public static String left(String s, int width, char fillChar) {
		if (s.length() >= width) {
			return s;
		}
		StringBuffer buffer = new StringBuffer(width);
		buffer.append(s);
		int padCount = width - s.length();
		while (--padCount >= 0)
			buffer.append(fillChar);
		return buffer.toString();
	}
}
