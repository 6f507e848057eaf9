/*
 * Carries the values of one office assistant record: fingerprint, hash key, numeric ids, approval
 * flag, app state and enterprise id. Each setter overwrites its field without checks. Ints read -1
 * and strings read empty until set.
 */
package com.selnotec.main.chatMsg;

import com.selnotec.main.core.CoService;

public class OfficeAssistant
{
	/**
	 * Held only to be printed by toString.
	 */
	private CoService m_service = null;	
	private String m_oaFingerPrint = "";
	private String m_oaHashKey = "";
	private int m_oaUID = -1;
	private int m_oaAppType = -1;
	private int m_oaAppID = -1;
	private String m_oaCreatorID = "";
	private int m_oaApprovalFlag = -1;
	private int m_oaAppState = -1;
	private int mEnterpriseID = -1;	

	public OfficeAssistant(CoService mainService)
	{
		m_service = mainService;
	}

	public String getFingerprint()
	{
		return m_oaFingerPrint;
	}

	public void setFingerprint(String value)
	{
		m_oaFingerPrint = value;
	}

	public String getHashKey()
	{
		return m_oaHashKey;
	}

	public void setHashKey(String value)
	{
		m_oaHashKey = value;
	}

	public int getUid()
	{
		return m_oaUID;
	}

	public void setUid(int value)
	{
		m_oaUID = value;
	}

	public int getAppType()
	{
		return m_oaAppType;
	}

	public void setAppType(int value)
	{
		m_oaAppType = value;
	}

	public int getAppId()
	{
		return m_oaAppID;
	}

	public void setAppId(int value)
	{
		m_oaAppID = value;
	}

	public String getCreatorId()
	{
		return m_oaCreatorID;
	}

	public void setCreatorId(String value)
	{
		m_oaCreatorID = value;
	}

	public int getApprovalFlag()
	{
		return m_oaApprovalFlag;
	}

	public void setApprovalFlag(int value)
	{
		m_oaApprovalFlag = value;
	}

	public int getAppState()
	{
		return m_oaAppState;
	}

	public void setAppState(int value)
	{
		m_oaAppState = value;
	}

	public int getEnterpriseId()
	{
		return mEnterpriseID;
	}

	public void setEnterpriseId(int value)
	{
		mEnterpriseID = value;
	}
	
	/**
	 * String fields are printed inside single quotes and ints bare. The service appears through
	 * its own toString, or as "null" when the constructor got null.
	 */
	@Override
	public String toString()
	{
		return "OfficeAssistant{" +
				"m_service=" + m_service +
				", m_oaFingerPrint='" + m_oaFingerPrint + '\'' +
				", m_oaHashKey='" + m_oaHashKey + '\'' +
				", m_oaUID=" + m_oaUID +
				", m_oaAppType=" + m_oaAppType +
				", m_oaAppID=" + m_oaAppID +
				", m_oaCreatorID='" + m_oaCreatorID + '\'' +
				", m_oaApprovalFlag=" + m_oaApprovalFlag +
				", m_oaAppState=" + m_oaAppState +
				", mEnterpriseID=" + mEnterpriseID +
				'}';
	}	
}
