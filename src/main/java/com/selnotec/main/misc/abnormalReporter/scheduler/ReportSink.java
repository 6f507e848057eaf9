/*
 * Single-method contract letting callers ask an implementation to flush.
 */
package com.selnotec.main.misc.abnormalReporter.scheduler;

public interface ReportSink
{
	void flush();
}
