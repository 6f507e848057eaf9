/*
 * Asks the server for the status of one user id and forwards the answer. request stores the uid on
 * the shared instance before sending, and onSend writes it as an int. The reply's uid and status
 * byte are passed on as a CloseDangerousMessage.
 */
package com.selnotec.main.protocol.userstatus;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.CloseDangerousMessage;
import com.selnotec.main.protocol.BaseProtocol;

public class UserStatus extends BaseProtocol
{
	public UserStatus(CoService service)
	{
		super(PROTOCOL_ID, service);
	}

	public static void request(CoService service, int _uid)
	{
		UserStatus protocol = (UserStatus) service.getProtocolHandler().getCCProtocol(PROTOCOL_ID);

		protocol.setUid(_uid);
		protocol.send();
	}

	public void setUid(int _uid)
	{
		uid = _uid;
	}

	@Override
	protected boolean onSend(WriteBuffer wb)
	{
		wb.writeInt(uid);

		return true;
	}

	@Override
	protected boolean onRespond(int errorcode, ReadBuffer rb)
	{
		// This local uid hides the field, so the message carries the id from the reply rather than
		// the one that was requested.
		int uid = rb.readInt();
		byte status = rb.readByte();

		AppLogger.logInfo("0x981 uid:" + uid);
		AppLogger.logInfo("0x981 status:" + status);

		
		CloseDangerousMessage message = CloseDangerousMessage.create();
		message.setDangerousStatus(status);
		message.setDangerousUid(uid);
		m_service.sendPm(message);
	
		
		return true;
	}

	private int uid;

	public final static int PROTOCOL_ID = 0x981;
}
