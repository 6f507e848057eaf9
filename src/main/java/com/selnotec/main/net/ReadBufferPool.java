/*
 * Keeps up to 50 ReadBuffers without a cipher for reuse and marks each one busy while it is held.
 * initialize must run first: before it, acquire returns null and release does nothing. acquire
 * hands out the first free buffer, adds a new one while under the limit, and otherwise polls every
 * 250 ms while holding the pool's monitor. release takes no lock, so a holder can still free an
 * entry during that wait.
 */
package com.selnotec.main.net;

import java.util.Enumeration;
import java.util.Vector;

class ReadBufferPool {
	class PoolEntry {
		Object object = null;
		/**
		 * Volatile because release writes it without the pool's lock while takeFree reads it under
		 * that lock.
		 */
		volatile boolean busy = false;

		PoolEntry(Object a_object) {
			object = a_object;
		}

		Object getObject() {
			return object;
		}

		boolean isBusy() {
			return busy;
		}

		void setBusy(boolean busy) {
			this.busy = busy;
		}

	}

	private int m_initialSize = 1;
	private int m_maxSize = 50;

	private Vector<PoolEntry> m_entries = null;

	public void initialize() {

		synchronized (this) {
			if (m_entries == null) {
				m_entries = new Vector<PoolEntry>();

				for (int i = 0; i < m_initialSize; i++) {
					// Because of the size()==0 test, an entry is added only while the pool is
					// empty, so one buffer is created whatever m_initialSize is.
					if (m_entries.size() == 0 && m_entries.size() < m_maxSize) {
						ReadBuffer readBuffer = new ReadBuffer(null);

						PoolEntry poolEntry = new PoolEntry(readBuffer);

						m_entries.addElement(poolEntry);
					}
				}
			}
		}
	}

	public Object acquire() {

		synchronized (this) {
			if (m_entries != null) {
				Object obj = acquireOrCreate();
				while (obj == null) {
					sleep(250);
					obj = acquireOrCreate();
				}

				return obj;
			}
		}

		return null;
	}

	/**
	 * Returns null only when every entry is busy and the pool already holds m_maxSize entries.
	 */
	private Object acquireOrCreate() {
		Object acquiredObj = takeFree();
		if (acquiredObj == null) {
			if (m_entries.size() < m_maxSize) {
				ReadBuffer readBuffer = new ReadBuffer(null);

				PoolEntry poolEntry = new PoolEntry(readBuffer);

				m_entries.addElement(poolEntry);
			}
			acquiredObj = takeFree();
			if (acquiredObj == null) {
				return null;
			}
		}
		return acquiredObj;
	}

	private Object takeFree() {
		Object acquiredObj = null;
		PoolEntry poolEntry = null;
		for (Enumeration<PoolEntry> e = m_entries.elements(); e.hasMoreElements();) {
			poolEntry = e.nextElement();
			if (poolEntry.isBusy() == false) {
				acquiredObj = poolEntry.getObject();
				poolEntry.setBusy(true);
				break;
			}
		}
		return acquiredObj;
	}

	/**
	 * Matches by identity; an object the pool never handed out is ignored.
	 */
	public void release(Object acquiredObject) {
		if (m_entries == null) {
			return;
		}
		PoolEntry poolEntry = null;

		for (Enumeration<PoolEntry> e = m_entries.elements(); e.hasMoreElements();) {
			poolEntry = e.nextElement();
			if (acquiredObject == poolEntry.getObject()) {
				poolEntry.setBusy(false);
				break;
			}
		}
	}

	/**
	 * Iterates over a copy so entries can be removed during the loop. A busy entry gets one
	 * 5-second wait and is then removed whether or not it was released.
	 */
	public void clear() {
		PoolEntry poolEntry = null;

		synchronized (this) {
			if (m_entries != null) {
				for (Enumeration<PoolEntry> e = new Vector<PoolEntry>(m_entries).elements(); e.hasMoreElements();) {
					poolEntry = e.nextElement();
					if (poolEntry.isBusy()) {
						sleep(5000);
					}
					m_entries.removeElement(poolEntry);
				}
			}
		}

	}

	/**
	 * An interrupt only ends the sleep early.
	 */
	private void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
