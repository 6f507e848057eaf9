/*
 * Builds and parses the sub-commands of protocol 0x594, which manage server-stored files and their
 * sharing state. The static helpers fetch the instance registered under 0x594, set its fields, and
 * call sendCommand with a sub-command number. writeCommandBody then serializes whichever fields
 * that number needs, so the fields must be set right before each send. onRespond reads a leading
 * action byte and decodes the matching reply into ChatMessage2 records found or created through
 * the cloud background object, then saves them or dispatches updates. The list replies use the
 * flagOn value left by the last list request to decide entry order.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.background.WebFileListBg;
import com.selnotec.main.offlinefile.OfflineMsgData;
import com.selnotec.main.processPM.FetchFileUrlRequest;

import java.util.LinkedList;
import java.util.List;

public class OfflineFileListProtocol extends RequestProtocol {
	/**
	 * Message serialized by sub-commands 2, 3, 7, 8 and 15; it stays set until the next
	 * setMessage.
	 */
	private ChatMessage2 message = null;
	/**
	 * saveState and days are used only by sub-command 7 and are cast to single bytes, so only
	 * their low 8 bits reach the wire.
	 */
	private int saveState = 0;
	private int days = 0;
	private int sendType = 0;
	/**
	 * Destination parsed by setDestination and written only by sub-command 17.
	 */
	private int sendUid = 0;
	/**
	 * Hash keys written by sub-command 15; this must be non-null when that command is serialized.
	 */
	private List<String> destinations = null;
	/**
	 * Also read back in onRespond: true appends returned entries with putLast, false prepends them
	 * with putFirst.
	 */
	private boolean flagOn = true;
	private int saveType = 0;
	private int sharePerm = 0;
	private int moduleType = 101;
	private int sharePeriod = 0;
	/**
	 * Filled from the extra key in requestFileListByType; both stay 0 when that key is empty.
	 */
	private int dstType = 0;
	private int dstId = 0;

	public OfflineFileListProtocol(CoService service) {
		super(0x594, service);
	}

	/**
	 * A null message returns without sending; otherwise sub-command 3 is sent for it.
	 */
	public static void sendRecordSync(final CoService service, ChatMessage2 message) {
		if (null == message)
			return;

		OfflineFileListProtocol nsWPList = (OfflineFileListProtocol)service.getProtocolHandler().getCCProtocol(0x594);
		nsWPList.setMessage(message);
		nsWPList.sendCommand(3);
	}

	public static void sendRecordRemove(final CoService service, ChatMessage2 message) {
		if (null == message)
			return;

		OfflineFileListProtocol nsWPList = (OfflineFileListProtocol)service.getProtocolHandler().getCCProtocol(0x594);
		nsWPList.setMessage(message);
		nsWPList.sendCommand(8);
	}

	/**
	 * status and day travel as one byte each in sub-command 7, ahead of the trailing constant 3.
	 */
	public static void sendSetSharing(final CoService service, ChatMessage2 message, int status, int day) {
		if (null == message)
			return;

		OfflineFileListProtocol nsWPList = (OfflineFileListProtocol)service.getProtocolHandler().getCCProtocol(0x594);
		nsWPList.setMessage(message);
		nsWPList.setSaveState(status);
		nsWPList.setDays(day);
		nsWPList.sendCommand(7);
		AppLogger.logInfo("webFile~", "NsWPList, 0x594-0x7, onSend, nsID=" + message.getSessionType() + ", saveState="
				+ status + ", days=" + day);
	}

	public static void sendRevoke(final CoService service, ChatMessage2 message) {
		if (null == message)
			return;

		OfflineFileListProtocol nsWPList = (OfflineFileListProtocol)service.getProtocolHandler().getCCProtocol(0x594);
		nsWPList.setMessage(message);
		nsWPList.sendCommand(2);
	}

	/**
	 * Takes the service from CoService.getInstance() instead of a parameter. It fills every field
	 * that sub-command 0x10 (16) writes.
	 */
	public static void requestFileListByType(int moduleType, int saveType, boolean order, int sharePermType, int period,
			String extra) {
		OfflineFileListProtocol nsWPList = (OfflineFileListProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(0x594);
		nsWPList.flagOn = order;
		nsWPList.saveType = saveType;
		nsWPList.sharePerm = sharePermType;
		nsWPList.moduleType = moduleType;
		nsWPList.sharePeriod = period;
		// A null or empty extra gives dstType and dstId of 0. Otherwise parseHashKey yields the
		// type at index 0 and the id at index 1, and the type is mapped through toLocalType.
		int[] params = TextUtils.isEmpty(extra) ? null : ChatTarget.parseHashKey(extra);
		nsWPList.dstType = null == params ? 0 : toLocalType(params[0]);
		nsWPList.dstId = null == params ? 0 : params[1];
		nsWPList.sendCommand(0x10);
	}

	/**
	 * Sends sub-command 0x11 (17). destination must parse into at least two values, because
	 * setDestination indexes the result without a check.
	 */
	public static void requestFileListByDir(final CoService service, String destination, boolean order, int status, int perm, int module_type) {
		OfflineFileListProtocol wplist = (OfflineFileListProtocol)service.getProtocolHandler().getCCProtocol(0x594);
		wplist.setDestination(destination);
		wplist.flagOn = order;
		wplist.saveType = status;
		wplist.sharePerm = perm;
		wplist.moduleType = module_type;
		wplist.sendCommand(0x11);
	}

	public static void sendWithDestinations(final CoService service, ChatMessage2 msg, List<String> destinations) {
		OfflineFileListProtocol chatInsert = (OfflineFileListProtocol)service.getProtocolHandler().getCCProtocol(0x594);
		chatInsert.setMessage(msg);
		chatInsert.setDestinations(destinations);
		chatInsert.sendCommand(15);
	}

	/**
	 * Wraps the single destination in a one-element list, so it produces the same sub-command 15
	 * layout as sendWithDestinations.
	 */
	public static void sendWithDestination(final CoService service, ChatMessage2 msg, String destination) {
		OfflineFileListProtocol chatInsert = (OfflineFileListProtocol)service.getProtocolHandler().getCCProtocol(0x594);
		chatInsert.setMessage(msg);
		List<String> destinations = new LinkedList<String>();
		destinations.add(destination);
		chatInsert.setDestinations(destinations);
		chatInsert.sendCommand(15);
	}

	private void setMessage(ChatMessage2 message) {
		this.message = message;
	}

	private void setSaveState(int saveState) {
		this.saveState = saveState;
	}

	private void setDays(int days) {
		this.days = days;
	}

	private void setDestinations(List<String> destinations) {
		this.destinations = destinations;
	}

	private void setDestination(String destination) {
		int[] dest = ChatTarget.parseHashKey(destination);
		sendType = toLocalType(dest[0]);
		sendUid = dest[1];
	}

	/**
	 * Swaps codes 1 and 3, keeps 0 and 2, and maps anything else to -1; for example 1 becomes 3.
	 */
	static public int toLocalType(int type) {
		switch (type) {
		case 0:
			return 0;
		case 1:
			return 3;
		case 2:
			return 2;
		case 3:
			return 1;
		default:
			return -1;
		}
	}

	/**
	 * Inverse of toLocalType for codes 0 to 3, so toRemoteType(toLocalType(t)) == t for those
	 * codes; other values give -1.
	 */
	static public int toRemoteType(int type) {
		switch (type) {
		case 0:
			return 0;
		case 3:
			return 1;
		case 2:
			return 2;
		case 1:
			return 3;
		default:
			return -1;
		}
	}

	@Override
	public boolean writeCommandBody(int command, WriteBuffer buf) {
		// Sub-commands 2, 3 and 8 share the same four ints. 2 and 3 append the constant 3, 7
		// inserts the saveState and days bytes before that 3, and 8 omits it. Unknown commands
		// write nothing but still return true.
		switch (command) {
		case 2:
			buf.writeInt(toLocalType(message.getStatus()));
			buf.writeInt(message.getSenderType());
			buf.writeInt(message.getReceiverType());
			buf.writeInt(message.getSessionType());
			buf.writeInt(3);
			break;
		case 3:
			buf.writeInt(toLocalType(message.getStatus()));
			buf.writeInt(message.getSenderType());
			buf.writeInt(message.getReceiverType());
			buf.writeInt(message.getSessionType());
			buf.writeInt(3);
			break;
		case 7:
			buf.writeInt(toLocalType(message.getStatus()));
			buf.writeInt(message.getSenderType());
			buf.writeInt(message.getReceiverType());
			buf.writeInt(message.getSessionType());
			buf.writeByte((byte)saveState);
			buf.writeByte((byte)days);
			buf.writeInt(3);
			break;
		case 8:
			buf.writeInt(toLocalType(message.getStatus()));
			buf.writeInt(message.getSenderType());
			buf.writeInt(message.getReceiverType());
			buf.writeInt(message.getSessionType());
			break;
		case 15: {
			AppLogger.logDebug("webFile~", "发送------------------------------------");
			// The leading byte is 1 when durationSec is 0 and 0 otherwise; the same test picks the
			// directory ids below.
			buf.writeByte((byte)(message.getDurationSec() == 0 ? 1 : 0));
			AppLogger.logDebug("webFile~", "act=" + (message.getDurationSec() == 0 ? 1 : 0));
			buf.writeInt(toLocalType(message.getStatus()));
			AppLogger.logDebug("webFile~", "getType=" + message.getStatus() + ", key id = " + message.getChatId());
			buf.writeInt(message.getSenderType());
			AppLogger.logDebug("webFile~", "getSendID=" + message.getSenderType());
			buf.writeInt(message.getReceiverType());
			AppLogger.logDebug("webFile~", "getRecID=" + message.getReceiverType());
			buf.writeInt(message.getSessionType());
			AppLogger.logDebug("webFile~", "srcFileId=" + message.getSessionType());
			buf.writeByte((byte)1);
			AppLogger.logDebug("webFile~", "Flag=" + 1);
			// With durationSec 0 and extId 42, dst is "10001" and src is "42"; with any other
			// duration both are "10000". They are written as decimal GBK strings, destination
			// first.
			int dir1 = message.getDurationSec() == 0 ? message.getExtId() : 10000;
			int dir2 = message.getDurationSec() == 0 ? 10001 : 10000;
			buf.writeGbkString(dir2 + "");
			AppLogger.logDebug("webFile~", "_dstDirId=" + dir2);
			buf.writeGbkString(dir1 + "");
			AppLogger.logDebug("webFile~", "_srcDirId=" + dir1);
			// The count goes out as a short, then one uid int and one local type byte per
			// destination key.
			int count = destinations.size();
			buf.writeShort(count);
			AppLogger.logDebug("webFile~", "count=" + count);
			for (String dest : destinations) {
				int[] ids = ChatTarget.parseHashKey(dest);
				buf.writeInt(ids[1]);
				AppLogger.logDebug("webFile~", "destUid=" + ids[1]);
				int type = toLocalType(ids[0]);
				buf.writeByte((byte)type);
				AppLogger.logDebug("webFile~", "destType=" + type);
			}
			// The body ends with the current elapsed-seconds timestamp.
			buf.writeInt(TimeUtil.getElapsedSeconds());
		}
			break;
		case 16:
			// Field order: order byte, saveType, sharePerm, sharePeriod, dstId, dstType byte,
			// constant 20, moduleType byte.
			buf.writeByte((byte)(flagOn ? 1 : 0));
			buf.writeInt(saveType);
			buf.writeInt(sharePerm);
			buf.writeInt(sharePeriod);
			buf.writeInt(dstId);
			buf.writeByte((byte)dstType);
			buf.writeByte((byte)20);
			buf.writeByte((byte)moduleType);
			break;
		case 17:
			// Same layout as sub-command 16, but without sharePeriod and with the uid and type
			// taken from setDestination.
			buf.writeByte((byte)(flagOn ? 1 : 0));
			buf.writeInt(saveType);
			buf.writeInt(sharePerm);
			buf.writeInt(sendUid);
			buf.writeByte((byte)sendType);
			buf.writeByte((byte)20);
			buf.writeByte((byte)moduleType);
			AppLogger.logFatal("webFile~", "NsOfflineFileList(onSend) : " + moduleType);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onRespond(int command, ReadBuffer buf) {
		// This action byte, not the command argument, selects which reply layout is parsed.
		int act = buf.readByte();
		WebFileListBg wplistObj = m_service.getObjectManager().getCloudBG();
		switch (act) {
		case 2: {
			// A nonzero status byte ends handling with nothing read further or changed.
			if (buf.readByte() != 0)
				break;
			int webFileState = buf.readInt();
			int webFileSendID = buf.readInt();
			int webFileRecID = buf.readInt();
			int webFileID = buf.readInt();
			buf.readGbkString();
			AppLogger.logInfo("webFile~", "NsOfflineFileList, 0x594-0x2,  nsID=" + webFileID + " type=" + webFileState
					+ " sendID=" + webFileSendID);
			// The record is marked type 11 and progress 3, then persisted and broadcast before a
			// chat message is built from it.
			ChatMessage2 intoMessage3 = wplistObj.findOrCreateMsg(webFileID, webFileSendID, webFileRecID);
			intoMessage3.setContentType(11);
			intoMessage3.setProgress(3);
			intoMessage3.deleteRecord();
			wplistObj.dispatchUpdate(intoMessage3);
			ChatMessage tempMessage = wplistObj.createChatMessage(intoMessage3);
			// If no chat message can be built, the method returns early, leaving the record
			// updated but no chat message sent.
			if (tempMessage == null) {
				AppLogger.logError("webFile~", "生成撤回文件聊天消息失败，数据项有误!!");
				return true;
			}
			tempMessage.parseData();
			String sessionId = intoMessage3.getSessionId();
			// The message is first stored locally, then sent through SendChatProtocol and tracked
			// by the sending-message manager under the same session id.
			m_service.getChatMsgManager().receiveMsgNow(tempMessage);
			SendChatProtocol.sendChatMsg(m_service, sessionId, tempMessage);
			m_service.getSendingMsgManager().addSendMsg(sessionId, tempMessage);
			break;
		}
		case 3: {
			int act2 = buf.readByte();
			int webFileState = buf.readInt();
			int webFileSendID = buf.readInt();
			int webFileRecID = buf.readInt();
			int webFileID = buf.readInt();
			int state = buf.readByte();
			int lastTime = buf.readInt();
			ChatMessage2 message2 = wplistObj.findOrCreateMsg(webFileID, webFileSendID, webFileRecID);
			AppLogger.logInfo("webFile~", "NsOfflineFileList, 0x594-0x3, exist=" + act2 + " nsID=" + webFileID
					+ " type=" + webFileState + " sendID=" + webFileSendID + " recID=" + webFileRecID + " flag=" + state
					+ " time=" + lastTime + ", keyID=" + message2.getChatId() + " , "
					+ message2.getContentType());
			// Content type becomes 5 unless it is already 1, whenever act2 is not 1 or state is
			// outside {0, 1, 5}. For example, act2=1 with state=3 sets 5, while act2=1 with
			// state=0 leaves it unchanged.
			if ((act2 != 1 || (state != 0 && state != 1 && state != 5))
					&& message2.getContentType() != 1) {
				message2.setContentType(5);
			}
			message2.setProgress(state);
			// act2 == 2 overrides the progress just set from state.
			if (act2 == 2)
				message2.setProgress(6);
			message2.setRetryTimes(lastTime);
			message2.setPending(true);
			message2.deleteRecord();
			wplistObj.dispatchUpdate(message2);
			wplistObj.processPendingTypes(message2, 0);
			break;
		}
		case 7: {
			int webFileState = buf.readByte();
			int webFileType = buf.readInt();
			int webFileSendID = buf.readInt();
			int webFileRecID = buf.readInt();
			int webFileID = buf.readInt();
			int webFileFlag = buf.readByte();
			int webFileDay = buf.readByte();
			AppLogger.logInfo("webFile~", "NsOfflineFileList, 0x594-0x7, setSharingTime, result=" + webFileState
					+ ", nsID=" + webFileID + ", type=" + webFileType + ", flag=" + webFileFlag + ", days="
					+ webFileDay);
			ChatMessage2 message3 = wplistObj.findOrCreateMsg(webFileID, webFileSendID, webFileRecID);
			// The offline task for this message is set to state 2 whatever the result byte says.
			m_service.getOfflineFileTaskMgr().changeState(2, message3.getChatId() + "");
			// A negative day count leaves progress and remaining time untouched.
			if (webFileDay >= 0) {
				int status = 0;
				// Result 1 or 2 gives progress 3. Result 3, or result 0 with flag 1, gives 1.
				// Anything else gives 0.
				if (webFileState == 1 || webFileState == 2) {
					status = 3;
				} else if (webFileState == 3 || (webFileState == 0 && webFileFlag == 1)) {
					status = 1;
				}
				message3.setProgress(status);
				// Days become seconds minus one; for example, 7 days gives 604799.
				message3.setRetryTimes(webFileDay * 60 * 60 * 24 - 1);
				if (status == 3 && message3.getContentType() != 1) {
					message3.setContentType(5);
				}
			}
			message3.deleteRecord();
			wplistObj.dispatchUpdate(message3);
			break;
		}
		case 15: {
			int batchId = buf.readInt();
			int count = buf.readShort();
			boolean success = true;
			for (int i = 0; i < count; ++i) {
				int result = buf.readByte();
				int dstUid = buf.readInt();
				int dstType = buf.readByte();
				int seq = buf.readInt();
				String url = buf.readGbkString();
				// success stays false once any entry fails. Result bytes 0, 1, 0 report true,
				// false, false to onForwardResult.
				success = success && result == 0;
				String key = ChatTarget.makeHashKey(toRemoteType(dstType), dstUid);
				m_service.getMsgHandler().onForwardResult(success, batchId, key, seq, url);
			}
			// The success text is shown only when every entry, or no entry at all, succeeded.
			if (success)
				m_service.sendTextToUi(m_service.getResources().getString(R.string.transmit_success));
			break;
		}
		case 16: {
			int result = buf.readByte();
			int count = buf.readByte();
			// The user's own key picks the peer: the session is keyed by sendID when recID equals
			// it, and by recID otherwise.
			int uid = m_service.getSessionState().msgKey;
			HashList<Integer, ChatMessage2> entries = new HashList<Integer, ChatMessage2>();
			boolean order = flagOn;
			for (int i = 0; i < count; ++i) {
				// A leading int of each entry is skipped.
				buf.readInt();
				String data = buf.readUtf8String();
				int nsID = buf.readInt();
				int sendID = buf.readInt();
				int recID = buf.readInt();
				int type = toRemoteType(buf.readByte());
				int state = buf.readByte();
				int daysLeft = buf.readInt();
				byte duration = buf.readByte();
				int needSync = buf.readByte();
				int deleteByOther = buf.readByte();
				int status = buf.readInt();
				OfflineMsgData offline = new OfflineMsgData();
				// If parsing fails, the message carries only the list fields set below.
				boolean success = offline.parse(data);
				ChatMessage2 message = wplistObj.findOrCreateMsg(nsID, sendID, recID);
				message.setStatus(type);
				if (success)
					message = offline.fillChatMsg(message);
				message.setSessionId(ChatTarget.makeHashKey(type, recID == uid ? sendID : recID));
				message.setProgress(state);
				message.setRetryTimes(daysLeft);
				message.setNeedSync(needSync == 1);
				message.setDeleted(deleteByOther == 1);
				message.setDurationSec(duration);
				message.setAckCount(status);
				AppLogger.logInfo("webFile~", "NsOfflineFileList(GET_ALL_WEB_FILE_LIST_BY_TYPE) : " + nsID + " , "
						+ sendID + " , " + status + " , " + duration + " , " + message.getDurationSec() + " , "
						+ message.getSessionId() + " , " + message.getPath());
				if (order)
					entries.putLast(message.getChatId(), message);
				else
					entries.putFirst(message.getChatId(), message);
			}
			// hasNext follows all entries and is passed on to sendFileListCommand.
			byte hasNext = buf.readByte();
			// A single entry is saved on its own and several as a map. With zero entries nothing
			// is saved, but the list command is still sent.
			if (count == 1) {
				m_service.getObjectManager().saveChatMsg(entries.getFirstValue());
			} else if (count > 1) {
				m_service.getObjectManager().saveChatMsgMap(entries);
			}
			AppLogger.logFatal("webFile~", "NsOfflineFileList(GET_WEB_FILE_LIST_BY_TYPE) : " + " , " + count + " , " + hasNext + " , "
					+ result + " , " + order);
			wplistObj.sendFileListCommand(FetchFileUrlRequest.create(14), null, hasNext, order, entries);
			break;
		}
		case 17: {
			// Sub-command 17 replies carry the target once in the header, so entries have no
			// receiver id or type.
			int targetUid = buf.readInt();
			int targetType = toRemoteType(buf.readByte());
			int result = buf.readByte();
			int count = buf.readByte();
			int uid = m_service.getSessionState().msgKey;
			HashList<Integer, ChatMessage2> entries = new HashList<Integer, ChatMessage2>();
			String destination = ChatTarget.makeHashKey(targetType, targetUid);
			boolean order = flagOn;
			for (int i = 0; i < count; ++i) {
				buf.readInt();
				String data = buf.readUtf8String();
				int nsID = buf.readInt();
				int sendID = buf.readInt();
				int state = buf.readByte();
				int daysLeft = buf.readInt();
				byte duration = buf.readByte();
				int needSync = buf.readByte();
				int deleteByOther = buf.readByte();
				int status = buf.readInt();
				OfflineMsgData offline = new OfflineMsgData();
				boolean success = offline.parse(data);
				// For a type-0 target, a message sent by someone else is received by the current
				// user. With targetUid 7 and uid 5, sendID 7 gives recID 5, and sendID 5 gives
				// recID 7.
				int recID = targetType == 0 && sendID != uid ? uid : targetUid;
				ChatMessage2 message = wplistObj.findOrCreateMsg(nsID, sendID, recID);
				message.setStatus(targetType);
				if (success)
					message = offline.fillChatMsg(message);
				message.setSessionId(destination);
				message.setProgress(state);
				message.setRetryTimes(daysLeft);
				message.setNeedSync(needSync == 1);
				message.setDeleted(deleteByOther == 1);
				message.setDurationSec(duration);
				message.setAckCount(status);
				if (order)
					entries.putLast(message.getChatId(), message);
				else
					entries.putFirst(message.getChatId(), message);
			}
			byte hasNext = buf.readByte();
			if (count == 1) {
				m_service.getObjectManager().saveChatMsg(entries.getFirstValue());
			} else if (count > 1) {
				m_service.getObjectManager().saveChatMsgMap(entries);
			}
			AppLogger.logFatal("webFile~", "NsOfflineFileList(GET_WEB_FILE_LIST_BY_TYPE) : " + destination + " , " + count + " , " + hasNext + " , "
					+ result + " , " + order);
			wplistObj.sendFileListCommand(FetchFileUrlRequest.create(13), destination, hasNext, order, entries);
			break;
		}
		case 20: {
			int webFileID = buf.readInt();
			buf.readByte();
			int webFileSendID = buf.readInt();
			int webFileRecID = buf.readInt();
			// When the transfer is finished, no further bytes are read. Otherwise a state byte and
			// the time left follow.
			boolean finished = buf.readByte() == 1;
			ChatMessage2 message4 = wplistObj.findOrCreateMsg(webFileID, webFileSendID, webFileRecID);
			if (finished) {
				m_service.getOfflineFileTaskMgr().changeState(2, "" + message4.getChatId());
				message4.setProgress(3);
			} else {
				int state = buf.readByte();
				int timeLeft = buf.readInt();
				// State 1 gives progress 1. Otherwise, time left at or below 0 gives 6 and
				// anything else gives 0. The remaining time is stored minus one.
				if (state == 1) {
					message4.setProgress(1);
				} else if (timeLeft <= 0) {
					message4.setProgress(6);
				} else {
					message4.setProgress(0);
				}
				message4.setRetryTimes(timeLeft - 1);
			}
			wplistObj.dispatchUpdate(message4);
			break;
		}
		default:
			break;
		}
		// Every action, known or not, reports the reply as handled.
		return true;
	}
}
