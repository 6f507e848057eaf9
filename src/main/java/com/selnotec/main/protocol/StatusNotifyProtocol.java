/*
 * Sends command 0x484 with no body and turns the reply's two bytes, state and then type, into a
 * GroupInviteMessage created with sub-command 1. That message is then dispatched through sendPm.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.GroupInviteMessage;

public class StatusNotifyProtocol extends BaseProtocol
{

	public StatusNotifyProtocol(CoService service)
	{
		super(0x484, service);
	}

	public static void requestStatus(CoService service)
	{
		StatusNotifyProtocol ccProtocol = (StatusNotifyProtocol) service.getProtocolHandler().getCCProtocol(0x484);
		ccProtocol.send();
	}



	@Override
	public void onRespond(ReadBuffer loBuffer)
	{
		byte state = loBuffer.readByte();
		byte type = loBuffer.readByte();

		GroupInviteMessage realPM = GroupInviteMessage.createWithSubCmd(1);
		realPM.setState(state);
		realPM.setType(type);
		m_service.sendPm(realPM);
	}

	@Override
	protected boolean onSend(WriteBuffer loBuffer)
	{
		return true;
	}
}
