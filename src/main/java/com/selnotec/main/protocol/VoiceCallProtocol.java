/*
 * Starts the request side of a real-time voice call under protocol 2131 and reacts to the server's
 * answer. sendVoiceCall stores the call type, id and data on the protocol object and sends
 * sub-command 0 with only the type byte and id int. callData stays local and is handed to
 * RealTimeVoiceMgr.startRecord when the server accepts.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.realTimeVoice.RealTimeVoiceMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCallProtocol extends RequestProtocol
{

	private int callId = 0;
	private byte callType = 0;
	private String callData;

	public VoiceCallProtocol(CoService coService)
	{
		super(2131, coService);
	}

	public static void sendVoiceCall(byte callType, int callId, String callData)
	{
		VoiceCallProtocol rvxGroupMember = (VoiceCallProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2131);
		rvxGroupMember.callType = callType;
		rvxGroupMember.callId = callId;
		rvxGroupMember.callData = callData;
		rvxGroupMember.sendCommand(0);
	}

	@Override
	public boolean writeCommandBody(int subCmd, WriteBuffer wb)
	{
		if (subCmd == 0)
		{
			wb.writeByte(callType);
			wb.writeInt(callId);
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb)
	{
		int result = -1;
		byte subCmd = rb.readByte();
		RealTimeVoiceMgr rtvMgr = CoService.getInstance().getRealTimeVoiceMgr();

		switch (subCmd)
		{
		case 0:
			byte callType = rb.readByte();
			int callId = rb.readInt();
			// A reply whose id or type differs from the manager's current call is ignored, and its
			// JSON is left unread.
			if(callId != rtvMgr.getChannelId() || callType != rtvMgr.getType())
				return;
			String json = rb.readUtf8String();
			try
			{
				JSONObject jsonObject = new JSONObject(json);
				result = jsonObject.optInt("result");
				// Result 0 starts recording. Any other result shows the server's desc text and
				// posts RealTimeVoicePM sub-command 35.
				if (result == 0)
					rtvMgr.startRecord(callData);
				else
				{
					final String desc = jsonObject.optString("desc");
					CoService.getInstance().sendTextToUi(desc);
					RealTimeVoicePM voicePM = RealTimeVoicePM.forSubCmd(35);
					CoService.getInstance().sendPm(voicePM);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;
		case 1:
		{
			// Sub-command 1 stops the call only when its status byte is 0.
			if(rb.readByte() == 0)
				rtvMgr.stopRtvCall();
		}
		break;
		}
	}
}
