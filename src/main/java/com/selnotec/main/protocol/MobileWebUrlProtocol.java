/*
 * Requests web page URLs from the server under protocol id 1837. Each static request sets a page
 * type on the protocol object and sends sub-command 1. The reply carries the URL and repeats the
 * type, which onRespond maps to a BackgroundMessage kind before sending it to the UI.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.BackgroundMessage;

public class MobileWebUrlProtocol extends RequestProtocol {
	public MobileWebUrlProtocol(CoService coService) {
		super(1837, coService);
	}
	/**
	 * paramType selects the page. paramValue and paramText are sent only for type 20, and they
	 * keep their values from the last requestUrlWithParam call because the other requests never
	 * reset them.
	 */
	private int paramType = 0;
	private int paramValue = -1;
	private String paramText;
	
	//请求默认页面
	public static void requestDefaultUrl(CoService service){
		MobileWebUrlProtocol mwProtocol = (MobileWebUrlProtocol)service.getProtocolHandler().getCCProtocol(1837);
		mwProtocol.setParamType(0);
		mwProtocol.sendCommand(1);
	}
	
	public static void requestUrlType17(CoService service){
		MobileWebUrlProtocol mwProtocol = (MobileWebUrlProtocol)service.getProtocolHandler().getCCProtocol(1837);
		mwProtocol.setParamType(17);
		mwProtocol.sendCommand(1);
	}


	public static void requestUrlType1(CoService service){
		MobileWebUrlProtocol mwProtocol = (MobileWebUrlProtocol)service.getProtocolHandler().getCCProtocol(1837);
		mwProtocol.setParamType(1);
		mwProtocol.sendCommand(1);
	}

	public static void requestUrlType4(CoService service){
		MobileWebUrlProtocol mwProtocol = (MobileWebUrlProtocol)service.getProtocolHandler().getCCProtocol(1837);
		mwProtocol.setParamType(4);
		mwProtocol.sendCommand(1);
	}

	//请求带参数Url
	public static void requestUrlWithParam(CoService service, int value,String param){
		MobileWebUrlProtocol mwProtocol = (MobileWebUrlProtocol)service.getProtocolHandler().getCCProtocol(1837);
		mwProtocol.setParamType(20);
		mwProtocol.setParamValue(value);
		mwProtocol.setParamText(param);
		mwProtocol.sendCommand(1);
	}
	

	private void setParamType(int type){
		this.paramType = type;
	}
	private void setParamValue(int value){
		this.paramValue = value;
	}
	private void setParamText(String text){
		this.paramText = text;
	}

	@Override
	public boolean writeCommandBody(int CMD, WriteBuffer wBuf) {
		AppLogger.logDebug("NsMobileWebUrl, 0x72d, onSend, subCMD= " + CMD + ", paramType= " + this.paramType);
		if (CMD == 1) {
			wBuf.writeByte((byte) this.paramType);
			// The body is one type byte, plus an int and a UTF-8 string for type 20. For example,
			// requestUrlWithParam(s, 5, text) writes byte 20, int 5, then text.
			if (this.paramType == 20) {
				wBuf.writeInt(this.paramValue);
				wBuf.writeUtf8String(this.paramText);
			}
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rBuf) {
		final byte CMD_ID = rBuf.readByte();
		String message = "NsMobileWebUrl, 0x72d, onRespond, subID= " + CMD_ID;
		if (CMD_ID == 1) {
			// Status byte 0 means success, and only then do the URL and the repeated type follow.
			boolean result = rBuf.readByte() == 0;
			message = message + ", result= " + result;
			// The message starts as kind 8 with no URL, and that is what goes out on failure or
			// for a type the switch does not list.
			BackgroundMessage msg = BackgroundMessage.create(8);
			if (result) {
				String sURL = rBuf.readUtf8String();
				byte _paramType = rBuf.readByte();
				message = message + ", _paramType= " + _paramType + ", url= " + sURL;
				// Returned types map to message kinds as follows: 0 to 5, 1 to 6, 4 to 7, 17 to 12
				// and 20 to 11.
				switch (_paramType) {
					case 1:
						msg = BackgroundMessage.create(6);
						msg.setUrl(sURL);
						break;

					case 4:
						msg = BackgroundMessage.create(7);
						msg.setUrl(sURL);
						break;
					case 0:
						msg = BackgroundMessage.create(5);
						msg.setUrl(sURL);
						break;
					case 17:
						msg = BackgroundMessage.create(12);
						msg.setUrl(sURL);
						break;
					case 20://带参数
						msg = BackgroundMessage.create(11);
						msg.setUrl(sURL);
						break;
				}
			}
			m_service.sendPm(msg);
		}
		// Replies with a sub-command other than 1 are only logged.
		AppLogger.logDebug(message);
	}
}
