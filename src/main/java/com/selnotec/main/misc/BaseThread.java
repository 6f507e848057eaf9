/*
 * Keeps one Thread reference. start runs runOnce once on a new thread, waitForExit joins that
 * thread and then clears the reference, and detach clears the reference without waiting.
 */
package com.selnotec.main.misc;

abstract class BaseThread
{
	protected abstract boolean runOnce();
	Thread thread = null;

	public boolean start()
	{
		thread = new Thread() {
			@Override
			public void run()
			{
				runOnce();
			}
		};
		thread.start();
		return true;
	}

	void waitForExit()
	{
		if (thread == null)
			return;

		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread = null;
	}

	void detach()
	{
		if (thread == null)
			return;

		thread = null;
	}
}
