/*
 * Holds a record's name, add time, remark and read flag. The remark getter never returns null, and
 * an add time of 0 is still stored but logged as fatal.
 */
package com.selnotec.main.viewData;

import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;

public class RecordInfo {
	private String name;
	private long   addTime;
	private String remark;
	private boolean read = false;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getAddTime() {
		return addTime;
	}
	public void setAddTime(long addTime) {
		this.addTime = addTime;
		// The zero value is kept; the log entry is the only effect.
		if (addTime == 0) {
			AppLogger.logFatal("emoticon", "setAddTime: 0");
		}
	}
	public String getRemark() {
		// Null and empty remarks both come back as "".
		return TextUtils.isEmpty(remark) ? "" : remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setRead(boolean isRead) {
		this.read = isRead;
	}
}
