/*
 * Carries a user name, a class name and a digit id as strings in the inherited bundle. An instance
 * is built fresh with message id 5 through create() or rewrapped from a received bundle through
 * fromBundle().
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class UserInfoMessage extends ProcessPMBase
{
	private UserInfoMessage(int pmID) {
		super(pmID);
	}
	
	private UserInfoMessage(Bundle bundle) {
		super(bundle);
	}

	public void setUserName(String userName)
	{
		m_bundle.putString("m_userName", userName);
	}

	public String getUserName()
	{
		// Each getter returns null if its setter was never called.
		return m_bundle.getString("m_userName");
	}
	
	public void setClassName(String className)
	{
		m_bundle.putString("m_className", className);
	}
	
	public String getClassName()
	{
		return m_bundle.getString("m_className");
	}
	
	public void setDigitId(String digitId)
	{
		m_bundle.putString("m_digitID", digitId);
	}

	public String getDigitId()
	{
		return m_bundle.getString("m_digitID");
	}
	
	public static UserInfoMessage create() {
		return new UserInfoMessage(5);
	}
	
	public static UserInfoMessage fromBundle(Bundle bundle) {
		return new UserInfoMessage(bundle);
	}
}
