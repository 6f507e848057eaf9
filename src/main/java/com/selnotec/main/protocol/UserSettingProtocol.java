/*
 * Sends user-setting requests and applies the replies to the current user. The shared handler
 * found with getCCProtocol(0x42C) is filled by the static senders and serialized for sub-commands
 * 1 to 3. Replies update the user's sequence and verified flag and post ConfigRequest messages. A
 * reply that moves the sequence to or from zero, or any successful tag-3 reply, calls refreshAll
 * to resend group and friend data.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ConfigRequest;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.objects.GroupDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingProtocol extends RequestProtocol {

	private String message;
	private int resultCode;
	private int mode;
	/**
	 * Decides whether sub-command 3 appends valueA and valueB; it must be set on every send
	 * because the instance is shared.
	 */
	private boolean withExtras = false;
	private int valueA;
	private int valueB;
	public UserSettingProtocol(CoService svc) {
		super(0x42C, svc);
	}

	public static void sendStatus(CoService service, int mode) {
		UserSettingProtocol ccProtocol = (UserSettingProtocol) service.getProtocolHandler().getCCProtocol(0x42C);
		ccProtocol.setMode(mode);
		// Clearing the flag keeps extras from an earlier sendTimedStatus out of this send.
		ccProtocol.withExtras = false;
		ccProtocol.sendCommand(3);
	}
	public static void sendInfo(CoService service, int resultCode, String message) {
		UserSettingProtocol ccProtocol = (UserSettingProtocol) service.getProtocolHandler().getCCProtocol(0x42C);
		ccProtocol.setResult(resultCode,message);
		ccProtocol.sendCommand(1);
	}

	public static void sendQuery(CoService service) {
		UserSettingProtocol ccProtocol = (UserSettingProtocol) service.getProtocolHandler().getCCProtocol(0x42C);
		ccProtocol.sendCommand(2);
	}
	public static void sendTimedStatus(CoService service, int mode, int aduitId, int aduitDuration) {
		UserSettingProtocol ccProtocol = (UserSettingProtocol) service.getProtocolHandler().getCCProtocol(0x42C);
		ccProtocol.setMode(mode);
		ccProtocol.withExtras = true;
		ccProtocol.valueA = aduitId;
		ccProtocol.valueB = aduitDuration;
		ccProtocol.sendCommand(3);
	}
	private void setMode(int mode) {
		this.mode = mode;
	}
	private void setResult(int code, String msg) {
		message = msg;
		resultCode = code;
	}

	/**
	 * Sub-commands 1 to 3 each write their body, and any other value returns false.
	 */
	@Override
	protected boolean writeCommandBody(int _subCMD, WriteBuffer p) {
		switch (_subCMD) {
		case 1:
			p.writeInt(resultCode);
			p.writeUtf8String(message);
			break;
		case 2:
			break;
		case 3:
			// Only the low byte of mode is sent; for example, 300 becomes 44.
			p.writeByte((byte) mode);
			if(withExtras)
			{
				p.writeInt(valueA);
				p.writeInt(valueB);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer b) {
		byte tag = b.readByte();
		int size;
		switch (tag) {

		case 1: {
			size = b.readShort();
			String message = b.readUtf8String();
			ConfigRequest arg = ConfigRequest.create(1);
			arg.setVisible(size == 0);
			arg.setBody(message);
			// A size of 0 marks success, and only then does an int follow the message. That int
			// becomes the new sequence, so a move from 0 to 5 triggers refreshAll while 5 to 7
			// does not.
			if (size == 0) {
				arg.setKind(b.readInt());
				GroupDetail detail = m_service.getCurrentUser();
				int oldSeq = detail.getSequence();
				int newSeq = arg.getKind();
				detail.setSequence(arg.getKind());
				detail.setVerified(false);
				if (oldSeq == 0 || newSeq == 0)
					refreshAll();
				// The stored clear time is the user's sequence just set above.
				m_service.getUserInfoManager().getUserDataPrefs().setMsgClearTime(detail.getId(), detail.getSequence());
			}
			m_service.sendPm(arg);

			break;
		}
		case 2: {
			String userSetting = b.readUtf8String();
			try {
				JSONObject json = new JSONObject(userSetting);
				// optInt gives 0 for a missing key, so an absent clear_time counts as a zero
				// sequence.
				int type = json.optInt("user_type");
				int time = json.optInt("clear_time");
				GroupDetail detail = m_service.getCurrentUser();
				int oldSeq = detail.getSequence();
				detail.setSequence(time);
				detail.setCount(type);
				// The verified flag and refresh are touched only when the sequence actually
				// changes. The ConfigRequest is always sent, and type 1 sets enabled.
				if (oldSeq != time) {
					detail.setVerified(false);
					if (oldSeq == 0 || time == 0)
						refreshAll();
				}
				ConfigRequest arg = ConfigRequest.create(2);
				arg.setKind(time);
				arg.setEnabled(type == 1 ? true : false);
				m_service.sendPm(arg);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
		case 3: {
			size = b.readShort();
			b.readUtf8String();
			// The message text is skipped. The logout type is read even when size is nonzero, but
			// nothing else is read then.
			byte logoutType = b.readByte();
			if (size == 0) {
				if (logoutType == 0) {
					// For logout type 0, an operation byte follows: 0 clears verified and reloads
					// chat messages, and 1 sets verified.
					byte operation = b.readByte();
					if (operation == 0) {
						m_service.getCurrentUser().setVerified(false);
						m_service.getChatMsgManager().load();
					} else if (operation == 1) {
						m_service.getCurrentUser().setVerified(true);
					}

				} else if (logoutType == 1) {
					m_service.getCurrentUser().setVerified(true);
					// ConfigRequest 4 is sent only when the user's count is nonzero.
					if (m_service.getCurrentUser().getCount() != 0) {
						ConfigRequest cr = ConfigRequest.create(4);
						cr.setVisible(true);
						m_service.sendPm(cr);
					}

				}
				// Runs for every successful reply, whatever the logout type.
				refreshAll();
			}
			break;
		}
		}
	}

	/**
	 * Marks all recent entries as updated, then sends a department group request, the current
	 * group info, a friend refresh, a full group request and the visible friend entries, in that
	 * order.
	 */
	private void refreshAll() {
		m_service.getObjectManager().getRecentlyBG().notifyAllUpdated();
		EnterpriseGroupProcess pm = m_service.getObjectManager().getGroupBG().buildDepartGroupPM(false);
		m_service.sendPm(pm);
		GroupInfoPacket.sendCurrent(m_service);
		m_service.getObjectManager().getFriendSpBG().sendRefreshAll();
		pm = m_service.getObjectManager().getGroupBG().buildFullGroupPM();
		m_service.sendPm(pm);
		m_service.getObjectManager().getFriendSpBG().sendVisibleSps();
	}
}
