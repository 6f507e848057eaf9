/*
 * Tracks pending commands by key and reports those not cleared within their timeout. register
 * stores an entry stamped with the current time, unregister removes it, and checkTimeouts removes
 * expired entries at most once per second. An expired entry with a listener posts itself to a
 * Handler on the main looper, which calls onTimeout there. Listeners therefore never run on the
 * thread calling checkTimeouts.
 */
package com.selnotec.main.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TimeoutManager {
	private Handler m_handler = null;
	/**
	 * Wall-clock time of the last scan, used to limit scans to one per second.
	 */
	private long m_lastCheckedTime = 0;

	private ConcurrentHashMap<String, TimeoutEntry> m_entries = null;
	
	public TimeoutManager(Context context) {
		m_entries = new ConcurrentHashMap<String, TimeoutEntry>();
		m_handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				TimeoutEntry entry = (TimeoutEntry) msg.obj;
				if (entry != null) {
					entry.notifyListener();
				}
			}
		};
	}
	
	public void checkTimeouts() {
		if (m_entries.isEmpty()) {
			return;
		} else {
			long now = System.currentTimeMillis();
			if (m_lastCheckedTime > now) { // clock went backwards: check again now
				m_lastCheckedTime = now;
			} else if(now - m_lastCheckedTime < 1000) {
				return;
			}
			else {
				m_lastCheckedTime = now;
			}
			
			TimeoutEntry taskNet = null;
			Set<Map.Entry<String, TimeoutEntry>> entrys = m_entries.entrySet();
			// ConcurrentHashMap allows removing keys while its entry set is being iterated.
			for (Map.Entry<String, TimeoutEntry> entry: entrys) {
				taskNet = entry.getValue();
				if (taskNet.isExpired(now)) {
					m_entries.remove(entry.getKey());
				}
			}
		}
	}
	
	public void clear() {
		m_entries.clear();
	}

	/**
	 * An entry with the same cmd and extraData replaces the earlier one and restarts the timer.
	 */
	public void register(int cmd, String extraData, int timeoutMillis, TimeoutListener listener) {
		TimeoutManager.TimeoutEntry entry = new TimeoutManager.TimeoutEntry(cmd, extraData);
		entry.setTimeoutMillis(timeoutMillis);
		entry.setListener(listener);

		m_entries.put(entry.getKey(), entry);
	}

	public void unregister(int cmd, String extraData) {
		String key = buildKey(cmd, extraData);
		m_entries.remove(key);
	}

	/**
	 * Decimal command plus an optional suffix: cmd 0x12 with "abc" gives "18_abc", and with null
	 * or empty extraData it gives just "18".
	 */
	private static String buildKey(int cmd, String extraData) {
		String key = String.valueOf(cmd);
		if (!TextUtils.isEmpty(extraData)) {
			key += "_" + extraData;
		}
		return key;
	}

	private class TimeoutEntry {
		/**
		 * Overwritten with the measured interval once the entry expires with a listener, so
		 * onTimeout receives the actual elapsed time rather than the configured limit.
		 */
		private int m_timeoutMillis = 30000;
		private long m_startTime = 0;
		private int m_cmd = 0;
		private String m_extraData = null;
		private TimeoutListener m_listener = null;

		TimeoutEntry(int cmd, String extraData) {
			m_cmd = cmd;
			m_extraData = extraData;
			m_startTime = System.currentTimeMillis();
		}

		String getKey() {
			return buildKey(m_cmd, m_extraData);
		}

		void setTimeoutMillis(int timeoutMillis) {
			m_timeoutMillis = timeoutMillis;
		}

		void setListener(TimeoutListener listener) {
			m_listener = listener;
		}

		/**
		 * The log shows the command in hexadecimal while the key uses decimal. Returning true
		 * makes checkTimeouts drop the entry after the message is posted.
		 */
		boolean isExpired(long now) {
			if (m_startTime > now) { // clock went backwards: restart from now
				m_startTime = now;
				return false;
			}
			
			int interval = (int) (now - m_startTime);
			if (interval < m_timeoutMillis) {
				return false;
			} else {
				AppLogger.logError("errorPoint", "NsTimeout, cmd=" + Integer.toHexString(m_cmd)
				+ ", timeout=" + m_timeoutMillis + ", extraData=" + m_extraData);
				if (m_listener != null) {
					m_timeoutMillis = interval;
					m_handler.sendMessage(Message.obtain(null, 0, 0, 0, this));
				}
				return true;
			}

		}

		void notifyListener() {
			if (m_listener != null) {
				m_listener.onTimeout(m_extraData, m_timeoutMillis);
			}
		}

	}
}
