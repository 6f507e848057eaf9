/*
 * Singleton polling thread that fires timed callbacks. At the interval set in the constructor
 * (200), runOnce scans the pending list, calls each due event's TimerCallback with its time, type
 * and arguments, and removes that event. reset empties the list and cancels the loop.
 */
package com.selnotec.main.misc.abnormalReporter;

import com.selnotec.main.misc.BaseLoopThread;
import com.selnotec.main.misc.HashList;

public class EventTimer extends BaseLoopThread {
	private HashList<Integer, TimedEvent> pendingEvents = null;

	private class TimedEvent {
		private long time;
		private int delay;
		private int type;
		private Object[] args;
		private TimerCallback listener;

		/**
		 * An event is due when its stored time is later than now, or when more than delay has
		 * passed since that time.
		 */
		boolean isDue(long now) {
			return time > now || now - time > delay;
		}

		void fire() {
			if (listener != null) {
				listener.onEvent(time, type, args);
			}
		}
	}

	private static EventTimer instance = null;

	public static synchronized EventTimer getInstance() {
		if (instance == null) {
			instance = new EventTimer();
		}
		return instance;
	}

	private EventTimer() {
		super(true);
		setInterval(200);
		pendingEvents = new HashList<>();
	}

	@Override
	protected void onLoopStart() {

	}

	@Override
	protected void onLoopFinish() {

	}

	@Override
	protected boolean runOnce() {
		int count = pendingEvents.size();
		if (count == 0) {
			return false;
		}
		long now = System.currentTimeMillis();
		// The loop walks from the end so that removeAt(i) never shifts entries it has not visited
		// yet.
		for (int i = pendingEvents.size() - 1; i >= 0; --i) {
			TimedEvent event = pendingEvents.getAt(i);
			if (event != null) {
				if (event.isDue(now)) {
					event.fire();
					pendingEvents.removeAt(i);
				}
			}
		}
		// Returns true only while events are still waiting after this pass.
		return pendingEvents.size() != 0;
	}

	public void reset() {
		pendingEvents.clear();
		cancel();
	}
}
