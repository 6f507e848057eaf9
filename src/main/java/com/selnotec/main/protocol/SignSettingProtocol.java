/*
 * Fetches the sign-in settings of one enterprise account (command 0x815). sendSignSetting stores
 * the id that onSend writes. A reply with status 0 fills that account's EnterpriseSignData and
 * calls its sendSignData.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.EnterpriseSignData;

/**
 * 打卡设置信息获取
 */
public class SignSettingProtocol extends BaseProtocol {

	/**
	 * 企业号
	 */
	private int userId;

	public SignSettingProtocol(CoService service) {
		super(0x815, service);
	}


	public static void sendSignSetting(CoService mService, int enterpriseID) {
		SignSettingProtocol protocol = (SignSettingProtocol) mService.getProtocolHandler().getCCProtocol(0x815);
		protocol.userId=enterpriseID;
		protocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer buffer) {
		buffer.writeInt(userId);
		return true;
	}

	@Override
	public boolean onRespond(int subCmd, ReadBuffer buffer) {
		byte respond = buffer.readByte();
		if(respond ==0){
			// The id comes from the reply, not from the field, so the data lands on the account
			// the server names.
			int userId = buffer.readInt();
			byte isEnterprise = buffer.readByte();
			byte autoSign = buffer.readByte();
			int validTime = buffer.readInt();
			EnterpriseSignData signData = m_service.getObjectManager().getNetdiskBG().getSignSetting(userId);
			// Only the value 1 counts as true for both flags; 0 or 2 gives false.
			signData.setEnterprise(isEnterprise==1);
			signData.setAutoRefresh(autoSign==1);
			signData.setLastSignTime(validTime);
			signData.sendSignData();
			AppLogger.logInfo("sign~","NsGetSignSetting,respond:"+userId+" , "+isEnterprise+" , "+autoSign+" , "+validTime);
		}else{
			AppLogger.logError("sign~","NsGetSignSetting,respond,fail, code: "+respond);
		}
		// Returns true whether or not the status was 0.
		return true;
	}

}
