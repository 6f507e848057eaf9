/*
 * Turns one string per call into an aggregator record. report passes the text as the only item,
 * setParams stores it in a field, and hasContent and getContent then read that field inside the
 * same synchronized record call. Merge limit, daily limit and the record heading all come from the
 * ErrorReporter singleton per category.
 */
package com.selnotec.main.misc.abnormalReporter.aggregator;

import android.text.TextUtils;

import com.selnotec.main.misc.abnormalReporter.ErrorReporter;
import com.selnotec.main.misc.abnormalReporter.ReportManager;

public class TextReporter extends ReportAggregator
{
	private String text = null;

	/**
	 * The second argument becomes the aggregator type, not a category.
	 */
	TextReporter(ReportManager sink, int category) {
		super(sink, category);
	}

	void report(int category, String text) {
		record(category, text);
	}

	@Override
	protected void setParams(int category, Object... params) throws Exception {
		// A missing or null first item leaves text null, so hasContent makes record skip it.
		this.text = ((params.length != 0 && params[0] != null) ? ((String) params[0]) : (null));
	}

	@Override
	protected int getMergeLimit(int category) {
		// decide with type
		return ErrorReporter.getInstance().getMergeLimit(category);
	}

	@Override
	protected int getDailyLimit(int category) {
		// decide with type
		return ErrorReporter.getInstance().getDailyLimit(category);
	}

	@Override
	protected boolean hasContent() {
		return !TextUtils.isEmpty(this.text);
	}

	@Override
	protected String getContent() {
		return this.text;
	}

	@Override
	protected String formatRecord(int category, String day, int count) {
		return ErrorReporter.getInstance().getErrorMessage(category, day, count);
	}
}
