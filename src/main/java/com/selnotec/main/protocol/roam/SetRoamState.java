/*
 * Sets the roaming state on the server under protocol 2352 and reports the outcome as a password
 * message with sub-command 1. sendSetRoamState stores its arguments on the shared registered
 * instance before send, so onSend reads them from fields. onRespond reads more fields only on
 * success, and copies the returned open state onto the logged-in user's group detail.
 */
package com.selnotec.main.protocol.roam;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.protocol.BaseProtocol;

public class SetRoamState extends BaseProtocol {
	private byte	state;
	private byte	type;
	private String	password;

	public SetRoamState(CoService service) {
		super(2352, service);
	}

	@Override
	protected boolean onSend(WriteBuffer aWb) {
		aWb.writeByte(state);
		aWb.writeByte(type);
		// The password string follows the two bytes only when the type field is 1; any other value
		// sends just the two bytes.
		if (1 == type) {
			aWb.writeGbkString(password);
		}
		return true;
	}

	public static void sendSetRoamState(CoService aService, byte wakeFlag, byte type, String password) {
		SetRoamState vProtocol = (SetRoamState) aService.getProtocolHandler().getCCProtocol(2352);
		vProtocol.setParams(wakeFlag, type, password);
		vProtocol.send();
	}

	private void setParams(byte wakeFlag, byte type, String password) {
		this.type = wakeFlag;
		this.state = type;
		this.password = password;
	}

	@Override
	public void onRespond(ReadBuffer aRb) {
		byte result = aRb.readByte();
		NetChatPasswordPM pm = NetChatPasswordPM.forSubCmd(1);
		pm.setState( 0 == result );
		
		// Only a zero result is followed by the operate-type and open-state bytes. An open state
		// of 1 marks the loaded detail silent, and any other value clears it. If no detail loads
		// for the session key, only the message is sent.
		if ( 0 == result ) {
			byte operateType = aRb.readByte();
			byte passwdOpenState = aRb.readByte();
			
			pm.setOperateType(operateType);
			pm.setPasswdOpenState(passwdOpenState);
			
			int groupId = m_service.getSessionState().msgKey;
			GroupDetail detail = m_service.getObjectManager().loadLoginUser(groupId);			
			if ( detail != null ) {
				detail.setSilent(1 == passwdOpenState);
			}
		}
		
		m_service.sendPm(pm);
	}

}
