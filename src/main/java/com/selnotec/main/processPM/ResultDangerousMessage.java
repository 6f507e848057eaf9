/*
 * Carries a uid and a result byte in the inherited bundle. An instance is created fresh with
 * message id 60 or rewrapped from a received bundle, and the private constructors leave the two
 * static factories as the only way to build one.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class ResultDangerousMessage extends ProcessPMBase
{
	private ResultDangerousMessage(int pmID) {
		super(pmID);
	}
	
	private ResultDangerousMessage(Bundle bundle){
		super(bundle);
	}
	
	public void setResultDangerousUid(int uid)
	{
		m_bundle.putInt("m_result_dangerous_uid", uid);
	}
	
	public int getResultDangerousUid()
	{
		return m_bundle.getInt("m_result_dangerous_uid");
	}
	
	public void setResultDangerous(byte result)
	{
		m_bundle.putByte("m_result_dangerous", result);
	}
	
	public byte getResultDangerous()
	{
		return m_bundle.getByte("m_result_dangerous");
	}
	
	public static ResultDangerousMessage create() {
		return new ResultDangerousMessage(60);
	}

	public static ResultDangerousMessage fromBundle(Bundle bundle) {
		return new ResultDangerousMessage(bundle);
	}
}
