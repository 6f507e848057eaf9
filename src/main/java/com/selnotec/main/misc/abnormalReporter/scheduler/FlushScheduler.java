/*
 * Schedules checks on the main looper: notify id 40 or a direct scheduleCheck queues message 0,
 * and Throttle spaces the runs about 30 s apart. Each run of checkPending requires network type 2
 * or 0 and a stored login user, then sets pending by whether a task is held. flush cancels all
 * queued messages and drops the held task; ResumeTask clears that task on attach and schedules
 * again when pending is set.
 */
package com.selnotec.main.misc.abnormalReporter.scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.task.taskMgr.StateTaskItem;

public class FlushScheduler implements ReportSink
{
	private CoService service = null;
	private ResumeTask sink = null;
	private Handler handler = null;
	private Throttle throttle = null;
	private Boolean pending = false;

	public FlushScheduler(CoService service) {
		this.service = service;
		this.throttle = new Throttle();
		this.service.registerHandler(40, new NotifyRouter.NotifyListener()
		{
			@Override
			public void onMessage(Message message) {
				scheduleCheck();
			}
		});
		this.handler = new Handler(this.service.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				checkPending();
			}
		};
	}

	public void scheduleCheck() {
		// Only one check is queued at a time; a message already waiting absorbs this request.
		if (this.handler.hasMessages(0)) {
			return;
		}
		int delay = this.throttle.nextDelay();
		if (delay <= 0) {
			this.handler.sendEmptyMessage(0);
		} else {
			this.handler.sendEmptyMessageDelayed(0, delay);
		}
	}

	private void checkPending() {
		FileManager cache = this.service.getSettingsStore();
		// Any network type other than 2 or 0 ends the check with pending unchanged.
		if ((this.service.getNetStateMgr().getNetworkType() != 2) // just want connection
				&& (this.service.getNetStateMgr().getNetworkType() != 0)) {
			return;
		}
		// if null, account is not suitable for report
		if (com.selnotec.main.objmgr.HistoryLoginUser.load(cache.getDirPath("MISC")) == null) {
			return;
		}

		this.pending = this.sink != null;
	}

	@Override
	public void flush() {
		// Passing null removes every queued message and callback on this handler, including a
		// delayed check.
		this.handler.removeCallbacksAndMessages(null);
		if (this.sink != null) {
			this.sink = null;
		}
	}

	// #####################################################################################
	private class ResumeTask extends StateTaskItem
	{
		FlushScheduler owner;

		@Override
		public void execute() {
		}

		@Override
		public void attach(Context ctx) {
			this.owner.sink = null;
			if (this.owner.pending) {
				this.owner.scheduleCheck();
			}
		}
	}

	// #####################################################################################
	private class Throttle    // allocate the right of scheduling in time axis
	{
		private int intervalMs = 30000; // 30s by default
		private long lastTime = 0L; // 0: initial;

		/**
		 * @return Time distance from now
		 */
		int nextDelay() {
			long now = System.currentTimeMillis();
			// The first call runs at once and opens the window.
			if (this.lastTime == 0) {
				this.lastTime = now;
				return 0;
			}
			// A clock set backwards restarts the window at now, so now minus lastTime is not
			// negative below.
			if (now < this.lastTime) { // the system time must have been changed
				this.lastTime = now;
			}
			// this.lastTime<=now for sure below, diff>=0
			int diff = this.intervalMs - (int) (now - this.lastTime);
			if (diff <= 0) {
				this.lastTime = now;
				diff = 0;
			}
			return diff;
		}
	}
}
