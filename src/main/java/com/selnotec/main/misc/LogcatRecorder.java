/*
 * Runs one static logcat child process that writes the main buffer, filtered to a single tag and
 * time-stamped, to a dated file in the given directory. start is ignored until stop clears the
 * running flag.
 */
package com.selnotec.main.misc;

import java.io.File;
import java.util.Date;

class LogcatRecorder
{
	private static Process process;
	private static boolean running;

	public static void stop()
	{
		if (process != null) {
			process.destroy();
			process = null;
		}

		running = false;
	}

	public static void start(String logDir)
	{
		if (running)
			return;

		running = true;

		if (process != null)
			process.destroy();

		// %tC%ty together give a four-digit year, so files are named log_YYYY-MM-DD.log, one per
		// day.
		String logName = String.format("log_%1$tC%1$ty-%1$tm-%1$td.log", new Date(System.currentTimeMillis()));

		String order = "logcat -b main -f " + new File(logDir, logName).getAbsolutePath() + " -v time -s selnotec_inc";

		try {
			process = Runtime.getRuntime().exec(order);
		} catch (Exception e) {

		}
	}
}
