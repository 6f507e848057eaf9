/*
 * Receives a fired timed event's time, type and arguments.
 */
package com.selnotec.main.misc.abnormalReporter;

public interface TimerCallback {
	void onEvent(long time, int type, Object... args);
}
