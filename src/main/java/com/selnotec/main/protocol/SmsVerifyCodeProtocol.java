/*
 * Requests a device verification code by SMS (command 0x863, sub-command 1). The two senders
 * differ only in the platform string they store before the send. writeCommandBody puts that
 * string, with sms_type 1, into a JSON string. A reply with status 1 carries a phone number, which
 * is passed on in a LoginRequest of type 38.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.LoginRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备校验验证码获取请求
 */
public class SmsVerifyCodeProtocol extends RequestProtocol {

	private String platform;

	public SmsVerifyCodeProtocol(CoService service) {
		super(0x863, service);

	}

	public static void sendLoginDeviceVerify() {
		SmsVerifyCodeProtocol protocol = (SmsVerifyCodeProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x863);
		protocol.setPlatform("login_device_verify");
		protocol.sendCommand(1);
	}

	public static void sendClientVerify() {
		SmsVerifyCodeProtocol protocol = (SmsVerifyCodeProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x863);
		protocol.setPlatform("client");
		protocol.sendCommand(1);
	}

	private void setPlatform(String platform) {
		this.platform = platform;
	}

	@Override
	protected boolean writeCommandBody(int subCmd, WriteBuffer buffer) {
		switch (subCmd) {
		case 1:
			JSONObject jsonObject = new JSONObject();
			// On a JSONException the stack trace is printed, and whatever was put so far is still
			// written.
			try {
				jsonObject.put("sms_type", 1);
				jsonObject.put("platform", platform);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			buffer.writeGbkString(jsonObject.toString());
			AppLogger.logTrace("mirror_zh", "NsGetSMSVerifyCode:onSend:38:jsonObject=" + jsonObject);
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		byte success = buffer.readByte();
		// Only 1 means success here; 0 or any other value is dropped and no message is sent.
		if (success==1) {
			String phone = buffer.readGbkString();
			LoginRequest request = LoginRequest.create(38);
			request.setVerifyCodeRequest(phone);
			CoService.getInstance().sendPm(request);
		}
	}
}
