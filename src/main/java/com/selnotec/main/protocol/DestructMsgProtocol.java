/*
 * Handles self-destructing messages. sendDestructMsg sends subcommand 0 and sendDestructAck sends
 * subcommand 1, both with sender, receiver and server message id set on the instance just before
 * sending. onRespond dispatches on a leading subcommand byte. Cases 0 and 2 record the countdown
 * state on a stored message, write it to its MsgTable and notify the chat layer; case 1 deletes
 * the message through ChatMsgManager.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.database.MsgTable;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;

import java.util.LinkedList;
import java.util.List;

public class DestructMsgProtocol extends RequestProtocol
{
	/**
	 * These stay -1 until setParams runs, and they keep their values on the instance between
	 * sends.
	 */
	private int sendId = -1;
	private int recId = -1;
	private int msgServiceId = -1;

	public DestructMsgProtocol(CoService owner)
	{
		super(2178, owner);
	}

	public static void sendDestructMsg(int sendId, int recId, int msgServiceId)
	{
		DestructMsgProtocol protocol = (DestructMsgProtocol) CoService
				.getInstance().getProtocolHandler().getCCProtocol(2178);

		protocol.setParams(sendId, recId, msgServiceId);

		protocol.sendCommand(0);
	}

	/**
	 * Called only from onRespond after a successful subcommand 0 response, echoing the ids just
	 * received.
	 */
	private static void sendDestructAck(int sendId, int recId, int msgServiceId)
	{
		DestructMsgProtocol protocol = (DestructMsgProtocol) CoService
				.getInstance().getProtocolHandler().getCCProtocol(2178);

		protocol.setParams(sendId, recId, msgServiceId);

		protocol.sendCommand(0x01);
	}

	// fill in data
	private void setParams(int sendId, int recId, int msgServiceId)
	{
		this.sendId = sendId;
		this.recId = recId;
		// 消息的服务器Id
		this.msgServiceId = msgServiceId;
	}

	@Override
	public boolean writeCommandBody(int subCommand, WriteBuffer wb)
	{
		// Subcommands 0 and 1 write the same three ints; any other writes no body but still
		// returns true, so afterSend runs with only the subcommand byte written.
		switch(subCommand)
		{
			case 0x00:
			case 0x01:
				wb.writeInt(sendId);
				wb.writeInt(recId);
				wb.writeInt(msgServiceId);
				break;
			default:
				break;
		}

		AppLogger.logInfo("snapChat", "NsDestructMsg onSend subCmd="
				+ subCommand + ", mSendId=" + sendId
				+ ", mRecId=" + recId
				+ ", msgServiceId=" + msgServiceId);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb)
	{
		byte subCmd = rb.readByte();

		String infoStr = "NsDestructMsg onRespond subCmd=" + subCmd;
		// Any other subcommand value is ignored and the rest of the packet stays unread.
		switch (subCmd)
		{
			/*
			 * 对应发送接口为 0x00<br></br>
			 */
			case 0x00:
			{
				byte result = rb.readByte();
				int sendId = rb.readInt();
				int recvId = rb.readInt();
				int msgServiceId = rb.readInt();
				int serverTime = rb.readInt();
				// serverTime and clientTime are only logged, but they must be read to reach the
				// duration short.
				int clientTime = rb.readInt();
				int snapchatDuration = rb.readShort();

				AppLogger.logInfo("snapChat", infoStr + ", result=" + result
						+ ", sendId=" + sendId
						+ ", recId=" + recvId
						+ ", msgServiceId=" + msgServiceId
						+ ", serverTime=" + serverTime
						+ ", clientTime=" + clientTime
						+ ", snapchatDuration=" + snapchatDuration);
				// On success the ack goes out before the local lookup, so it is sent even if the
				// message is missing here; a non-zero result does nothing further.
				if(result == 0)
				{
					// 发送应答
					sendDestructAck(sendId, recvId, msgServiceId);

					String hashKey = ChatTarget.makeHashKey(0,
							sendId);
					MsgTable msgDB = m_service.getDataManager().getMsgTable(hashKey);
					if(msgDB == null)
					{
						AppLogger.logError("snapChat", "NsDestructMsg 0x0 msgDB null hashKey=" + hashKey);
						return;
					}
					ChatMessage msg = msgDB.findByServiceId(m_service, msgServiceId);
					if(msg == null)
					{
						AppLogger.logError("snapChat", "NsDestructMsg 0x0 msg null hashKey=" + hashKey);
						return;
					}

					// 更新数据库, 同时发送消息到UI更新
					msg.parseData();
					msg.setAutoSaveEnabled(true);
					msg.setStateA(snapchatDuration);
					// parseData above fills getParsedData; type 4 gets stateB -1 instead of the
					// current elapsed seconds, and is also marked with flag 18 below.
					if(msg.getParsedData().getMsgType() == 4)
					{
						msg.setStateB(-1);
					}
					else
					{
						msg.setStateB(TimeUtil.getElapsedSeconds());
					}
					msg.setStateFlag(true);
					msgDB.insertMsg(msg);

					// Builds a subCmd 6 request for one message: the chat key, its day key at
					// index 0, a count of 1 and the message itself in slot 0.
					ChatRequest cq = ChatRequest.newBySubCmd(6);
					cq.setPlainText(hashKey);
					cq.addIndexedInt(0, msg.getDayKey());
					cq.setGroupMsgNum(1);
					cq.fillFromChatMessage(0, msg);
					cq.resetIndex();
					boolean immediatelyRemove = msg.getParsedData().getMsgType() == 4;
					if(immediatelyRemove){
						cq.setFlag18(true);
					}
					m_service.sendPm(cq);
				}
			}
			break;
			/*
			 * 对应发送接口为 0x01<br></br>
			 */
			case 0x01:
			{
				int sendId = rb.readInt();
				int recvId = rb.readInt();
				int msgServiceId = rb.readInt();
				int serverTime = rb.readInt();
				AppLogger.logInfo("snapChat", infoStr + ", sendId=" + sendId
						+ ", recId=" + recvId
						+ ", msgServiceId=" + msgServiceId
						+ ", serverTime=" + serverTime);

				// As in case 0, the table is keyed by sendId; the deletion goes through
				// ChatMsgManager with a one-element fingerprint list.
				String hashKey = ChatTarget.makeHashKey(0,
						sendId);
				MsgTable msgDB = m_service.getDataManager().getMsgTable(hashKey);

				if(msgDB == null)
				{
					AppLogger.logError("snapChat", "NsDestructMsg 0x1 msgDB null hashKey=" + hashKey);
					return;
				}

				ChatMessage msg = msgDB.findByServiceId(m_service, msgServiceId);
				if(msg == null)
				{
					AppLogger.logError("snapChat", "NsDestructMsg 0x1 msg null hashKey=" + hashKey);
					return;
				}

				List<String> delList = new LinkedList<>();
				delList.add(msg.getFingerprint());
				m_service.getChatMsgManager().deleteMsgsList(hashKey, delList);
			}
			break;
			case 0x02:
			{
				int sendId = rb.readInt();
				int recId = rb.readInt();
				int msgServiceId = rb.readInt();
				int serverTime = rb.readInt();
				int clientTime = rb.readInt();
				int snapchatDuration = rb.readShort();

				AppLogger.logInfo("snapChat", infoStr + ", sendId=" + sendId
						+ ", recId=" + recId
						+ ", msgServiceId=" + msgServiceId
						+ ", serverTime=" + serverTime
						+ ", clientTime=" + clientTime
						+ ", snapchatDuration=" + snapchatDuration);

				// Unlike cases 0 and 1, this case looks up the chat keyed by the receiver id.
				String hashKey = ChatTarget.makeHashKey(0,
						recId);

				MsgTable msgDB = m_service.getDataManager().getMsgTable(hashKey);

				if(msgDB == null)
				{
					AppLogger.logError("snapChat", "NsDestructMsg 0x2 msgDB null hashKey=" + hashKey);
					return;
				}

				ChatMessage msg = msgDB.findByServiceId(m_service, msgServiceId);
				if(msg == null)
				{
					AppLogger.logError("snapChat", "NsDestructMsg 0x2 msg null hashKey=" + hashKey);
					return;
				}
				// There is no parseData and no type 4 check here, so stateB is always the current
				// elapsed seconds.
				msg.setAutoSaveEnabled(true);
				msg.setStateA(snapchatDuration);
				msg.setStateB(TimeUtil.getElapsedSeconds());
				msg.setStateFlag(true);

				msgDB.insertMsg(msg);
				m_service.getChatMsgManager().updateMsg(hashKey, msg);
				// The copy held by ChatMsgManager, if any, gets the same values and a second
				// update; getElapsedSeconds is read again, so it may differ from the stored value
				// by a second.
				ChatMessage oldMsg = m_service.getChatMsgManager()
						.findMsgByKeys(hashKey, msg.getFingerprint());
				if(oldMsg != null)
				{
					// 一样的设置
					oldMsg.setAutoSaveEnabled(true);
					oldMsg.setStateA(snapchatDuration);
					oldMsg.setStateB(TimeUtil.getElapsedSeconds());
					oldMsg.setStateFlag(true);

					m_service.getChatMsgManager().updateMsg(hashKey, oldMsg);
				}
			}
			break;
		}
	}
}
