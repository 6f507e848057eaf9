/*
 * Bundle-backed message for an activity-code update under base command 50004. Unlike the query
 * message, create stores no code, so callers set it with the public setter afterwards. fromBundle
 * rebuilds a received message.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class ActivityCodeUpdateMessage extends ProcessPMBase {

	public static ActivityCodeUpdateMessage create() {
		ActivityCodeUpdateMessage a_pm = new ActivityCodeUpdateMessage(50004);
		return a_pm;
	}

	public static ActivityCodeUpdateMessage fromBundle(Bundle bundle) {
		return new ActivityCodeUpdateMessage(bundle);
	}

	private ActivityCodeUpdateMessage(int baseCMD) {
		super(baseCMD);
	}

	private ActivityCodeUpdateMessage(Bundle bundle) {
		super(bundle);
	}

	public void setActivityCode(int code) {
		m_bundle.putInt("m_activityCode", code);
	}

	/**
	 * Yields 0 if setActivityCode was never called.
	 */
	public int getActivityCode() {
		return m_bundle.getInt("m_activityCode");
	}
}
