/*
 * One shared instance, fetched from the protocol handler, serves four request kinds, picked by
 * sub-commands 0 to 3 in the four static helpers. The helpers set fields on that instance before
 * sendCommand, and writeCommandBody reads them back. Values from an earlier call therefore stay
 * until they are overwritten. Each response starts with a sub id and a result byte, and only
 * result 0 is parsed. Each sub id branch then reads its own layout and either forwards a process
 * message or updates stored session and account objects.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.core.CoService;
import com.selnotec.main.database.CCDatabaseManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.RealTimeVoicePM;

import java.util.List;

public class ChatSessionProtocol extends RequestProtocol
{
	/**
	 * Only sub-command 2 reads this list, and the body loop iterates it, so it must be set before
	 * that send.
	 */
	private List<Integer> uidList;
	private int sessionType = 0;
	private int pageIndex = -1;
	private int pageSize = 0;

	private StringBuilder	logBuilder = null;

	public ChatSessionProtocol(CoService service)
	{
		super(0x852, service);
	}

	public static void requestSessionList(CoService service)
	{
		ChatSessionProtocol ccProtocol = (ChatSessionProtocol) service.getProtocolHandler().getCCProtocol(0x852);
		ccProtocol.sendCommand(0);
	}

	public static void requestMessagePage(CoService service, int sessionType, int pageIndex, int pageSize)
	{
		ChatSessionProtocol ccProtocol = (ChatSessionProtocol) service.getProtocolHandler().getCCProtocol(0x852);
		ccProtocol.setSessionType(sessionType);
		ccProtocol.setPageIndex(pageIndex);
		ccProtocol.setPageSize(pageSize);
		ccProtocol.sendCommand(1);
	}

	public static void requestUidList(CoService service, int pageSize, List<Integer> uids)
	{
		ChatSessionProtocol ccProtocol = (ChatSessionProtocol) service.getProtocolHandler().getCCProtocol(0x852);
		ccProtocol.setPageSize(pageSize);
		ccProtocol.setUidList(uids);
		ccProtocol.sendCommand(2);
	}


	public static void requestGroupSync(CoService service)
	{
		ChatSessionProtocol chatSession = (ChatSessionProtocol) service.getProtocolHandler().getCCProtocol(0x852);
		chatSession.sendCommand(3);
	}

	@Override
	public boolean writeCommandBody(int subCmd, WriteBuffer loBuffer)
	{
		switch (subCmd)
		{
			case 1:
				loBuffer.writeInt(sessionType);
				// Only the low 8 bits of each value go out, so a pageSize of 300 is sent as 44.
				loBuffer.writeByte((byte) pageIndex);
				loBuffer.writeByte((byte) pageSize);
				break;
			case 2:
				// Sub-command 2 writes one size byte, then uidList.size() ints; the number of ints
				// does not depend on pageSize.
				loBuffer.writeByte((byte) pageSize);
				for (Integer uid : uidList)
				{
					loBuffer.writeInt(uid);
				}
				break;
			// Sub-commands 0 and 3 write no body.
			default:
				break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer loBuffer)
	{
		byte subId = loBuffer.readByte();
		byte result = loBuffer.readByte();

		// Any non-zero result stops parsing here and leaves the rest of the buffer unread.
		if (result != 0)
		{
			AppLogger.logError("0x852 subId = " + subId + " result = 1");
		}
		else
		{
			switch (subId)
			{
				case 0:
				{
					int totalUnread = loBuffer.readShort();
					// A zero unread count returns before any session is fetched or changed.
					if(totalUnread == 0){
						return;
					}

					boolean isForeground = false;
					// In state 3 the session is sent as a process message and unread listeners are
					// notified; in any other state only the session key is recorded through the
					// file recorder.
					if (m_service.getHandlerRegistry().getCurrentState() == 3)
					{
						isForeground = true;
					}

					ChatMsgManager chatMgr = m_service.getChatMsgManager();
					String hashKey = ChatTarget.makeHashKey(0, 23);
					ChatSession session = m_service.getObjectManager().getChat(hashKey);
					session.restoreUnread(totalUnread, 23);
					chatMgr.putChatObj(session);
					if (isForeground)
					{
						m_service.sendPm(session);
						chatMgr.notifyUnreadChanged();
					}else
					{
						m_service.getFileRecorder().recordSession(m_service, hashKey);
					}
				}
				break;
				case 1:
				{
					byte level = loBuffer.readByte();

					// Each of the level records has a fixed 32-byte layout: six ints, a short, a
					// byte, an int and a byte, stored into slot i. Level is a signed byte, so a
					// value above 127 reads as negative and the loop does not run.
					RealTimeVoicePM realPM = RealTimeVoicePM.forSubCmd(17);
					for (int i = 0; i < level; i++)
					{
						int a11 = loBuffer.readInt();
						int a21 = loBuffer.readInt();
						int a31 = loBuffer.readInt();
						int a41 = loBuffer.readInt();
						int a13 = loBuffer.readInt();
						int a22 = loBuffer.readInt();
						int a73 = loBuffer.readShort();
						byte a21b = loBuffer.readByte();
						int a41b = loBuffer.readInt();
						byte a71 = loBuffer.readByte();

						realPM.setSlotValue(i, a11);
						realPM.setSlotAlt(i, a21);
						realPM.setSlotExtra(i, a31);
						realPM.setSlotThird(i, a41);
						realPM.setSlotFour(i, a13);
						realPM.setSlotFive(i, a22);
						realPM.setSlotSeven(i, a73);
						realPM.setSlotNine(i, a21b);
						realPM.setSlotTen(i, a41b);
						realPM.setSlotSix(i, a71);
					}
					realPM.setLevel(level);
					m_service.sendPm(realPM);
				}
				break;
				case 2:
				{
					byte level = loBuffer.readByte();
					// Records here vary in length: int, byte, int, then a short count of nested
					// (int, byte, int) pairs stored at pair (i, j). A record with 2 pairs takes 9
					// + 2 + 2*9 = 29 bytes, and its pair count is also stored in slot seven.
					RealTimeVoicePM realPM = RealTimeVoicePM.forSubCmd(18);

					for (int i = 0; i < level; i++)
					{
						int a11 = loBuffer.readInt();
						byte a71 = loBuffer.readByte();
						int a13 = loBuffer.readInt();

						int sp_level_a = loBuffer.readShort();
						for (int j = 0; j < sp_level_a; j++)
						{
							int a11_a = loBuffer.readInt();
							byte a21_a = loBuffer.readByte();
							int a41_a = loBuffer.readInt();
							realPM.setPairValue(i, j, a11_a);
							realPM.setPairAlt(i, j, a21_a);
							realPM.setPairTen(i, j, a41_a);
						}

						realPM.setSlotValue(i, a11);
						realPM.setSlotSix(i, a71);
						realPM.setSlotEight(i, a13);
						realPM.setSlotSeven(i, sp_level_a);
					}
					realPM.setLevel(level);
					m_service.sendPm(realPM);
				}
				break;
				case 3:
				{
					// The group name becomes the nickname of account 23's entry, which is marked
					// as a friend and replaced in the object manager before both recordings.
					String groupName = loBuffer.readUtf8String();
					int groupId = loBuffer.readInt();
					ObjectManager objectManager = m_service.getObjectManager();
					CCDatabaseManager cCDatabaseManager = m_service.getDataManager();
					FriendEntry groupMessage = objectManager.getAccount(23);

					cCDatabaseManager.getMsgTable(groupMessage.getHashKey());
					groupMessage.setNickname(groupName);
					groupMessage.setFriend(true);
					objectManager.replaceFriend(groupMessage.getId());

					m_service.getFileRecorder().recordSession(groupMessage.getId());
					m_service.getFileRecorder().recordSession(m_service);
				}
				break;
			}
		}

	}

	private void setUidList(List<Integer> uidList)
	{
		this.uidList = uidList;
	}

	private void setPageIndex(int pageIndex){
		this.pageIndex = pageIndex;
	}

	private void setPageSize(int pageSize){
		this.pageSize = pageSize;
	}

	private void setSessionType(int sessionType){
		this.sessionType = sessionType;
	}
}
