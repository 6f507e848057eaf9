/*
 * Formats the current time from TimeUtil, seconds scaled to milliseconds, as yyyy-MM-dd.
 */
package com.selnotec.main.misc.abnormalReporter;

import com.selnotec.main.misc.TimeUtil;

public class DateUtil {
	public static String getToday() {
		String format = "yyyy-MM-dd";
		final long now = TimeUtil.getElapsedSeconds();
		return TimeUtil.formatMillis(now * 1000L, format);
	}
}
