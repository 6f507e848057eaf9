/*
 * Timer callback that reports under aggregator type 2, adding to the event text the time span from
 * startTime until now.
 */
package com.selnotec.main.misc.abnormalReporter.aggregator;

import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.abnormalReporter.ReportManager;
import com.selnotec.main.misc.abnormalReporter.TimerCallback;

public class TimedReporter extends TextReporter implements TimerCallback
{
	public TimedReporter(ReportManager sink) {
		super(sink, 2);
	}

	@Override
	public void onEvent(long startTime, int category, Object... params) {
		StringBuilder text = new StringBuilder(((params.length != 0 && params[0] != null) ? (params[0].toString())
				: (String.valueOf(""))));
		// Example: text "sync" with start 10:00:05 and now 10:00:09 gives "sync
		// [10:00:05~10:00:09]"; with no text the leading space is left out.
		text.append((text.length() == 0 ? "" : " ")).// blank here
				append("[")
				.append(TimeUtil.formatMillis(startTime, "HH:mm:ss")).append("~")
				.append(TimeUtil.formatMillis(System.currentTimeMillis(), "HH:mm:ss")).append("]");
		report(category, text.toString());
	}
}
