/*
 * Deletes a reminder. The request carries the int returned by the reminder's getDeadline, and the
 * reply's result and reminder id are forwarded as a one-entry RemindPM built with forSubCmd(2).
 */
package com.selnotec.main.protocol.remind;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ScheduleInfo;
import com.selnotec.main.processPM.RemindPM;
import com.selnotec.main.protocol.BaseProtocol;

public class DeleteRemind extends BaseProtocol
{
	public static void request(CoService service, ScheduleInfo remind)
	{
		DeleteRemind protocol = (DeleteRemind) service.getProtocolHandler().getCCProtocol(PROTOCOL_ID);
		protocol.setRemind(remind);
		protocol.send();
	}

	public DeleteRemind(CoService service)
	{
		super(PROTOCOL_ID, service);
	}

	@Override
	public boolean onSend(WriteBuffer wb)
	{
		wb.writeInt(remind.getDeadline());
		return true;
	}

	private void setRemind(ScheduleInfo remind)
	{
		this.remind = remind;
	}

	@Override
	public void onRespond(ReadBuffer rb)
	{
		byte result = rb.readByte();
		int remindId = rb.readInt();
	
		RemindPM m = RemindPM.forSubCmd(2);

		m.setSize(1);
		m.setResult(0,result) ;
		m.setId(0,remindId) ;
		// Only a zero result removes the reminder locally, but the message is sent in every case,
		// so a failure code still reaches the client.
		if (result == 0)
		{
			m_service.getObjectManager().getFriendBG().removeReminder(remindId);
		}
		m_service.sendPm(m);
	}

	private ScheduleInfo remind = null;

	public final static int PROTOCOL_ID = 0x555;
}
