package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.AppInfoPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

import org.json.JSONArray;

public class GetServerListProtocol extends BaseProtocol {

	public GetServerListProtocol(CoService coService) {
		super(0x216, coService);
	}

	@Override
	public boolean onRespond(int errorCode, ReadBuffer rb) {
		// The host count is one signed byte, followed by that many UTF-8 host strings.
		byte num = rb.readByte();
		JSONArray array = new JSONArray();
		for(int i=0;i<num;i++) {
			String host = rb.readUtf8String();
			array.put("http://" + host + ":5002/");
		}
		AppLogger.logInfo("debugTest","NsGetLsList,onRespond,num: "+num+" , "+array.toString());
		android.content.Context context = m_service;
		AppInfoPrefs reservePrefs = AppInfoPrefs.getInstance(context);
		reservePrefs.setNsLoginAddress(array);
		return true;
	}

	@Override
	public boolean onSend(WriteBuffer wb) {
		return true;
	}

	public static void sendRequest() {
		// The service comes from CoService.getInstance rather than from a caller, so it must
		// already exist when this is called.
		CoService coService = CoService.getInstance();
		GetServerListProtocol p = (GetServerListProtocol) coService.getProtocolHandler().getCCProtocol(0x216);
		p.send();
	}

}
