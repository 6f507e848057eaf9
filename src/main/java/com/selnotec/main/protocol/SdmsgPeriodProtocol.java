/*
 * Sends the sdmsg_period setting to the server as JSON under protocol id 2179 and applies the
 * server's reply. sendSdmsgPeriod builds the JSON into settingsJson and sends it only if that
 * worked, and onSend writes that string. onRespond parses the reply, stores the period in the
 * background settings and notifies the UI with SettingsProcessMessage 3, or with 4 on a JSON
 * error.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.SettingsProcessMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class SdmsgPeriodProtocol extends BaseProtocol {
	private static final String TAG="dw";
	
	public SdmsgPeriodProtocol(CoService service) {
		super(2179, service);
	}
	
	public static void sendSdmsgPeriod( int period){
		SdmsgPeriodProtocol smpp = (SdmsgPeriodProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(2179);
		if( smpp.buildSettings(period)){
			smpp.send();
		}
	}
	
	/**
	 * buildSettings sets this field and onSend reads it, so it holds the body of the latest
	 * request.
	 */
	private String settingsJson;
	
	private boolean buildSettings( int period){
		try {
			JSONObject settings = new JSONObject();
			// Example: a period of 30 gives the body {"sdmsg_period":30}.
			settings.put("sdmsg_period", period);
			settingsJson = settings.toString();
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			
			// A JSON failure reports SettingsProcessMessage 4 and returns false, so nothing is
			// sent.
			SettingsProcessMessage spm = SettingsProcessMessage.create(4);
			m_service.sendPm(spm);
			return false;
		}
	}

	@Override
	public boolean onSend(WriteBuffer wBuf) {
		// The request is written as GBK, while the reply is read as UTF-8.
		wBuf.writeGbkString(settingsJson);
		return true;
	}

	@Override
	public boolean onRespond(int cmd, ReadBuffer rBuf) {
		try {
			JSONObject settings = new JSONObject( rBuf.readUtf8String());
			AppLogger.logTrace("protocolInfo", "NsModifyGlobalSettings(onRespond): "+settings.toString());
			// A reply without the key is only logged. The method returns true in every case.
			if( settings.has("sdmsg_period"))
			{
				int period = settings.getInt("sdmsg_period");
				m_service.getBackgroundManager().getSettings().setSdmsgPeriod( period);
				SettingsProcessMessage spm = SettingsProcessMessage.create(3);
				spm.setValue11( period);
				m_service.sendPm(spm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SettingsProcessMessage spm = SettingsProcessMessage.create(4);
			m_service.sendPm(spm);
		}
		
		return true;
	}

}
