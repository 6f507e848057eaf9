/*
 * Sends a login token under protocol 0x208 and forwards the reply as a two-status QR result. On
 * success it also records the login time, saves the login user data and updates the entry returned
 * by getAccount(5). That entry gets a new signature text and last-seen time and is then refreshed
 * in the friend list and recent contacts.
 */
package com.selnotec.main.protocol;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.processPM.QrCodeMessage;

/**
 * pc登录
 * @name QRCodeLoginProtocol
 */
public class QRCodeLoginProtocol extends BaseProtocol {
	private String token;

	public QRCodeLoginProtocol(CoService service) {
		super(0x208, service);
	}

	public static void sendQRCodeLogin(String token) {
		QRCodeLoginProtocol loginClass = (QRCodeLoginProtocol)CoService.getInstance().getProtocolHandler()
				.getCCProtocol(0x208);
		loginClass.setToken(token);
		loginClass.send();
	}

	private void setToken(String token) {
		this.token = token;
	}

	@Override
	public boolean onSend(WriteBuffer buf) {
		buf.writeUtf8String(token);
		return true;
	}

	@Override
	public boolean onRespond(int command, ReadBuffer buf) {
		int result = buf.readByte();
		String message = buf.readUtf8String();
		// Only result 0 counts as success. Any other result still forwards the server's message
		// but changes no local state.
		boolean resultFlag = result == 0;
		m_service.sendPm(QrCodeMessage.createResultTwoStatus(resultFlag, message));
		if (resultFlag) {
			// The same timestamp goes to the session state and the entry from getAccount(5); the
			// login data is saved.
			int time = TimeUtil.getElapsedSeconds();
			m_service.getSessionState().pcLoginTime = time;
			m_service.getDataManager().getLoginDataDb().saveLoginUser(m_service);
			ObjectManager objectManager = m_service.getObjectManager();
			FriendEntry entry = objectManager.getAccount(5);
			entry.setSignature(m_service.getString(R.string.pc_already_login_can_send_file));
			entry.setLastSeen(time);
			// The entry is replaced after both setters run, so the friend list picks up the new
			// signature and time.
			objectManager.replaceFriend(entry.getId());
			// The recent-contacts count is updated under the entry's hash key with the same
			// timestamp.
			m_service.getObjectManager().getRecentlyBG().updateRecentCount(entry.getHashKey(), time, false, true);
		}
		AppLogger.logDebug("qrcode", "sendNsQRCodeLogin result=" + result + ", message=" + message);
		return true;
	}
}
