/*
 * Handles a server notice that removes messages, by server id, from the chat stored under
 * ChatTarget.makeHashKey(0, 6). For flag 20 with a "Delete Calendar" JSON payload, it may first
 * forward the listed ids as a subCmd 59 request. It then deletes each known message from the table
 * and batches the fingerprints into one subCmd 46 request. It also corrects the account's unread
 * count and preview text, and finally passes flag and result on to GetUserAttentionProtocol.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.database.MsgTable;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.processPM.ChatRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteWebAppNotify extends BaseProtocol
{
	public DeleteWebAppNotify(CoService owner)
	{
		super(0x789, owner);
	}

	@Override
	public boolean onSend(WriteBuffer writeBuffer)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer rb)
	{
		int flag = rb.readInt();
		int subFlag = rb.readInt();
		rb.readInt();
		// The count is one unsigned byte, so 0 to 255 ids follow; the int read just before it is
		// discarded only to keep the buffer aligned.
		int num = rb.readByte() & 0xFF;
		int deleteServiceId[] = new int[num];
		for (int i = 0; i < num; ++i)
		{
			deleteServiceId[i] = rb.readInt();
		}
		String extra = rb.readGbkString();
		int result = rb.readInt();

		ChatMsgManager cmm = m_service.getChatMsgManager();
		String hashKey = ChatTarget.makeHashKey(0, 6);

		if (flag == 20)
		{
			try
			{
				JSONObject json = new JSONObject(extra);
				String flag1 = json.optString("flag", "");
				String teststr = "Delete Calendar";

				// The calendar ids are forwarded only while the current chat key is this same
				// chat; a malformed payload is printed and ignored, and the deletion below still
				// runs.
				if (hashKey.equals(cmm.getCurrentKey()))
				{
					if (teststr.equals(flag1))
					{
						JSONArray calendarIdArray = json.optJSONArray("id");
						if (calendarIdArray != null)
						{
							int length = calendarIdArray.length();
							if (length > 0)
							{
								ChatRequest replyRequest = ChatRequest.newBySubCmd(59);
								replyRequest.setTaskId(length);
								for (int i = 0; i < length; i++)
								{
									replyRequest.setTaskIdAt(i, calendarIdArray.getInt(i));
								}
								m_service.sendPm(replyRequest);
							}
						}
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		ChatRequest reqGrp = ChatRequest.newBySubCmd(46);

		String fp;
		ChatMessage cm;

		FriendEntry friend = m_service.getObjectManager().getAccount(6);
		MsgTable officeMsgTable = m_service.getDataManager().getMsgTable(hashKey);
		int j = 0;
		boolean unreadChanged = false;
		// j counts only ids that matched a stored message, so the batch slots stay contiguous:
		// with 5 ids of which 3 match, slots 0 to 2 are filled and the count sent is 3.
		for (int i = 0; i < num; ++i)
		{
			cm = officeMsgTable.findByServiceId(m_service, deleteServiceId[i]);
			if (cm != null)
			{
				fp = cm.getFingerprint();
				if (!cm.isRead())
				{
					unreadChanged = true;
					// Clamped at zero, so repeated or stale notices cannot push the count
					// negative.
					friend.setUnreadCount(Math.max(0, friend.getUnreadCount() - 1));
				}
				officeMsgTable.deleteByFingerprint(fp);
				cmm.findMsgByKeys(hashKey, fp);

				reqGrp.setBatchDelFp(j, fp);
				reqGrp.setBatchDelHk(j, hashKey);
				reqGrp.setBatchDelGroupKey(j, cm.getDayKey());
				++j;

			}
			AppLogger.logVerbose("officeAssistant, NsDeleteWebAppNotify, 0x789, " + i + " , " + j + " , " + flag
					+ " , " + subFlag + " , " + deleteServiceId[i] + " , " + hashKey);
		}
		// The batch request is sent even when j is 0.
		reqGrp.setBatchDelChatNum(j);
		m_service.sendPm(reqGrp);

		// 更新未读数量
		if (unreadChanged)
		{
			// 聊天消息更改, 同步未读数量
			cmm.notifyUnreadChanged();
		}

		// 更新联系人列表的消息预览
		String itemText;
		cm = officeMsgTable.findNewestNonSms(m_service);
		if (cm != null)
		{
			cm.parseData();
			itemText = cm.getParsedData().getDisplayText(m_service);
		} else
		{
			itemText = "";
		}
		// The account is pushed when either the unread count or the preview text changed; an empty
		// table gives an empty preview.
		boolean fi = unreadChanged;
		if (!itemText.equals(friend.getDraftText()))
		{
			fi = true;
			friend.setDraftText(itemText);
		}
		if (fi)
		{
			m_service.sendPm(friend);
		}

		GetUserAttentionProtocol.sendAttention(m_service.getProtocolHandler(), flag, 1, 1, result);
	}
}
