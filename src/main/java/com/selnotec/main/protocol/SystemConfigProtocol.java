/*
 * Sends a system configuration string and applies the friend-verification mode the server returns.
 * sendConfig stores the text on the shared instance registered under 1098, and onSend writes it as
 * UTF-8; buildJson can make such text from one key and an int. onRespond reads a JSON reply and
 * takes the value under key "3". It saves that value to the settings and posts it in an
 * EnterpriseSettingsMessage with sub-command 2.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.SettingData;
import com.selnotec.main.processPM.EnterpriseSettingsMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 0x044A 系统级配置<br>
 */

public class SystemConfigProtocol extends BaseProtocol {

	private String configValue = null;

	public SystemConfigProtocol(CoService service) {
		super(1098, service);
	}

	// =============================================================================================
	public static void sendConfig(String configValue) {
		SystemConfigProtocol protocol = (SystemConfigProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1098);
		protocol.setConfigValue(configValue);
		protocol.send();
	}

	/**
	 * Returns null when the text isn't valid JSON or the key is missing, since org.json throws in
	 * both cases.
	 */
	public static Object getJsonValue(String jsonStr, String key) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			return jsonObject.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * e.g. buildJson("3", 2) gives {"3":2}.
	 */
	public static String buildJson(String key, int value) {
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private void setConfigValue(String configValue) {
		this.configValue = configValue;
	}

	@Override
	public boolean onSend(WriteBuffer buffer) {
		buffer.writeUtf8String(configValue);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		String sResult = buffer.readUtf8String();
		AppLogger.logTrace("mirror_zh", "NsSystemConfig:onRespond:83:result=" + sResult);
		// Mode 1 is kept when the key is absent or its value is not an Integer; e.g. {"3":2} gives
		// 2, while {"3":"2"} fails the cast and falls back to 1.
		int friendVerifyMode = 1;

		Object js = getJsonValue(sResult, String.valueOf(3));
		if (js != null) {
			try {
				friendVerifyMode = (int) js; // 防止js解析异常
			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.logError("mirror_zh", "NsSystemConfig:onRespond:91: friendVerifyMode parse error");
				friendVerifyMode = 1;
			}
		}

		SettingData settingData = m_service.getBackgroundManager().getSettings();
		settingData.setFriendVerifyMode(friendVerifyMode);
		settingData.save();
		EnterpriseSettingsMessage message = EnterpriseSettingsMessage.ofSubCmd(2);
		message.setFriendVerify(friendVerifyMode);
		m_service.sendPm(message);
	}
}
