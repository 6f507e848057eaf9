/*
 * Sends an update or delete action for a chat target over command 1556 and applies the server's
 * echo to the recent list. sendAction stores the action and target, then send writes them as an
 * action byte, the target's major value as a byte, its minor value as an int, and its tag as an
 * int. The reply uses the same layout. A reply whose type byte fails ChatTarget.isValidType is
 * ignored. ACTION_UPDATE sets the recent count from the trailing int and marks the item loaded.
 * ACTION_DELETE removes the chat if it exists and activates the item.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ParsedIdPair;
import com.selnotec.main.objmgr.background.RecentListManager;

public class SessionOperationProtocol extends BaseProtocol {
	
	private byte actionType = 0;
	private ParsedIdPair target = null;

	public SessionOperationProtocol(CoService instance) {
		super(1556, instance);
	}

	public static void sendAction(CoService CoService, byte actionType, ParsedIdPair target) {
		SessionOperationProtocol protocol = (SessionOperationProtocol) CoService.getProtocolHandler().getCCProtocol(1556);
		protocol.setAction(actionType, target);
		protocol.send();
	}

	private void setAction(byte actionType, ParsedIdPair target) {
		this.actionType = actionType;
		this.target = target;
	}

	@Override
	public boolean onSend(WriteBuffer buffer) {
		buffer.writeByte(actionType);
		int sign = target.getMajor();
		int value = target.getMinor();
        // The major value is narrowed to a byte, so values outside -128..127 wrap; for example,
        // 300 is sent as 44.
        buffer.writeByte((byte) sign);
        buffer.writeInt(value);
		buffer.writeInt(target.getTag());
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		byte action = buffer.readByte();
		byte sign = buffer.readByte();
		int value = buffer.readInt();
		// The trailing int is the count used for updates and is ignored for deletes.
		int last = buffer.readInt();
		if (!ChatTarget.isValidType(sign)) {
			return;
		}
		String target = ChatTarget.makeHashKey(sign, value);
		RecentListManager idm = m_service.getObjectManager().getRecentlyBG();
		// Action values other than the two constants do nothing.
		switch (action) {
		case ACTION_UPDATE:
			idm.updateRecentCount(target, last, false,
					(m_service.getHandlerRegistry().getCurrentState() == 3) ? true : false);
			idm.markLoaded(target);
			break;
		case ACTION_DELETE:
			if (m_service.getChatMsgManager().containsChat(target)) {
				m_service.getChatMsgManager().removeChat(target);
			}
			idm.activateItem(target);
			break;
		}
	}

	public static final byte ACTION_UPDATE = 0x0;
	public static final byte ACTION_DELETE = 0x1;
}
