/*
 * Signals the end of a reminder sync. Any reply enables the reminder manager and broadcasts all
 * reminders without reading from the buffer; onSend returns false.
 */
package com.selnotec.main.protocol.remind;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.protocol.BaseProtocol;

public class SyncRemind extends BaseProtocol
{
	public SyncRemind(CoService service) {
		super(PROTOCOL_ID, service);
	}
	
	@Override
	public boolean onSend(WriteBuffer wb) {
		return false;
	}
	
	@Override
	public void onRespond(ReadBuffer rb){
		m_service.getObjectManager().getFriendBG().setEnabled(true);
		m_service.getObjectManager().getFriendBG().sendAllReminders();
	}

	public final static int PROTOCOL_ID = 0x55A;
}
