/*
 * Requests a message status record and handles the reply; the request body is empty. The reply
 * holds type, target id, time, client message id and status. Only for type 1 are the target id and
 * status forwarded to the client as a ResultDangerousMessage and stored in DangerousPrefs; other
 * types are only logged.
 */
package com.selnotec.main.protocol.userstatus;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.DangerousPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ResultDangerousMessage;
import com.selnotec.main.protocol.BaseProtocol;

public class MsgStatus extends BaseProtocol
{
	public MsgStatus(CoService service)
	{
		super(PROTOCOL_ID, service);
	}

	public static void request(CoService service)
	{
		MsgStatus protocol = (MsgStatus) service.getProtocolHandler().getCCProtocol(PROTOCOL_ID);
		protocol.send();
	}

	@Override
	public void onRespond(ReadBuffer rb)
	{
		// The base handler runs first, then the five fields are read in wire order.
		super.onRespond(rb);

		byte type = rb.readByte();
		int targetId = rb.readInt();
		int time = rb.readInt();
		int client_msg_id = rb.readInt();
		byte status = rb.readByte();

		AppLogger.logInfo("0x980 3 onRespond type:" + type);
		AppLogger.logInfo("0x980 3 onRespond targetId:" + targetId);
		AppLogger.logInfo("0x980 3 onRespond sendTime:" + time);
		AppLogger.logInfo("0x980 3 onRespond client_msg_id:" + client_msg_id);
		AppLogger.logInfo("0x980 3 onRespond status:" + status);
		
		if(type == 1)
		{
			ResultDangerousMessage message = ResultDangerousMessage.create();
			message.setResultDangerousUid(targetId);
			message.setResultDangerous(status);
			m_service.sendPm(message);
			
			DangerousPrefs dangerousPrefs = DangerousPrefs.getInstance(m_service);
			dangerousPrefs.setDangerousUid(targetId);
			dangerousPrefs.setDangerousStatus(status);
		}
	}

	@Override
	protected boolean onSend(WriteBuffer wb)
	{
		// Returning true sends the request with nothing written to it.
		return true;
	}

	public final static int PROTOCOL_ID = 0x980;
}
