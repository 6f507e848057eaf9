/*
 * Sends groupId as the only body value of command 0x759 and reads a response made of a sub id, a
 * group id and a success byte. Sub ids 2, 3 and 4 map to chat types 1, 2 and 3, and any other sub
 * id maps to -1. On success, three short counts decide which one of three cue strings is loaded.
 */
package com.selnotec.main.protocol;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;

/**
 * 群绑定信息协议
 */
public class GroupBindInfoProtocol extends RequestProtocol
{
	private int groupId = -1;
	private int smsQuota = -1;

	public GroupBindInfoProtocol(CoService mService)
	{
		super(0x759, mService);
	}

	@Override
	public boolean writeCommandBody(int cmdId, WriteBuffer header)
	{
		header.writeInt(groupId);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer reader)
	{
		byte subId = reader.readByte();
		int gid = reader.readInt();
		byte isSuccess = reader.readByte();
		AppLogger.logVerbose("NsGetGroupBindInfo,onRespond,subId:" + subId + ",gid:" + gid + ",isSuccess:" + isSuccess);
		int tmChatType;
		switch (subId)
		{
			case 2:
				tmChatType = 1;
				break;
			case 3:
				tmChatType = 2;
				break;
			case 4:
				tmChatType = 3;
				break;
			default:
				tmChatType = -1;
		}

		// Only success value 0 reads the counts; any other value leaves the rest of the buffer
		// unread.
		if (isSuccess == 0)
		{
			int numNoPhone = reader.readShort();
			int numNoApprove = reader.readShort();
			int numNoBind = reader.readShort();

			ChatMsgManager chatMsgMgr = m_service.getChatMsgManager();
			String hashKey = ChatTarget.makeHashKey(tmChatType, gid);

			// Checks run in order: unbound members first, then unapproved ones, then SMS quota
			// (the remaining SMS count SmsRemainProtocol keeps in the login user's owner id).
			if (numNoBind > 0)
			{
				String bindPhoneCue = m_service.getString(R.string.not_all_bind_cell_phone);
			}
			else if (numNoApprove > 0)
			{
				String approveCue = m_service.getString(R.string.not_all_activate_account);
			}
			else if (numNoPhone > 0 && m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey).getOwnerId() < ((smsQuota - 1) / 70 + 1) * numNoPhone)
			{
				// This branch is reached when the owner id is below ((smsQuota - 1) / 70 + 1) *
				// numNoPhone, which is smsQuota divided by 70 rounded up when smsQuota is
				// positive. For example, smsQuota 140 gives 2 per member, so 3 members without a
				// phone need 6, and an owner id of 5 selects this cue.
				String remaindCue = m_service.getString(R.string.lack_sms_normal_remaind);
			}
		}
	}
}
