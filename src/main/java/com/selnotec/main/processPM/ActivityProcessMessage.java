/*
 * Carries activity-process data under base command 50001, with a sub-command kept by the typed
 * base. create fills the process id, code and name for a given sub-command. send builds a bare
 * sub-command 2 message that holds only a sync time in elapsed seconds and hands it to the
 * service. Receivers rebuild the message with fromBundle and read each field back through the same
 * bundle key it was written under.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.TimeUtil;

public class ActivityProcessMessage extends TypedProcessMessage {

	public static ActivityProcessMessage create(int subCmd, int activityProcessId, int activityCode, String activityName) {
		ActivityProcessMessage a_pm = new ActivityProcessMessage(50001);
		a_pm.setSubCMD(subCmd);
		a_pm.setActivityProcessId(activityProcessId);
		a_pm.setActivityName(activityName);
		a_pm.setActivityCode(activityCode);
		return a_pm;
	}

	public static ActivityProcessMessage fromBundle(Bundle bundle) {
		return new ActivityProcessMessage(bundle);
	}
	
	/**
	 * Only the sub-command and sync time are set, so on the receiving side the process id and code
	 * read as 0 and the name as null.
	 */
	public static void send(CoService ths)
	{
		ActivityProcessMessage pm = new ActivityProcessMessage(50001);
		pm.setSubCMD(2);
		pm.setSynTime(TimeUtil.getElapsedSeconds());
		ths.sendPm(pm);
	}

	private ActivityProcessMessage(int baseCMD) {
		super(baseCMD);
	}

	private ActivityProcessMessage(Bundle bundle) {
		super(bundle);
	}

	private void setActivityProcessId(int activityProcessId) {
		m_bundle.putInt("m_activityProcessID", activityProcessId);
	}

	public int getActivityProcessId() {
		return m_bundle.getInt("m_activityProcessID");
	}

	private void setSynTime(int time) {
		m_bundle.putInt("m_synTime", time);
	}

	/**
	 * Returns 0 for messages built by create, which never set a sync time.
	 */
	public int getSynTime() {
		return m_bundle.getInt("m_synTime");
	}

	private void setActivityName(String name) {
		m_bundle.putString("m_activityName", name);
	}

	public String getActivityName() {
		return m_bundle.getString("m_activityName");
	}

	private void setActivityCode(int activityCode) {
		m_bundle.putInt("m_activityCode", activityCode);
	}

	public int getActivityCode() {
		return m_bundle.getInt("m_activityCode");
	}
}
