/*
 * Runs a polling loop on a worker thread that calls runOnce on each pass. A true result resets a
 * grace window of 80 idle passes, 50 ms each, before the loop counts as idle. stopAndJoin and
 * cancel both clear the running flag. stopAndJoin then joins the worker through BaseThread, while
 * cancel only drops the thread reference. onLoopStart and onLoopFinish run on the worker at the
 * start and end of a loop.
 */
package com.selnotec.main.misc;

import android.os.SystemClock;

/**
 * Calls runOnce on a worker thread until stopped, or, with stopWhenIdle, once it has stayed idle
 * long enough.
 */
public abstract class BaseLoopThread extends BaseThread
{
	private volatile boolean running = false;
	private int idleCount = 0;
	private int sleepInterval = 50;
	private boolean stopWhenIdle = false;

	public BaseLoopThread(boolean stopWhenIdle)
	{
		this.stopWhenIdle = stopWhenIdle;
	}

	protected abstract boolean runOnce();
	protected abstract void onLoopStart();
	protected abstract void onLoopFinish();

	public synchronized boolean start()
	{
		if (running) {
			return  false;
		}
		thread = new Thread() {
			@Override
			public void run()
			{
				onLoopStart();
				while (running) {
					// After cancel followed by a new start, an older worker that is still looping
					// finds a different current thread and quits.
					if (thread != null && this != thread) {
						AppLogger.logError("protocol_info", "BaseLoopThread,run, not current thread, return");
						return;
					}
					boolean more = runOnce();
					if (more) {
						// With the default 50 ms sleeps, an idle loop waits about 80 × 50 = 4 s
						// after its last work before stopWhenIdle can end it.
						idleCount = 80;
						if (sleepInterval != 0)
							SystemClock.sleep(sleepInterval);
						continue;
					}

					if (idleCount > 0) {
						idleCount--;
						SystemClock.sleep(50);
						continue;
					}

					if (stopWhenIdle)
						break;

					SystemClock.sleep(50);
				}

				// Only the current worker, or one whose reference was dropped, clears running and
				// calls onLoopFinish, so a superseded worker cannot mark a newer loop stopped.
				synchronized (BaseLoopThread.this) {
					if (thread != null && this != thread) {
						return;
					}
					running = false;
				}
				AppLogger.logInfo("protocol_info", "BaseLoopThread(run) :onThreadLoopFinish");
				onLoopFinish();
			}
		};
		idleCount = 0;
		running = true;
		thread.start();
		return true;
	}

	public boolean stopAndJoin()
	{
		if (!running) {
			return false;
		}
		running = false;
		if (thread == null) {
			return false;
		}

		running = false;
		// This calls BaseThread's join directly, because this class's own waitForExit only logs a
		// warning.
		super.waitForExit();
		idleCount = 0;
		return true;
	}

	public boolean cancel()
	{
		if (!running) {
			return false;
		}
		running = false;
		if (thread == null) {
			return false;
		}

		super.detach();
		idleCount = 0;
		return true;
	}

	public void setInterval(int interval)
	{
		sleepInterval = interval;
	}

	@Override
	public void waitForExit()
	{
		AppLogger.logWarn("循环线程无法等待结束");
	}
}
