/*
 * Requests the list of logged-in devices with command 0x771, which has an empty body. On result 0
 * it loads the reply into the SettingBg cache: the cache is cleared first, one entry is filled per
 * record, and pushCache runs once after the loop. Each record holds an id, a name, a data string
 * and a login time in seconds.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.NamePair;
import com.selnotec.main.objmgr.background.SettingBg;

/**
 * 获取登录设备
 */
public class GetLoginDeviceProtocol extends BaseProtocol {

	public GetLoginDeviceProtocol(CoService coService) {
		super(0x771, coService);
	}

	@Override
	public boolean onSend(WriteBuffer wb) {
		return true;
	}

	@Override
	public void onRespond(ReadBuffer readBuffer) {
		byte result = readBuffer.readByte();
		if (result == 0) {
			// The device count is a short; each record then reads three UTF-8 strings and an int,
			// in that order.
			int cnt = readBuffer.readShort();
			AppLogger.logInfo("NsGetLoginDevice, result:"+result+",count:"+cnt);
			SettingBg setBG= m_service.getObjectManager().getCoGroupMemberBG();
			String frId, name,data;
			int loginTime ;
			// The cache is cleared only on success, so a failed reply leaves the previous entries
			// in place.
			setBG.clearCache();
			for (int i=0; i<cnt; i++) {
				frId = readBuffer.readUtf8String();
				name = readBuffer.readUtf8String();
				data = readBuffer.readUtf8String();
				loginTime = readBuffer.readInt();
				AppLogger.logInfo("_i:"+i+",Name:"+name+",time:"+ TimeUtil.formatSeconds(loginTime,"yyyy-MM-dd HH:mm"));
				// Entries are keyed by id and login time; the name becomes the value and the data
				// string the extra.
				NamePair cacheData = setBG.getOrCreateCacheEntry(frId,loginTime);
				cacheData.setValue(name);
				cacheData.setExtra(data);
			}
			setBG.pushCache();
		}
	}

	public static void sendRequest(CCProtocolHandler ccHandler)	{
		GetLoginDeviceProtocol p = (GetLoginDeviceProtocol) ccHandler.getCCProtocol(0x771);
		p.send();
	}
}
