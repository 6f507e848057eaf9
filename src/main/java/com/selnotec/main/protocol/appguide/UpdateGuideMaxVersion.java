/*
 * Reports a version string for one app to the server and applies the server's answer to the
 * matching selector. update fills appId, verStr and pushFlag on the shared protocol instance
 * before sending, so onSend writes whatever the latest call stored. The reply carries a result, an
 * app id, a version string and a type byte. On success, type 1 sets the selector's max version and
 * any other value sets its min version; stored preferences at or below the minimum are then
 * dropped and the selector is broadcast.
 */
package com.selnotec.main.protocol.appguide;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.AppGuidePrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.other.AppGuideObject;
import com.selnotec.main.objects.other.AppGuideSelector;
import com.selnotec.main.objmgr.background.BackgroundObjectManager;
import com.selnotec.main.protocol.BaseProtocol;

public class UpdateGuideMaxVersion extends BaseProtocol
{
	/**
	 * GetAppGuideInfo calls this with pushFlag false for a stored local version and true for the
	 * stored update version.
	 */
	public static void update(CoService service, int appId, String verStr, boolean pushFlag)
	{
		UpdateGuideMaxVersion protocol = (UpdateGuideMaxVersion)service.getProtocolHandler().getCCProtocol(UpdateGuideMaxVersion.PROTOCOL_ID);
		protocol.setAppId(appId);
		protocol.setVerStr(verStr);
		protocol.pushFlag = pushFlag;
		protocol.send();
	}
	
	public UpdateGuideMaxVersion(CoService service) 
	{
		super(PROTOCOL_ID, service);
	}
	
	private void setAppId(int appId) 
	{
		this.appId = appId;
	}
	
	private void setVerStr(String verStr) 
	{
		this.verStr = verStr;
	}
	
	@Override
	public boolean onSend(WriteBuffer wb) 
	{
		wb.writeInt(appId);
        wb.writeUtf8String(verStr);
        // pushFlag goes out as one byte: 1 for true, 0 for false.
        wb.writeByte((byte)(pushFlag ? 1 : 0));
        AppLogger.logInfo("测试", "NsUpdateGuideMaxVersion, onSend, appID=" + appId 
				+ ", verStr=" + verStr +" , " + pushFlag);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) 
	{
		byte result = rb.readByte();
		int _appID = rb.readInt();
		String _newMaxVer = rb.readUtf8String();
		byte _maxVerType = rb.readByte();	
		AppLogger.logInfo("测试", "NsUpdateGuideMaxVersion, onRespond, result=" + result 
				+ ", appID=" + _appID + ", maxVer=" + _newMaxVer+" , " + _maxVerType);
		// Any non-zero result stops here, leaving the selector and preferences unchanged.
		if(result != 0)
			return;
		
		BackgroundObjectManager om = m_service.getObjectManager().getWebFileBG();
		AppGuideSelector sp = om.getOtherObject(_appID);

		if(_maxVerType == 1)
		{
			sp.setMaxVersion(_newMaxVer);
			sp.register();

			AppGuidePrefs prefs = AppGuidePrefs.getInstance(m_service);
			String updateVersion = prefs.getUpdateVersion();
			// In this branch only the stored update version is compared with the minimum, and it
			// is removed when it is at or below it.
			if(updateVersion != null && AppGuideObject.parseVersionString(updateVersion) <= sp.getMinVersion())
				prefs.removeUpdateVersion();

		}
		else
			{
			sp.setMinVersion(_newMaxVer);
			sp.register();
		
			AppGuidePrefs prefs = AppGuidePrefs.getInstance(m_service);
			String version = prefs.getVersion(_appID);
			// After the new minimum is set, a stored local version for this app at or below it is
			// removed.
			if(version != null && AppGuideObject.parseVersionString(version) <= sp.getMinVersion())
				prefs.removeVersion(_appID);

		}
		om.sendObject(_appID);
	}

	
	/**
	 * These request fields live on the shared instance and keep their values between calls until
	 * update overwrites them.
	 */
	private int appId = 0;
	private String verStr = null;
	private boolean pushFlag = false ;
	
	public static final int PROTOCOL_ID = 0x811;
}
