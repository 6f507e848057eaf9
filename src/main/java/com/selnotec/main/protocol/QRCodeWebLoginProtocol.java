/*
 * Sends a web login token under protocol 0x888 as a UTF-8 string. The reply's result byte and
 * message are forwarded to the UI as a four-status QR result, with result 0 meaning success.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.QrCodeMessage;

/**
 * 网页登录
 * @name QRCodeWebLoginProtocol
 */
public class QRCodeWebLoginProtocol extends BaseProtocol {
	private String token;
	
	public QRCodeWebLoginProtocol(CoService service) {
		super(0x888, service);
	}

	public static void sendWebLogin(String token) {
		QRCodeWebLoginProtocol loginCClass = (QRCodeWebLoginProtocol)CoService.getInstance().getProtocolHandler()
				.getCCProtocol(0x888);
		// The token is stored first because onSend reads it from the field.
		loginCClass.setToken(token);
		loginCClass.send();
	}

	private void setToken(String token) {
		this.token = token;
	}

	@Override
	public boolean onSend(WriteBuffer buf) {
		buf.writeUtf8String(token);
		return true;
	}

	@Override
	public boolean onRespond(int command, ReadBuffer buf) {
		int result = buf.readByte();
		String message = buf.readUtf8String();
		// Nothing local changes here; only the result and message are passed on.
		m_service.sendPm(QrCodeMessage.createResultFourStatus(result == 0, message));
		AppLogger.logDebug("qrcode", "NsQRCodeWebLogin result=" + result + ", message=" + message);
		return true;
	}
}
