package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.FriendEntry;

/**
 * 修改联系人名
 */
public class ModifyContactProtocol extends BaseProtocol {

	private String text = null;

	// 发送修改个人资料请求 0x74e 1870
	public ModifyContactProtocol(CoService service) {
		super(0x74e, service);

	}

	public static void sendModify(CoService service, String text) {
		ModifyContactProtocol protocol = (ModifyContactProtocol)service.getProtocolHandler().getCCProtocol(0x74e);
		// onSend reads text, so it is set right before send().
		protocol.setText(text);
		protocol.send();
	}

	private void setText(String text) {
		this.text = text;
	}

	@Override
	public boolean onSend(WriteBuffer buffer) {
		buffer.writeUtf8String(text);	// 要修改的联系人名
		return false;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		// The first byte is a status, and 0 means success. Any other value leaves the rest of the
		// body unread.
		byte subCmd = buffer.readByte();	// 修改联系人信息指令码
		boolean success = (subCmd == 0);

		if(success) {	// 此用户修改成功
			String szName = buffer.readUtf8String();
			int uid = buffer.readInt();
			String szRemarkName = buffer.readUtf8String();
			// uid comes from the reply. Name and remark are set before refreshFriend, so both the
			// saved row and the message have the new values.
			FriendEntry entry = m_service.getObjectManager().getAccount(uid);
			entry.setName(szName);
			entry.setRemark(szRemarkName);
			m_service.getObjectManager().replaceFriend(uid);

			m_service.sendPm(entry);
		}
	}
}
