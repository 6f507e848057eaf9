/*
 * Carries a uid and a status byte in the inherited bundle. An instance is built fresh with message
 * id 62 through create() or rewrapped from a received bundle through fromBundle(), and the private
 * constructors leave only these two ways.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class CloseDangerousMessage extends ProcessPMBase
{
	private CloseDangerousMessage(int pmID) {
		super(pmID);
	}
	
	private CloseDangerousMessage(Bundle bundle){
		super(bundle);
	}
	
	public void setDangerousUid(int uid)
	{
		m_bundle.putInt("m_close_dangerous_uid", uid);
	}
	
	public int getDangerousUid()
	{
		return m_bundle.getInt("m_close_dangerous_uid");
	}
	
	public void setDangerousStatus(byte status)
	{
		m_bundle.putByte("m_close_dangerous_status", status);
	}
	
	public byte getDangerousStatus()
	{
		// Returns 0 when no status was put, since Bundle.getByte falls back to zero.
		return m_bundle.getByte("m_close_dangerous_status");
	}
	
	public static CloseDangerousMessage create() {
		return new CloseDangerousMessage(62);
	}
	
	public static CloseDangerousMessage fromBundle(Bundle bundle) {
		return new CloseDangerousMessage(bundle);
	}

}
