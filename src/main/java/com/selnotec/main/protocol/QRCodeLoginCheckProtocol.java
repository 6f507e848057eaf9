/*
 * Sends a scanned login token under protocol 0x215 as a UTF-8 string. The reply's result byte and
 * message are forwarded to the UI as a three-status QR result, with result 0 meaning success.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.QrCodeMessage;

/**
 * 检测登录是否正确
 * @name QRCodeLoginCheckProtocol
 */
public class QRCodeLoginCheckProtocol extends BaseProtocol {
	private String token;

	public QRCodeLoginCheckProtocol(CoService service) {
		super(0x215, service);
	}

	public static void sendLoginCheck(String token) {
		QRCodeLoginCheckProtocol loginCClass = (QRCodeLoginCheckProtocol)CoService.getInstance().getProtocolHandler()
				.getCCProtocol(0x215);
		// The token is kept on the instance because onSend reads it from there when send runs.
		loginCClass.setToken(token);
		loginCClass.send();
	}

	private void setToken(String token) {
		this.token = token;
	}

	@Override
	public boolean onSend(WriteBuffer buf) {
		AppLogger.logVerbose("xyz NsQRCodeLoginCheck onSend");
		buf.writeUtf8String(token);
		return true;
	}

	@Override
	public boolean onRespond(int command, ReadBuffer buf) {
		// The reply is one result byte followed by a UTF-8 message.
		int result = buf.readByte();
		String message = buf.readUtf8String();
		m_service.sendPm(QrCodeMessage.createResultThreeStatus(result == 0, message));
		AppLogger.logDebug("qrcode", "NsQRCodeLoginCheck result=" + result + ", message=" + message);
		return true;
	}
}
