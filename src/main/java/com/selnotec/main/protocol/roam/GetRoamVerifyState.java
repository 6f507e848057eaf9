/*
 * Asks the server, under protocol 2353, whether roaming needs verification. sendRequest reuses the
 * registered instance and sends a header-only request. onRespond passes the one-byte reply on
 * unchanged as the verify state of a password message with sub-command 4.
 */
package com.selnotec.main.protocol.roam;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.protocol.BaseProtocol;

public class GetRoamVerifyState extends BaseProtocol {
	public GetRoamVerifyState(CoService service) {
		super(2353, service);
	}
	
	public static void sendRequest(CoService service) {
		// The instance registered under 2353 is reused rather than built, so it must be a
		// GetRoamVerifyState or the cast throws.
		GetRoamVerifyState vProtocol = (GetRoamVerifyState)service.getProtocolHandler().getCCProtocol(2353);
		vProtocol.send();
	}

	@Override
	public void onRespond(ReadBuffer aRb) {
		byte needVerify = aRb.readByte();
		AppLogger.logTrace("NsGetRoamVerifyState", "NsGetRoamVerifyState: needVerify="+needVerify);
		NetChatPasswordPM pm = NetChatPasswordPM.forSubCmd(4);
		pm.setVerifyState((int) needVerify);
		m_service.sendPm(pm);
	}

	@Override
	protected boolean onSend(WriteBuffer aWb) {
		// send header only.
		return true;
	}

}
