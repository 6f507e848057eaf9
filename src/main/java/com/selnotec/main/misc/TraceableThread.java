/*
 * Wraps a Thread whose run registers this object in a static registry grouped by name, calls the
 * overridable onRun, and then unregisters it. The registry maps each name to a UniqueList of
 * running instances. Every access to it holds the class lock. finishAll and finishPool only set
 * each tracked instance's finished flag and drop the lists; they do not interrupt or stop the
 * threads.
 */
package com.selnotec.main.misc;

public class TraceableThread
{
	private Thread thread = null;
	private String threadName = null;
	private boolean finished = false;

	private static HashList<String, UniqueList<TraceableThread>> threadPools;
	/**
	 * It is called only from the static synchronized add and remove methods, so the lazy creation
	 * already runs under the class lock.
	 */
	private static void ensurePools()
	{
		if (threadPools != null)
			return;

		threadPools = new HashList<String, UniqueList<TraceableThread>>();
	}

	private static synchronized void addThreadToPools(TraceableThread thread)
	{
		if (thread == null)
			return;

		String name = thread.getName();
		// Instances with a null or empty name are never registered, so the finish methods cannot
		// reach them.
		if (name == null || name.equals(""))
			return;

		ensurePools();
		UniqueList<TraceableThread> threadList = threadPools.get(name);
		if (threadList == null) {
			threadList = new UniqueList<TraceableThread>();
			threadPools.putLast(name, threadList);
		}
		threadList.add(thread);
		AppLogger.logInfo("TraceableThread, addThreadToPools, thread " + thread.getName() + "_"
				+ thread.getThreadId() + "/" + android.os.Process.myTid() + " of " + threadList.size() + "put to threadPools");
	}

	private static synchronized void removeThreadFromPools(TraceableThread thread)
	{
		if (thread == null)
			return;

		String name = thread.getName();
		if (name == null || name.equals(""))
			return;

		ensurePools();
		UniqueList<TraceableThread> threadList = threadPools.get(name);
		if (threadList == null)
			return;

		// The name entry is dropped once its last instance leaves, so a later add for that name
		// creates a new list.
		threadList.remove(thread);
		if (threadList.size() == 0)
			threadPools.remove(name);
		AppLogger.logInfo("TraceableThread, removeThreadFromPools, thread," + thread.getName()
				+ "_" + thread.getThreadId() + " of " + threadList.size() + "remove threadHash");

	}

	public static void finishAll()
	{
		synchronized (TraceableThread.class) {
			if (threadPools == null)
				return;

			// Each pool is flagged and emptied, and the map is cleared last. A thread still
			// running afterwards finds no list for its name when it unregisters, so removal just
			// returns.
			for (int i = 0; i < threadPools.size(); i++) {
				UniqueList<TraceableThread> pool = threadPools.getAt(i);
				if (pool != null) {
					for (int j = 0; j < pool.size(); j++) {
						TraceableThread traceable = pool.get(j);
						if (traceable != null) {
							traceable.markFinished();
						}
					}
					AppLogger.logInfo(
							"TraceableThread, finishThread, end threadPools task, key=" + threadPools.keyAt(i) + ", size=" + pool.size());
					pool.clear();
				}
			}
			threadPools.clear();
		}
	}

	public static void finishPool(String name)
	{
		synchronized (TraceableThread.class) {
			if (threadPools == null)
				return;

			if (name == null || name.equals(""))
				return;

			UniqueList<TraceableThread> threadList = threadPools.get(name);
			if (threadList == null)
				return;

            AppLogger.logDebug(
                               "TraceableThread, finishThread, end threadList, key=" + name + ", size=" + threadList.size());
            for (int j = 0; j < threadList.size(); j++) {
                TraceableThread traceable = threadList.get(j);
                if (traceable != null) {
                    traceable.markFinished();
                }
            }
            threadList.clear();
            threadPools.remove(name);
		}
	}

	public TraceableThread(String name)
	{
		threadName = name;
		// Registration happens on the new thread, so an instance is tracked only while onRun is
		// executing. If onRun throws, the removal step after it does not run.
		thread = new Thread(){
			@Override
			public void run()
			{
				addThreadToPools(TraceableThread.this);
				onRun();
				removeThreadFromPools(TraceableThread.this);
			}
		};
	}
	
	private String getName()
	{
		return threadName;
	}

	private long getThreadId()
	{
		return thread.getId();
	}

	public void start()
	{
		thread.start();
	}

	private void markFinished()
	{
		finished = true;
	}

	/**
	 * The default does nothing; subclasses override it with the thread's work.
	 */
	protected void onRun()
	{

	}
}
