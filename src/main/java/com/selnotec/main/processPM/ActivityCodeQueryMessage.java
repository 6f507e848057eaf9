/*
 * Wraps an activity-code query in a bundle-backed message. create stamps base command 50003 and
 * stores the code under "m_activityCode". The public Bundle constructor rebuilds the message on
 * the receiving side.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class ActivityCodeQueryMessage extends ProcessPMBase {

	public static ActivityCodeQueryMessage create(int activityCode) {
		ActivityCodeQueryMessage a_pm = new ActivityCodeQueryMessage(50003);
		a_pm.setActivityCode(activityCode);
		return a_pm;
	}

	private ActivityCodeQueryMessage(int baseCMD) {
		super(baseCMD);
	}

	public ActivityCodeQueryMessage(Bundle bundle) {
		super(bundle);
	}

	private void setActivityCode(int code) {
		m_bundle.putInt("m_activityCode", code);
	}

	/**
	 * Returns 0 when the bundle holds no code.
	 */
	public int getActivityCode() {
		return m_bundle.getInt("m_activityCode");
	}
}
