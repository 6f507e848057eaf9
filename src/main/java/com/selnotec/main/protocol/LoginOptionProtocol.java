/*
 * Sends display options (image backup and earphone mode) under protocol 0x73b and, when the server
 * accepts them, writes the same values into the stored settings. sendDisplayOptions keeps the two
 * flags on the protocol object before sending sub-command 2. onRespond later reads them back from
 * that object, so a second send before the reply arrives replaces the values that get saved.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.SettingData;
import com.selnotec.main.objmgr.background.NonObjDataBackground;

public class LoginOptionProtocol extends RequestProtocol
{
	private boolean m_isImageBackup = false;
	private boolean m_isEarphoneMode = false;
	private boolean m_rememberPsd = false;
	private boolean m_autoLogin = false;
	private String m_pcClientVersion = null;
	private boolean m_isIosClient = false;
	
	public LoginOptionProtocol(CoService service)
	{
		super(0x73b, service);
	}
	
	public static void sendDisplayOptions(CoService service, boolean isImageBackup, boolean isEarphoneMode)
	{
		LoginOptionProtocol xProtocol = (LoginOptionProtocol)service.getProtocolHandler().getCCProtocol(0x73b);
		xProtocol.m_isImageBackup = isImageBackup;
		xProtocol.m_isEarphoneMode = isEarphoneMode;
		xProtocol.sendCommand(2);
	}
	
	/**
	 * Only records the two flags; nothing is sent here, and writeCommandBody logs them without
	 * writing them to the buffer.
	 */
	public static void setLoginOptions(CoService service, boolean rememberPsd, boolean autoLogin)
	{
		LoginOptionProtocol xProtocol = (LoginOptionProtocol)service.getProtocolHandler().getCCProtocol(0x73b);
		xProtocol.m_rememberPsd = rememberPsd;
		xProtocol.m_autoLogin = autoLogin;
	}
	
	@Override
	public boolean writeCommandBody(int cmd, WriteBuffer wb)
	{
		AppLogger.logInfo("loginOptionSetting", "NsClinetModifySetting, 0x73b, onSend, subCMD= "+cmd+", m_rememberPsd= "+m_rememberPsd+", m_autoLogin= "+m_autoLogin+", m_isImageBackup= "+m_isImageBackup+", m_isEarphoneMode= "+m_isEarphoneMode);
		if(cmd == 2)
		{
			// Each flag goes out inverted: true is written as 0 and false as 1.
			wb.writeByte((byte) (m_isImageBackup ? 0:1));
			wb.writeByte((byte) (m_isEarphoneMode ? 0:1));
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb)
	{
		byte type = rb.readByte();
		NonObjDataBackground background = m_service.getBackgroundManager();
		if (type == 2)
		{
			// A status byte of 0 means the options were accepted; any other value leaves the
			// settings unchanged.
			if (rb.readByte() == 0)
			{
				SettingData settings = background.getSettings();
				applySettings(settings);
			}
		}
	}

	private void applySettings(SettingData settings)
	{
		// With no settings loaded, the accepted reply has no effect.
		if (settings == null)
			return;
		settings.setImageBackup(this.m_isImageBackup);
		settings.setEarphoneMode(this.m_isEarphoneMode);
		settings.save();
	}
}
