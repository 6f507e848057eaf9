/*
 * Public text reporter for aggregator type 1; report only forwards each text into the inherited
 * merge-and-limit path.
 */
package com.selnotec.main.misc.abnormalReporter.aggregator;

import com.selnotec.main.misc.abnormalReporter.ReportManager;

public class PlainTextReporter extends TextReporter
{
	public PlainTextReporter(ReportManager sink) {
		super(sink, 1);
	}

	@Override
	public void report(int category, String text) {
		super.report(category, text);
	}
}
