/*
 * Changes the account password under command 2072 and waits for the answer. setPassword fills both
 * passwords, sends command 0 and blocks for up to 40 seconds for the reply. onRespond turns a
 * type-0 reply into a login request with sub command 25 that carries the status and a text.
 */
package com.selnotec.main.protocol;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.processPM.LoginRequest;

public class SetPasswordProtocol extends RequestProtocol {
	
	public SetPasswordProtocol(CoService svr) {
		super(2072, svr);
	}

	private String oldPassword = null;
	private String newPassword = null;
	
	public static boolean setPassword(CCProtocolHandler handler, String oldPassword, String newPassword) {
		SetPasswordProtocol s = (SetPasswordProtocol) handler
				.getCCProtocol(2072);
		s.oldPassword = oldPassword;
		s.newPassword = newPassword;
		s.sendCommand(0);
		// Returns whatever WaitForReply reports after at most 40000 ms. The password outcome
		// itself reaches the UI through onRespond.
		return s.WaitForReply(40000);
	}

	@Override
	public boolean writeCommandBody(int iCommand, WriteBuffer wb) {
		// Only command 0 carries a body: the old password followed by the new one, both as UTF-8.
		if (iCommand == 0) {
			wb.writeUtf8String(oldPassword);
			wb.writeUtf8String(newPassword);
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {
		byte _type = rb.readByte();
		switch (_type) {
		case 0: {
			byte status = rb.readByte();
			LoginRequest ui_pm = LoginRequest.create(25);
			ui_pm.setPasswordResult(status);
			// A non-zero status is followed by an error text, and the session's lastMsgId and
			// lastKeyName are reset. On success, no text follows, so the success string is taken
			// from resources.
			if (status != 0) {
				String errorStr = rb.readUtf8String();
				ui_pm.setPsdResult(errorStr);
				LsParser ls = m_service.getSessionState();
				ls.lastMsgId = -18;
				ls.lastKeyName = "";
			} else {
				ui_pm.setPsdResult(m_service.getString(R.string.setting_success));
			}
			AppLogger.logVerbose("NsSetPassword, sendNsSetPassword, result: " + status);
			m_service.sendPm(ui_pm);
		}
			break;
		// Any other reply type is ignored and the rest of its body is left unread.
		default:
			break;
		}
	}
}
