/*
 * Asks the server to delete chat records under one of seven sub-commands, and handles the reply.
 * Each static sender fetches the shared instance registered under 1819, sets the fields its
 * sub-command needs and calls sendCommand, which reaches writeCommandBody. The fields are not
 * cleared, so a value such as subType stays from an earlier call until it is overwritten.
 * Sub-commands 1 to 6 write one or more contacts of five ints each, and 7 writes two parameters. A
 * reply for sub-id 7 carries JSON: its result is posted as a ChatRequest and its target has its
 * message flags cleared. Other sub-ids carry one result byte, which is only logged.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.DateTimeData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	协议：0x071B，彻底删除联系人聊天记录
 */
public class ThoroughDeleteMsgProtocol extends RequestProtocol
{
	private DateTimeData contact;
	private List<DateTimeData> contactList;
	/**
	 * Written in place of the month by sub-commands 2, 3, 5 and 6.
	 */
	private int subType;
	private int paramD;
	private int paramE;


	public static void sendParams(CoService service, int dParam, int eParam) {
		ThoroughDeleteMsgProtocol protocol = (ThoroughDeleteMsgProtocol) service.getProtocolHandler().getCCProtocol(1819);
		protocol.paramD = dParam;
		protocol.paramE = eParam;
		protocol.sendCommand(7);
	}

	public static void sendContact(CoService service, DateTimeData contact) {
		ThoroughDeleteMsgProtocol protocol = (ThoroughDeleteMsgProtocol) service.getProtocolHandler().getCCProtocol(1819);
		protocol.contact = contact;
		protocol.sendCommand(1);
	}

	public static void sendContactWithValue(CoService service, DateTimeData dateTimeData, int deleteValue) {
		ThoroughDeleteMsgProtocol protocol = (ThoroughDeleteMsgProtocol) service.getProtocolHandler().getCCProtocol(1819);
		protocol.contact = dateTimeData;
		protocol.subType = deleteValue;
		protocol.sendCommand(2);
	}

	public static void sendContactRemove(CoService service, DateTimeData dateTimeData, int noDeleteValue) {
        ThoroughDeleteMsgProtocol protocol = (ThoroughDeleteMsgProtocol) service.getProtocolHandler().getCCProtocol(1819);
        protocol.contact = dateTimeData;
        protocol.subType = noDeleteValue;
        protocol.sendCommand(3);
    }

	public static void sendContactListWithValue(CoService service, List<DateTimeData> contactList, int noDeleteValue) {
        ThoroughDeleteMsgProtocol protocol = (ThoroughDeleteMsgProtocol) service.getProtocolHandler().getCCProtocol(1819);
        protocol.contactList = contactList;
        protocol.subType = noDeleteValue;
        protocol.sendCommand(5);
    }

	public static void sendContactList(CoService service, List<DateTimeData> contactList) {
		ThoroughDeleteMsgProtocol protocol = (ThoroughDeleteMsgProtocol) service.getProtocolHandler().getCCProtocol(1819);
		protocol.contactList = contactList;
		protocol.sendCommand(4);
	}

	public static void sendContactListRemove(CoService service, List<DateTimeData> contactList, int noDeleteValue) {
        ThoroughDeleteMsgProtocol protocol = (ThoroughDeleteMsgProtocol) service.getProtocolHandler().getCCProtocol(1819);
        protocol.contactList = contactList;
        protocol.subType = noDeleteValue;
        protocol.sendCommand(6);
    }

	// =============================================================================================

	public ThoroughDeleteMsgProtocol(CoService service) {
		super(1819, service);
	}

	@Override
	protected boolean writeCommandBody(int subCmd, WriteBuffer buffer) {
		switch (subCmd) {
			case 1:
				// -1 means no replacement, so the month itself is written.
				writeContact(buffer, contact, -1);
				return true;
            case 2:
            case 3:
                writeContact(buffer, contact, subType);
                return true;
            case 4:
                // Lists go out as a short count followed by each contact, and the list must not be
                // null.
                buffer.writeShort(contactList.size());
                for (DateTimeData data: contactList) {
                    writeContact(buffer, data, -1);
                }
                return true;
            case 5:
            case 6:
                buffer.writeShort(contactList.size());
                for (DateTimeData data : contactList) {
                    writeContact(buffer, data, subType);
                }
                return true;
			case 7:
				buffer.writeInt(paramD);
				buffer.writeShort(paramE);
				return true;
		}
		// Any other sub-command writes nothing and returns false.
		return false;
	}

	/**
	 * Writes year, then the month or deleteValue, then day, hour and minute, all as ints. A
	 * deleteValue of -1 selects the month, so sub-command 2 with subType -1 sends the same body as
	 * sub-command 1.
	 */
	private void writeContact(WriteBuffer buffer, DateTimeData contact, int deleteValue) {
	    buffer.writeInt(contact.getYear());
	    if (deleteValue == -1)
		    buffer.writeInt(contact.getMonth());
	    else
	        buffer.writeInt(deleteValue);
		buffer.writeInt(contact.getDay());
		buffer.writeInt(contact.getHour());
		buffer.writeInt(contact.getMinute());
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		// Runs before any read here, so whatever the parent consumes comes off the buffer ahead of
		// the sub-id byte.
		super.onRespond(buffer);
		byte deleteSubId = buffer.readByte();
		if (deleteSubId == 7) {
			String thoroughValue = buffer.readUtf8String();
			try {
				JSONObject jsonValue = new JSONObject(thoroughValue);
				// A missing result reads as -1 and so posts failure; only 0 posts success.
				int result = jsonValue.optInt("result", -1);
				ChatRequest chatRequest = ChatRequest.newBySubCmd(88);
				chatRequest.setResult(result == 0);
				m_service.sendPm(chatRequest);
				AppLogger.logDebug("NsThoroughDeleteMsg", "NsThoroughDeleteMsg deleteSubId=" + deleteSubId + ",result=" + result);

				int targetId = jsonValue.optInt("target_id");
				int targetType = jsonValue.optInt("target_type");
				String hashKey = "";
				// Target types 1, 2 and 4 map to key types 0, 1 and 3. For example,
				// {"result":0,"target_id":55,"target_type":2} posts success and clears flags for
				// makeHashKey(1, 55). Any other type leaves the key empty and clears nothing.
				switch (targetType) {
					case 1:
						hashKey = ChatTarget.makeHashKey(0, targetId);
						break;
					case 2:
						hashKey = ChatTarget.makeHashKey(1, targetId);
						break;
					case 4:
						hashKey = ChatTarget.makeHashKey(3, targetId);
						break;
				}
				if (!TextUtils.isEmpty(hashKey))
					m_service.getChatMsgManager().clearMsgFlags(hashKey, TimeUtil.getElapsedSeconds());
			} catch (JSONException e) {
				// A reply that is not valid JSON is only printed, and no ChatRequest is posted.
				e.printStackTrace();
			}
		} else {
			byte result = buffer.readByte();
			AppLogger.logDebug("NsThoroughDeleteMsg", "NsThoroughDeleteMsg deleteSubId=" + deleteSubId + ",result=" + result);
		}
	}
}
