/*
 * Handles a server notice that a reminder has fired; onSend returns false. The reminder id and the
 * notify time, given in the seconds that TimeUtil.formatSeconds expects, are forwarded as a
 * one-entry RemindPM built with forSubCmd(4). The same time is then stored as the reminder's
 * duration.
 */
package com.selnotec.main.protocol.remind;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.background.RemindManager;
import com.selnotec.main.processPM.RemindPM;
import com.selnotec.main.protocol.BaseProtocol;

public class RemindDone extends BaseProtocol
{
	public RemindDone(CoService service)
	{
		super(PROTOCOL_ID, service);
	}

	@Override
	public boolean onSend(WriteBuffer wb)
	{
		return false;
	}

	
	@Override
	public void onRespond(ReadBuffer rb)
	{
		int remindId = rb.readInt();
		int notify_time = rb.readInt();
		RemindPM m = RemindPM.forSubCmd(4);

		m.setSize(1) ;
		m.setId(0, remindId);
		m.setTime(0, notify_time);
		// The message goes out before the local reminder is looked up and updated.
		m_service.sendPm(m);

		RemindManager manager = m_service.getObjectManager().getFriendBG();
		AppLogger.logVerbose("NsRemindDone,remind:" + remindId + ",notify time:"
				+ TimeUtil.formatSeconds(notify_time, "yyyy-MM-dd HH:mm:ss"));
		manager.getReminder(remindId).setDuration(notify_time);
	}

	public final static int PROTOCOL_ID = 0x559;
}
