package com.selnotec.main.misc.abnormalReporter.aggregator;

import android.text.TextUtils;

import com.selnotec.main.misc.abnormalReporter.DateUtil;
import com.selnotec.main.misc.abnormalReporter.ReportManager;
import com.selnotec.main.misc.HashList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merges a series of records per category into a single report and keeps the daily counts of each category.
 */
public abstract class ReportAggregator
{
	private int type = 0;
	private ReportManager sink = null;
	private HashList<Integer, DayEntry> cache = null;

	ReportAggregator(ReportManager sink, int type) {
		this.sink = sink;
		this.type = type;
		this.cache = new HashList<Integer, DayEntry>();
	}

	public final int getType() {
		return this.type;
	}

	/**
	 * sends the merged records of an entry as one report
	 */
	private void flushEntry(int category, DayEntry entry) {
		if (entry == null || entry.mergedCount <= 0) {
			return;
		}
		// generate the title / description for each report type here
		String hint = formatRecord(category, entry.day, entry.mergedCount);
		StringBuilder str = new StringBuilder(hint != null ? hint : "");
		// One item follows the hint after a space, or directly if the hint is empty. Several items
		// go on their own lines, indented by the full-width spaces below.
		str.append((entry.mergedCount > 1 ? "\n" : (str.length() == 0 ? "" : " "))); // combined with item for more than 1 items
		// add the refers here
		if (entry.data != null && entry.data.length() > 0) {
			int count = entry.data.length();
			String head = ((entry.mergedCount == 1) ? ("") : ("　　"));
			for (int i = 0; i < count; i++) {
				try {
					str.append(head).append(entry.data.get(i));
				} catch (Exception e) {
				}
				if (i != count - 1) {
					str.append("\n");
				}
			}
		}
		this.sink.report(category, str.toString());
		this.sink.start(); // try to send this report now
		// Saves the cached entry, which is not always the one just flushed when a held-back batch
		// was sent.
		DayEntry entry0 = this.cache.get(category);
		if (entry0 != null) {
			this.sink.setConfig(this.type, category, DayEntry.toJson(entry0));
		}
	}

	/**
	 * Loads the category's entry from config on first use, moves it to today, then appends the
	 * item. Once the day's reported count reaches a non-negative delay, items are dropped before
	 * they are parsed.
	 */
	synchronized void record(int category, Object... items) {
		DayEntry entry = this.cache.get(category);
		if (entry == null) {
			entry = DayEntry.fromJson(this.sink.getConfig(this.type, category));
			this.cache.putLast(category, entry);
		}
		// A day change moves the old day's unsent items into next. takeNext below clears next
		// whether or not it is flushed.
		entry.resetIfNewDay();

		// flush previous record if finished & present
		DayEntry prev = entry.takeNext();
		if (prev != null && shouldFlush(category)) {
			// send this one if need to
			flushEntry(category, prev);
		}
		final int dailyLimit = getDailyLimit(category);
		// A negative limit means no daily cap.
		if (dailyLimit >= 0 && entry.reportedCount >= dailyLimit) {
			return;
		}

		try {
			setParams(category, items);
		} catch (Exception e) {
			return;
		}
		if (!hasContent()) {
			return;
		}
		entry.append(getContent()); // add this item into report
		// need to report it now?
		if (entry.mergedCount >= getMergeLimit(category)) {
			flushEntry(category, entry);
			entry.roll(true, false);
		}
		// save the entry
		this.sink.setConfig(this.type, category, DayEntry.toJson(entry));
	}

	private boolean shouldFlush(int category) {
		return false; // false: only report on limit
	}

	int getMergeLimit(int category) {
		return 1; // 1: no merge-able by default
	}

	protected abstract String formatRecord(int category, String day, int count);

	int getDailyLimit(int category) {
		return -1; // -1: no limit on reports per day by default
	}

	protected abstract void setParams(int category, Object... params) throws Exception;

	protected abstract boolean hasContent();

	protected abstract String getContent();

	// date entry contains all stats on certain day
	private static class DayEntry
	{
		String day = null;
		int mergedCount = 0;
		int reportedCount = 0;
		JSONArray data = null;
		DayEntry next = null;

		DayEntry() {
			resetIfNewDay();
		}

		@Override
		public String toString() {
			return "[" + day + ", " + mergedCount + ", " + reportedCount + ", " + data + "]";
		}

		/**
		 * to make this object as an initial one
		 */
		private void resetIfNewDay() {
			// A new entry has a null day, so the constructor always starts on today with an empty
			// data array.
			if (!DateUtil.getToday().equals(this.day)) {
				roll(false, true);
				this.reportedCount = 0;
			}
		}

		void roll(boolean countReport, boolean countMerge) {
			if (countReport) {
				this.reportedCount++;
			}
			if (countMerge) {
				createNext(this.day, this.mergedCount, this.data);
			}

			this.day = DateUtil.getToday();
			this.mergedCount = 0;
			this.data = new JSONArray();
		}

		private void createNext(String day, int count, JSONArray data) {
			this.next = null;
			// Without a day or any merged items, next stays null.
			if (TextUtils.isEmpty(day) || count <= 0) {
				return;
			}

			this.next = new DayEntry();
			this.next.day = day;
			this.next.mergedCount = count;
			this.next.data = data;
		}

		DayEntry takeNext() {
			DayEntry res = this.next;
			this.next = null;
			return res;
		}

		void append(String info) {
			this.mergedCount++;
			// Empty info still counts toward mergedCount but adds no line.
			if (!TextUtils.isEmpty(info)) {
				this.data.put(info);
			}
		}

		static DayEntry fromJson(String content) {
			// today reporter
			DayEntry entry = new DayEntry();
			if (TextUtils.isEmpty(content)) {
				return entry;
			}
			// load it up
			try {
				JSONObject json = new JSONObject(content);
				String transDay = json.getString("day");
				// A stored entry from another day is ignored and a fresh entry for today is used.
				// A parse failure after this point keeps the fields read so far.
				if (!entry.day.equals(transDay)) {
					return entry;
				}
				entry.mergedCount = json.getInt("merged_count");
				entry.reportedCount = json.getInt("reported_count");
				entry.data = json.getJSONArray("data");
			} catch (Exception e) {
			}
			return entry;
		}

		static String toJson(DayEntry entry) {
			if (entry == null) {
				// A null entry is saved as a fresh entry for today.
				entry = new DayEntry(); // this will result in a new day-entry
			}
			JSONObject json = new JSONObject();
			try {
				json.put("day", entry.day).put("merged_count", entry.mergedCount)
						.put("reported_count", entry.reportedCount).put("data", entry.data);
			} catch (Exception e) {
			}
			return json.toString();
		}
	}
}
