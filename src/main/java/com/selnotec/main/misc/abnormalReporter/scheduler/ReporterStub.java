/*
 * ReportSink whose flush does nothing; it only keeps the MainApp passed in.
 */
package com.selnotec.main.misc.abnormalReporter.scheduler;

import com.selnotec.main.core.MainApp;

public class ReporterStub implements ReportSink
{
	private MainApp app = null;

	public ReporterStub(MainApp app) {
		this.app = app;
	}

	@Override
	public void flush() {
	}

}
