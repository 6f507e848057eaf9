/*
 * Decodes inbound chat packets from a ReadBuffer into ChatMessage objects and passes each one to
 * the chat message manager's receiveMsgNow. Every handler reads its fields in a fixed wire order,
 * and that includes reads whose values are thrown away, so the buffer stays aligned with the
 * packet layout. The paged history handlers deliver one message per packet; on the last page they
 * either start a roam sync or finish the roam for that conversation key. Other handlers save media
 * URLs and start download tasks, record offline and unread counts, update office-assistant items,
 * and store group preferences. All of them reach managers and the network through the CoService
 * given to the constructor, or passed to the static methods directly.
 */
package com.selnotec.main.chatMsg;

import android.content.Context;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.packer.ChatDataPacker;
import com.selnotec.main.chatMsg.packer.SendInfoMsgPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.GroupViewPrefs;
import com.selnotec.main.environment.SpecialGroupPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ContactGroup;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.ItemEntry;
import com.selnotec.main.objects.ItemGroup;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.ObjectBackgroundMgr;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.GroupInviteMessage;
import com.selnotec.main.processPM.RoamSyncMessage;
import com.selnotec.main.task.DownloadAudioTask;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.task.callback.ReportCallback;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One handler instance belongs to one service; its public methods are entry points that a packet
 * dispatcher calls with a buffer already positioned at the start of the packet body.
 */
public class ReceiveChatMsgHandler {
   /**
    * Source of the chat message manager, object manager, data manager, string resources and sendPm
    * that every instance method here depends on.
    */
   private CoService service = null;
   private int state = 0;
   private byte[] buffer = null;

   /**
    * Keeps the service reference for the handlers and allocates a 10240-byte array at
    * construction.
    */
   public ReceiveChatMsgHandler(CoService service) {
      this.service = service;
      this.state = 0;
      this.buffer = new byte[10240];
   }

   /**
    * Builds a chatType 0 message and delivers it at once. The fields come in this order: sender
    * id, client time, length-prefixed payload, offline byte, sequence number, server timestamp, a
    * short and a byte that are skipped, peer id, a skipped byte, quote index, text, auto-save
    * byte, and a short stored with setStateA.
    */
   public void handleSingleChatMsg(ReadBuffer _ms) {
      int sendId = _ms.readInt();
      int clientTime = _ms.readInt();
      byte[] payload = _ms.readLengthPrefixedBytes();
      int offline = _ms.readUnsignedByte();
      int seqNo = _ms.readInt();
      int timestamp = _ms.readInt();
      // These reads keep nothing, but they must stay so that peerId and the fields after it are
      // read from the right offsets.
      _ms.readShort();
      _ms.readUnsignedByte();
      int peerId = _ms.readInt();
      _ms.readByte();
      int quoteIndex = _ms.readInt();
      String content = _ms.readUtf8String();
      byte autoSave = _ms.readByte();
      int stateA = _ms.readShort();
      ChatMessage msg = new ChatMessage(this.service);
      msg.setSendId(sendId);
      msg.setChatType(0);
      msg.setPeerId(peerId);
      msg.setClientTime(clientTime);
      msg.setTimestamp(timestamp);
      msg.setSeqNo(seqNo);
      msg.setPayload(payload);
      // The one local is reused for both hidden and auto-save. A message whose offline byte is 1
      // is hidden and not favorited; any other value, such as 0 or 2, gives a visible, favorited
      // message.
      boolean flag;
      if (offline == 1) {
         flag = true;
      } else {
         flag = false;
      }

      msg.setHidden(flag);
      boolean favorited;
      if (offline != 1) {
         favorited = true;
      } else {
         favorited = false;
      }

      msg.setFavorited(favorited);
      msg.setQuoteIndex(quoteIndex);
      msg.setContent(content);
      if (autoSave == 1) {
         flag = true;
      } else {
         flag = false;
      }

      msg.setAutoSaveEnabled(flag);
      msg.setStateA(stateA);
      this.service.getChatMsgManager().receiveMsgNow(msg);
   }

   /**
    * Same delivery path as the single-chat handler with chatType 2. Here the peer id comes first,
    * and the text goes through ContactGroup.normalizeText. The UTF-8 string it reads and discards
    * sits where the single-chat layout has its peer id.
    */
   public void handleNormalGroupMsg(ReadBuffer _ms) {
      int peerId = _ms.readInt();
      int sendId = _ms.readInt();
      int clientTime = _ms.readInt();
      byte[] payload = _ms.readLengthPrefixedBytes();
      int offline = _ms.readUnsignedByte();
      int seqNo = _ms.readInt();
      int timestamp = _ms.readInt();
      _ms.readShort();
      _ms.readUnsignedByte();
      _ms.readUtf8String();
      int quoteIndex = _ms.readInt();
      String content = ContactGroup.normalizeText(_ms.readUtf8String());
      ChatMessage msg = new ChatMessage(this.service);
      msg.setSendId(sendId);
      msg.setChatType(2);
      msg.setPeerId(peerId);
      msg.setClientTime(clientTime);
      msg.setTimestamp(timestamp);
      msg.setSeqNo(seqNo);
      msg.setPayload(payload);
      boolean hidden;
      if (offline == 1) {
         hidden = true;
      } else {
         hidden = false;
      }

      msg.setHidden(hidden);
      boolean favorited;
      if (offline != 1) {
         favorited = true;
      } else {
         favorited = false;
      }

      msg.setFavorited(favorited);
      msg.setQuoteIndex(quoteIndex);
      msg.setContent(content);
      this.service.getChatMsgManager().receiveMsgNow(msg);
   }

   /**
    * Builds a chatType 1 message. It differs from the other group handlers because a short packet
    * does not abort it: when the text runs past the end of the buffer, the message is still
    * delivered, with the localized unknown-user string as its content.
    */
   public void handleCoGroupMsg(ReadBuffer _ms) {
      int peerId = _ms.readInt();
      int sendId = _ms.readInt();
      int clientTime = _ms.readInt();
      byte[] payload = _ms.readLengthPrefixedBytes();
      int offline = _ms.readUnsignedByte();
      int seqNo = _ms.readInt();
      int timestamp = _ms.readInt();
      _ms.readShort();
      _ms.readUnsignedByte();
      _ms.readByte();
      int quoteIndex = _ms.readInt();
      String content = this.service.getString(R.string.unkonw_user);

      try {
         content = ContactGroup.normalizeText(_ms.readUtf8String());
      } catch (BufferUnderflowException e) {
         AppLogger.logInfo("ReceiveChatMsgHandler", "_gid: " + peerId + " ,_uid: " + sendId);
         e.printStackTrace();
      }

      ChatMessage msg = new ChatMessage(this.service);
      msg.setSendId(sendId);
      msg.setChatType(1);
      msg.setPeerId(peerId);
      msg.setClientTime(clientTime);
      msg.setTimestamp(timestamp);
      msg.setSeqNo(seqNo);
      msg.setPayload(payload);
      boolean hidden;
      if (offline == 1) {
         hidden = true;
      } else {
         hidden = false;
      }

      msg.setHidden(hidden);
      boolean favorited;
      if (offline != 1) {
         favorited = true;
      } else {
         favorited = false;
      }

      msg.setFavorited(favorited);
      msg.setQuoteIndex(quoteIndex);
      msg.setContent(content);
      this.service.getChatMsgManager().receiveMsgNow(msg);
   }

   /**
    * Group handler for chatType 3. Its layout is the same as the chatType 1 handler's, but a
    * BufferUnderflowException on the text is not caught here and propagates to the caller.
    */
   public void handleDiscussGroupMsg(ReadBuffer _ms) {
      int peerId = _ms.readInt();
      int sendId = _ms.readInt();
      int clientTime = _ms.readInt();
      byte[] payload = _ms.readLengthPrefixedBytes();
      int offline = _ms.readUnsignedByte();
      int seqNo = _ms.readInt();
      int timestamp = _ms.readInt();
      _ms.readShort();
      _ms.readUnsignedByte();
      _ms.readByte();
      int quoteIndex = _ms.readInt();
      String content = ContactGroup.normalizeText(_ms.readUtf8String());
      ChatMessage msg = new ChatMessage(this.service);
      msg.setSendId(sendId);
      msg.setChatType(3);
      msg.setPeerId(peerId);
      msg.setClientTime(clientTime);
      msg.setTimestamp(timestamp);
      msg.setSeqNo(seqNo);
      msg.setPayload(payload);
      boolean hidden;
      if (offline == 1) {
         hidden = true;
      } else {
         hidden = false;
      }

      msg.setHidden(hidden);
      boolean favorited;
      if (offline != 1) {
         favorited = true;
      } else {
         favorited = false;
      }

      msg.setFavorited(favorited);
      msg.setQuoteIndex(quoteIndex);
      msg.setContent(content);
      this.service.getChatMsgManager().receiveMsgNow(msg);
   }

   /**
    * Turns a system packet into a chatType 0 message whose sender id is 0 and whose peer is the
    * uid from the packet. The server sends a single time field, which is used for both client time
    * and timestamp.
    */
   public void handleSystemMsg(ReadBuffer _ms) {
      int uid = _ms.readInt();
      byte[] payload = _ms.readLengthPrefixedBytes();
      int seqNo = _ms.readInt();
      int clientTime = _ms.readInt();
      int offline = _ms.readUnsignedByte();
      byte srcType = _ms.readByte();
      int quoteIndex = _ms.readInt();
      ChatMessage msg = new ChatMessage(this.service);
      // The raw payload has its trailing CRLF pairs and NUL bytes removed, and is then repacked
      // according to srcType. For example, srcType 1 with five '|' fields gets filename
      // substitution in buildMessageBytes.
      String text = decodeUtf8Trimmed(payload);
      payload = buildMessageBytes(msg, srcType, text);
      AppLogger.logVerbose("RecieveChatMsgHandler, handleSystemMsg, srcType= " + srcType + ", uid= " + uid);
      // A packet whose uid is 1 is decoded and repacked, but it is never handed to the message
      // manager.
      if (uid != 1) {
         msg.setSendId(0);
         msg.setChatType(0);
         msg.setPeerId(uid);
         msg.setClientTime(clientTime);
         msg.setTimestamp(clientTime);
         msg.setSeqNo(seqNo);
         msg.setPayload(payload);
         boolean flag;
         if (offline == 1) {
            flag = true;
         } else {
            flag = false;
         }

         msg.setHidden(flag);
         if (offline != 1) {
            flag = true;
         } else {
            flag = false;
         }

         msg.setFavorited(flag);
         msg.setQuoteIndex(quoteIndex);
         this.service.getChatMsgManager().receiveMsgNow(msg);
      }
   }

   /**
    * Called once the connection is up. It first ends the offline receive phase in the message
    * manager, and only when the handler registry reports state 3 does it clear and then reload the
    * recent list from the server. Clearing comes first so the reload does not merge with stale
    * entries.
    */
   public void onConnected() {
      this.service.getChatMsgManager().finishOfflineReceive();
      if(this.service.getHandlerRegistry().getCurrentState() == 3) {
          this.service.getObjectManager().getRecentlyBG().clean();
          this.service.getObjectManager().getRecentlyBG().refreshFromServer();
      }

   }
  /**
   * Wraps the given UTF-8 text in the localized remind prefix and suffix, then packs it as chat
   * data for the given message. It uses the singleton service, which is why static callers can use
   * it too.
   */
  public static byte[] buildRemindMessage(byte[] msgbyte, ChatMessage chatMessage) {
	  CoService service = CoService.getInstance();
	  String oldMsg = null;
      try {
		// Java platforms always support UTF-8, so the catch branch does not run in practice and
		// oldMsg is always set from the bytes.
		oldMsg = new String(msgbyte,"utf-8");
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	} 
      return ChatDataPacker.packChatData(service.getString(R.string.remind_msg_prefix)+oldMsg+service.getString(R.string.remind_msg_suffix), chatMessage);
}
   /**
    * Handles paged search and roam results for conversations keyed with hash type 2. The
    * sub-command byte chooses the layout: 2 is one history message, 3 asks for more or a
    * notification, 6 marks a cleaned point, 7 clears all messages or a listed set. Each case reads
    * only its own fields.
    */
   public void handleSearchResult(ReadBuffer _ms,int chatSeq){
	   byte _subCmd = _ms.readByte();
		ChatMsgManager msgMgr;
    	msgMgr = service.getChatMsgManager();
		switch (_subCmd) {
		// The per-packet _chatSeq becomes the message's quote index. The method's chatSeq
		// parameter is a different value, used only to start the roam sync after the last page.
		case 2:{
			int _gid = _ms.readInt();
			int _chatSeq = _ms.readInt();
			byte _clientFlag = _ms.readByte();
			int _totalNum = _ms.readInt();
			int _packNum = _ms.readInt();
			int _uid = _ms.readInt();
			byte[] _message = _ms.readLengthPrefixedBytes();
			int _cliTime = _ms.readInt();
			int _srvTime = _ms.readInt();
			int _seqNo = _ms.readInt();
			byte _isAt = _ms.readByte();
			String _messageText = ContactGroup.normalizeText(_ms.readUtf8String());
			byte _isChange = _ms.readByte();
			boolean _isRefresh = _ms.readByte() == 1;

			String str = "ReceiveChatMsgHandler, 0x726, onRespond, totalNum= "
					+ _totalNum + ", packIndex= " + _packNum + ", flag= " + _isAt
					+ ", clientFlag= " + _clientFlag;

			// A total of zero means the server has no history for this group. The roam is finished
			// straight away and nothing else is read or delivered.
			if (_totalNum == 0) {
				msgMgr.finishRoamMsg(ChatTarget.makeHashKey(2, _gid));
				return;
			}
			ChatMessage msg = new ChatMessage(service);
			// _isAt chooses the payload. 0 keeps the server bytes as they are, 4 wraps them as a
			// remind message, and 9 replaces them with a send-info JSON whose name is the
			// localized "you" string or the sender's quoted label. Any other value also keeps the
			// raw bytes.
			if (_isAt == 0) {

			} else if (_isAt == 4) {
				_message = buildRemindMessage(_message, msg);
			} else if (_isAt == 9) {
				String userName;
				// The current user is found by comparing against the session's msgKey. For other
				// senders, the label is put in double quotes only when it is non-empty, so an
				// empty label is passed on unquoted.
				if (service.getSessionState().msgKey == _uid) {
					userName = service.getResources().getString(R.string.you);
				} else {
					ObjectManager omgr = service.getObjectManager();
					userName = omgr.getObject(0, _uid).getLabel();
					if (!TextUtils.isEmpty(userName)) {
						userName = "\"" + userName + "\"";
					}
				}
	         	_message = ChatDataPacker.packChatData(SendInfoMsgPacker.buildSendInfoJson
	                        (_uid, _gid, 2, userName), msg);
			}

			msg.setSendId(_uid);
			msg.setChatType(2);
			msg.setPeerId(_gid);
			msg.setClientTime(_cliTime);
			msg.setTimestamp(_srvTime);
			msg.setSeqNo(_seqNo);
			// History messages are stored as visible, already read and with setDeleted(true), and
			// the server's client flag is placed in the max-retry field. Either the change flag or
			// the refresh byte marks the message as needing an update.
			msg.setMaxRetry(_clientFlag);
			msg.setPayload(_message);
			msg.setHidden(false);
			msg.setRead(true);
			msg.setDeleted(true);
			msg.setQuoteIndex(_chatSeq);
			msg.setContent(_messageText);
			msg.setNeedsUpdate((_isChange == 1) || (_isRefresh));
			msgMgr.receiveMsgNow(msg);
			// Pack indexes count from zero, so with a total of 3 the last page is index 2. Only
			// that page decides whether to sync the collected search messages (a count above 0) or
			// to finish the roam.
			if(_packNum == _totalNum - 1) {					
				String _hashKey = ChatTarget.makeHashKey(2, _gid);
				str += ", roamMsgForSearchSize= " + msgMgr.getSearchCount() + ", hashKey= " + _hashKey;
				if(msgMgr.getSearchCount() > 0) {
					msgMgr.syncRoamMsgs(_hashKey, chatSeq);
				} else {
					msgMgr.finishRoamMsg(_hashKey);
				}
			}
			AppLogger.logFatal("SearchChatMsg", str);
		}
		break;

		// Reads and skips a flag byte before the group id, then lets the manager either fetch more
		// roam history for that key or notify that it is done.
		case 3: {
			_ms.readByte();
			int _gid = _ms.readInt();
	    	String hskey = ChatTarget.makeHashKey(2, _gid);
	    	msgMgr.roamMoreOrNotify(hskey);
		}
		break;

		case 6:
		{
			int _gid = _ms.readInt();
			int _seqs = _ms.readInt();
			AppLogger.logInfo("msgInfo", "ReceiveChatMsgHandler(handleFullNetChatDisGroupNew) : " 
					+ _gid + " , " +  _seqs);	
             // A zero or negative sequence from the server leaves the cleaned mark unchanged.
             if (_seqs > 0) {
				 String hashKey = ChatTarget.makeHashKey(2, _gid);
				 msgMgr.markCleaned(hashKey, _seqs);
             }
		}
		break;

		// The server time is logged as seconds in yyyy-MM-dd HH:mm:ss form. _msgs is either the
		// clear-all marker or the number of entries that follow.
		case 7: {
			int _gid = _ms.readInt();
			int _seq = _ms.readInt();
			int _msgs = _ms.readShort();
			String hashKey = ChatTarget.makeHashKey(2, _gid);
			AppLogger
					.logInfo("msgInfo",
							"ReceiveChatMsgHandler,handleFullNetChatDisGroupNew,GET_INVISIBLE_CHAT_RECORD "
									+ _msgs
									+ " , "
									+ TimeUtil.formatSeconds(_seq,
											"yyyy-MM-dd HH:mm:ss"));

			
		if (_msgs == 65535) { //0xffff,表示清空所有聊天记录
					msgMgr.clearMsgFlags(hashKey, _seq);
		} else {
					int[] ids = null;
					if (_msgs > 0) {
						ids = new int[_msgs];
					// Each entry takes up two ints. Only the first is kept as a message id; the
					// second is read inside the log call. Removing that log statement would shift
					// every later read by four bytes. When _msgs is 0, ids stays null and null is
					// what cleanMsgsByIds receives.
					for (int i = 0; i < _msgs; i++) {
						int _seqNo = _ms.readInt();
						AppLogger
								.logFatal(
										"msgInfo",
										"ReceiveChatMsgHandler(handleFullNetChatDisGroupNew) : "
												+ i + " , " + _seqNo
												+ " , " + _ms.readInt());
						ids[i] = _seqNo;
					}
					}
					msgMgr.cleanMsgsByIds(hashKey, _seq,
							ids);
		}
		}
		break;
		
		}
   }
   
	/**
	 * Counterpart of handleSearchResult for conversations with hash type 1 and chatType 1. It adds
	 * sub-command 8, which stores per-group manager, special-group and history-permission
	 * settings. Unlike the type 2 handler, it also logs when the total is zero.
	 */
	public void handleNormalGroupResult(ReadBuffer _ms, int chatSeq) {
		byte _subCmd = _ms.readByte();
		ChatMsgManager msgMgr;
    	msgMgr = service.getChatMsgManager();	
		
		switch (_subCmd) {
		case 2:{
			int _gid = _ms.readInt();
			int _chatSeq = _ms.readInt();
			byte _clientFlag = _ms.readByte();
			int _totalNum = _ms.readInt();
			int _packNum = _ms.readInt();
			int _uid = _ms.readInt();
			byte[] _message = _ms.readLengthPrefixedBytes();
			int _cliTime = _ms.readInt();
			int _srvTime = _ms.readInt();
			int _seqNo = _ms.readInt();
			byte _isAt = _ms.readByte();
			String _messageText = ContactGroup.normalizeText(_ms.readUtf8String());
			byte _isChange = _ms.readByte();
			boolean _isRefresh = _ms.readByte() == 1;

			String str = "ReceiveChatMsgHandler, 0x727-0x2, onRespond, totalNum= "
					+ _totalNum + ", packIndex= " + _packNum + ", flag= " + _isAt 
					+ ", clientFlag= " + _clientFlag + ", chatSeq= " + _chatSeq;

			if (_totalNum == 0) {
				msgMgr.finishRoamMsg(ChatTarget.makeHashKey(1, _gid));
				AppLogger.logFatal("SearchChatMsg", str);
				return;
			}
			ChatMessage msg = new ChatMessage(service);
			if (_isAt == 0) {

			} else if (_isAt == 4) {
				_message = buildRemindMessage(_message, msg);
			} else if (_isAt == 9) {
				String userName;
				if (service.getSessionState().msgKey == _uid) {
					userName = service.getResources().getString(R.string.you);
				} else {
					ObjectManager omgr = service.getObjectManager();
					// Display name lookup for a send-info message goes in this order: the
					// account's remark, then the sender's nickname in this group, then the account
					// name. The first non-empty one wins and is then quoted.
					FriendEntry entry = omgr.getAccount(_uid);
					userName = entry.getRemark();
					if (TextUtils.isEmpty(userName)) {
						userName = omgr.getNorGroup(_gid).getNickname(_uid);
						if (TextUtils.isEmpty(userName)) {
							userName = entry.getName();
						}
					}
					if (!TextUtils.isEmpty(userName)) {
						userName = "\"" + userName + "\"";
					}
				}
	         	_message = ChatDataPacker.packChatData(SendInfoMsgPacker.buildSendInfoJson
	                        (_uid, _gid, 1, userName), msg);
			}
			
			msg.setSendId(_uid);
			msg.setChatType(1);
			msg.setPeerId(_gid);
			msg.setClientTime(_cliTime);
			msg.setTimestamp(_srvTime);
			msg.setSeqNo(_seqNo);
			msg.setMaxRetry(_clientFlag);
			msg.setPayload(_message);
			msg.setHidden(false);
			msg.setRead(true);
			msg.setDeleted(true);
			msg.setQuoteIndex(_chatSeq);
			msg.setContent(_messageText);
			msg.setNeedsUpdate((_isChange == 1) || (_isRefresh));
			msgMgr.receiveMsgNow(msg);
			if(_packNum == _totalNum - 1) {					
				String _hashKey = ChatTarget.makeHashKey(1, _gid);
				str += ", roamMsgForSearchSize= " + msgMgr.getSearchCount() + ", hashKey= " + _hashKey;
				if(msgMgr.getSearchCount() > 0) {
					msgMgr.syncRoamMsgs(_hashKey, chatSeq);
				}	else {
					msgMgr.finishRoamMsg(_hashKey);
				}
			}
			AppLogger.logFatal("SearchChatMsg", str);
		}
		break;
		
		// Here, unlike the other group result handlers, the leading byte is kept, and it is logged
		// as the client flag.
		case 3: {
			byte _clientFlag = _ms.readByte();
			int _gid = _ms.readInt();
	    	String hskey = ChatTarget.makeHashKey(1, _gid);
	    	msgMgr.roamMoreOrNotify(hskey);
	    	AppLogger.logFatal("SearchChatMsg", "ReceiveChatMsgHandler, 0x727-0x3, onRespond, clientFlag= " + _clientFlag);
		}
		break;
		
		case 6:
		{
			int _gid = _ms.readInt();
			int _seqs = _ms.readInt();
			AppLogger.logInfo("msgInfo", "ReceiveChatMsgHandler(handleFullNetChatNormalGroupNew) : " 
					+ _gid + " , " +  _seqs);	
             if (_seqs > 0) {
				 String hashKey = ChatTarget.makeHashKey(1, _gid);
				 msgMgr.markCleaned(hashKey, _seqs);

             }
		}
		break;

		case 7: {
			int _gid = _ms.readInt();
			int _seq = _ms.readInt();
			int _msgs = _ms.readShort();
			String hashKey = ChatTarget.makeHashKey(1, _gid);
			AppLogger
					.logInfo("msgInfo",
							"ReceiveChatMsgHandler,handleFullNetChatNormalGroupNew,GET_INVISIBLE_CHAT_RECORD "
									+ _msgs
									+ " , "
									+ TimeUtil.formatSeconds(_seq,
											"yyyy-MM-dd HH:mm:ss"));

			if (_msgs == 65535) { // 0xffff,表示清空所有聊天记录
				msgMgr.clearMsgFlags(hashKey, _seq);
			} else {
				int[] ids = null;
				if (_msgs > 0) {
					ids = new int[_msgs];
					for (int i = 0; i < _msgs; i++) {
						int _seqNo = _ms.readInt();
						AppLogger.logFatal("msgInfo",
								"ReceiveChatMsgHandler(handleFullNetChatNormalGroupNew) : "
										+ i + " , " + _seqNo + " , " + _ms.readInt());
						ids[i] = _seqNo;
					}
				}
				msgMgr.cleanMsgsByIds(hashKey, _seq, ids);
			}
		}
		break;

		// Wire order is group id, manager byte, special-group byte, clear byte, then the
		// join-permission byte. The service and preference lookups between these reads do not
		// touch the buffer, but the reads themselves must stay in this sequence.
		case 8: {

			int _gid = _ms.readInt();
			byte _isManager = _ms.readByte();
			byte _isSpecialGroup = _ms.readByte();
			// special group
			int currentUser = service.getCurrentUser().getId();
			SpecialGroupPrefs sgpRes = SpecialGroupPrefs
					.getInstance(service.getApplicationContext());
			// A clear value of 1 sets the group's clean time to the current value of
			// TimeUtil.getElapsedSeconds(). Any other value leaves the clean time unchanged.
			byte clear = _ms.readByte();
			if (clear == 1) {
				String hashKey = ChatTarget.makeHashKey(1, _gid);
				msgMgr.updateCleanTime(hashKey,
						TimeUtil.getElapsedSeconds());
			}
			sgpRes.setManager(currentUser, _gid, _isManager);
			sgpRes.setSpecialGroup(currentUser, _gid,
					_isSpecialGroup);

			// Permission to see chat from before joining is stored for each current user and
			// group, just as the manager and special flags are. Switching accounts on the device
			// therefore keeps settings apart.
			byte canGetChatBeforeJoin = _ms.readByte();
			GroupViewPrefs gvpRes = GroupViewPrefs.getInstance(service
					.getApplicationContext());
			gvpRes.setChatBeforeJoinPermission(currentUser, _gid,
					canGetChatBeforeJoin);

			AppLogger.logTrace(
					"UPDATE_SPECIAL_TYPE",
					"UPDATE_SPECIAL_TYPE gid="
							+ _gid + ", isManager=" + _isManager
							+ ", isSpecialGroup=" + _isSpecialGroup
							+ ", clear=" + clear
							+ ", is_can_get_chat_before_join_group ="
							+ canGetChatBeforeJoin);

			// The in-memory group is marked only when the special-group byte is exactly 1, which
			// keeps it consistent with the preference written just above.
			service.getObjectManager().getNorGroup(_gid)
					.setMarked(_isSpecialGroup == 1);

		}
			break;
		}
	}   
   
   /**
    * Static history-page handler for conversations with hash type 0. The fid from the packet keys
    * the roam state, while the separate peerId becomes the message's peer. Messages are built with
    * chatType 0 and no content text. The auto-save and state fields are applied only when srcType
    * is 100.
    */
   public static void handleGroupSearchResult(CoService service,ReadBuffer _ms,int chatSeq){
		ChatMsgManager msgMgr = service.getChatMsgManager();
		int fid = _ms.readInt();
		int _chatSeq = _ms.readInt();
		byte _clientFlag = _ms.readByte();
		int _totalNum = _ms.readInt();
		int _packNum = _ms.readInt();
		int _uid = _ms.readInt();
		// The payload is decoded to text before the remaining fields are read, because the case
		// for _isAt 5 and the case for _isAt 11 both work from that trimmed string rather than
		// from the raw bytes.
		int peerId = _ms.readInt();
		byte[] _message = _ms.readLengthPrefixedBytes();
		int _cliTime = _ms.readInt();
		int _srvTime = _ms.readInt();
		int _seqNo = _ms.readInt();
		
		_ms.readByte();

		String relateString = decodeUtf8Trimmed(_message);

		byte _isAt = _ms.readByte();
		int _srcType = _ms.readInt();
		_ms.readInt();
		byte _isChange = _ms.readByte();
		boolean _isRefresh = _ms.readByte() == 1;
		byte _autoSave = _ms.readByte();
		int _stateA = _ms.readShort();

		String str = "ReceiveChatMsgHandler, 0x62a, onRespond, totalNum= "
				+ _totalNum
				+ ", packIndex= "
				+ _packNum
				+ ", fid="+ fid 
				+ ", flag= "
				+ _isAt
				+ ", srcType= "
				+ _srcType
				+ ", clientFlag= " + _clientFlag;

		// With nothing to page, the roam for the fid key is finished and logged. No message is
		// created.
		if (_totalNum == 0) {
			msgMgr.finishRoamMsg(ChatTarget.makeHashKey(0, fid));
			AppLogger.logFatal("SearchChatMsg", str);
			return;
		}
		ChatMessage msg = new ChatMessage(service);
		switch (_isAt) {
		case 4:
			_message = buildRemindMessage(_message, msg);
			break;
		// The text is parsed as a JSON array: element 0 becomes the packed text, and elements 1 to
		// 3 are only checked to be ints. If parsing fails or an element is missing, the error is
		// logged and the raw server bytes remain the payload.
		case 11:
		       try {
		        	  JSONArray jsonArr = new JSONArray(relateString);
		        	  String chatState = jsonArr.getString(0);
		        	  jsonArr.getInt(1);
		        	  jsonArr.getInt(2);
		        	  jsonArr.getInt(3);
		        	  _message = ChatDataPacker.packChatData(chatState, msg);
		         } catch (Exception e) {
		        	AppLogger.logErrorWithThrowable("ReceiveChatMsgHandler", e);
		        }   
		       break;
		// For a send-info message, only the sender's id is compared with the session's msgKey. The
		// label is then the localized "you" or "other side" string, not a looked-up name.
		case 9:
         	_message = ChatDataPacker.packChatData(SendInfoMsgPacker.buildSendInfoJson
                        (_uid, peerId, 0, service.getResources().getString(
                        		service.getSessionState().msgKey == _uid ? R.string.you : R.string.other_side)), msg);
			break;
		// The int srcType read from the packet selects how the trimmed text is repacked. For
		// example, 8 produces a segment of type 8, and values not handled in buildMessageBytes are
		// packed as plain chat data.
		case 5:
			_message = buildMessageBytes(msg, _srcType, relateString);
	
			break;
		}

		msg.setSendId(_uid);
		msg.setChatType(0);
		msg.setPeerId(peerId);
		msg.setClientTime(_cliTime);
		msg.setTimestamp(_srvTime);
		msg.setSeqNo(_seqNo);
		msg.setMaxRetry(_clientFlag);
		msg.setPayload(_message);
		msg.setHidden(false);
		msg.setRead(true);
		msg.setDeleted(true);
		msg.setQuoteIndex(_chatSeq);

		msg.setNeedsUpdate((_isChange == 1) || (_isRefresh));
	    if(_srcType == 100) {
	    	msg.setAutoSaveEnabled(_autoSave == 1);
	    	msg.setStateA(_stateA);
	    }
		msgMgr.receiveMsgNow(msg);
		if(_packNum == _totalNum - 1) {
			String _hashKey = ChatTarget.makeHashKey(0, fid);
			str += ", roamMsgForSearchSize= " + msgMgr.getSearchCount() + ", hashKey= " + _hashKey;
			if(msgMgr.getSearchCount() > 0) {
				msgMgr.syncRoamMsgs(_hashKey, chatSeq);
			} else {
				msgMgr.finishRoamMsg(_hashKey);
			}
		}
		AppLogger.logInfo("SearchChatMsg", str);
   }

	/**
	 * Repacks decoded text according to the source type. Types 5 and 8 become segments of that
	 * same type, type 1 may take a file-name substitution, and every other type is packed as
	 * ordinary chat data for msg.
	 */
	private static byte[] buildMessageBytes(ChatMessage msg, int srcType, String relateString) {
		byte[] _message;
		switch (srcType) {
		case 1:
			// The pattern escapes '|' because split takes a regular expression, and a bare '|'
			// would split between every character.
			String[] str_array = relateString.split("\\|");
			String message = relateString;
			if(str_array.length == 1) {
				message = relateString;
			} else {
				// Only exactly five fields trigger substitution. For "a|b|c|Sent FILENAME|x.doc",
				// the text becomes "Sent x.doc". Two to four fields, or six or more, keep the
				// whole original string.
				if(str_array.length == 5) {
					message = str_array[3];
					String fileName = str_array[4];
					message = message.replace("FILENAME", fileName);
				}								
			}	
			_message = ChatDataPacker.packChatData(message, msg);				
			break;
			case 5:
				_message = ChatDataPacker.packSegment(5, relateString, msg);
				break;
			case 8:
				_message = ChatDataPacker.packSegment(8, relateString, msg);
				break;
		default:
			_message = ChatDataPacker.packChatData(relateString, msg);
		}
		return _message;
	}

	/**
	 * Third paged-result handler, for hash type 3 and chatType 3. It has the same sub-commands 2,
	 * 3, 6 and 7 as handleSearchResult, but its own name resolution for send-info messages.
	 */
	public void handleCoGroupResult(ReadBuffer _ms,int chatSeq){
		byte _subCmd = _ms.readByte();
		ChatMsgManager msgMgr;

	    msgMgr = service.getChatMsgManager();
		switch (_subCmd) {
		case 2: {
			int _gid = _ms.readInt();
			int _chatSeq = _ms.readInt();
			byte _clientFlag = _ms.readByte();
			int _totalNum = _ms.readInt();
			int _packNum = _ms.readInt();
			int _uid = _ms.readInt();
			byte[] _message = _ms.readLengthPrefixedBytes();
			int _cliTime = _ms.readInt();
			int _srvTime = _ms.readInt();
			int _seqNo = _ms.readInt();
			byte _isAt = _ms.readByte();
			String _messageText = ContactGroup.normalizeText(_ms.readUtf8String());
			byte _isChange = _ms.readByte();
			boolean _isRefresh = _ms.readByte() == 1;

			String str = "ReceiveChatMsgHandler, 0x726, onRespond, totalNum= "
					+ _totalNum + ", packIndex= " + _packNum + ", flag= " + _isAt
					+ ", clientFlag= " + _clientFlag + " ,chatSeq= "
					+ _chatSeq;

			if (_totalNum == 0) {
				msgMgr.finishRoamMsg(ChatTarget.makeHashKey(3, _gid));
				return;
			}
			ChatMessage msg = new ChatMessage(service);
			if (_isAt == 0) {

			} else if (_isAt == 4) {
				_message = buildRemindMessage(_message, msg);
			} else if (_isAt == 9) {
				String userName;
				if (service.getSessionState().msgKey == _uid) {
					userName = service.getResources().getString(R.string.you);
				} else {
					ObjectManager omgr = CoService
							.getInstance().getObjectManager();
					FriendEntry entry = omgr.getAccount(_uid);
					userName = entry.getRemark();
					if (TextUtils.isEmpty(userName)) {
						// When no remark is set, the fallback name comes from the account's
						// getItemName, called with the result of the group call; the account name
						// is the last resort. The object manager is taken from the singleton
						// service here rather than from the field.
						userName = entry.getItemName(omgr.getCoGroup(_gid).clearUnreadCount());
						if (TextUtils.isEmpty(userName)) {
							userName = entry.getName();
						}
					}
					if (!TextUtils.isEmpty(userName)) {
						userName = "\"" + userName + "\"";
					}
				}
	         	_message = ChatDataPacker.packChatData(SendInfoMsgPacker.buildSendInfoJson
	                        (_uid, _gid, 3, userName), msg);
			}
			msg.setSendId(_uid);
			msg.setChatType(3);
			msg.setPeerId(_gid);
			msg.setClientTime(_cliTime);
			msg.setTimestamp(_srvTime);
			msg.setSeqNo(_seqNo);
			msg.setMaxRetry(_clientFlag);
			msg.setPayload(_message);
			msg.setHidden(false);
			msg.setRead(true);
			msg.setDeleted(true);
			msg.setQuoteIndex(_chatSeq);
			msg.setContent(_messageText);
			msg.setNeedsUpdate((_isChange == 1) || (_isRefresh));
			msgMgr.receiveMsgNow(msg);
			if(_packNum == _totalNum - 1) {					
				String _hashKey = ChatTarget.makeHashKey(3, _gid);
				str += ", roamMsgForSearchSize= " + msgMgr.getSearchCount() + ", hashKey= " + _hashKey;
				if(msgMgr.getSearchCount() > 0) {
					msgMgr.syncRoamMsgs(_hashKey, chatSeq);
				}	else {
					msgMgr.finishRoamMsg(_hashKey);
				}
			}
			AppLogger.logFatal("SearchChatMsg", str);

		}
		break;

		case 3: {
			_ms.readByte();
			int _gid = _ms.readInt();	
			String hskey = ChatTarget.makeHashKey(3, _gid);
			msgMgr.roamMoreOrNotify(hskey);
		}
		break;
		
		case 6:
		{
			int _gid = _ms.readInt();
			int _seqs = _ms.readInt();
			AppLogger.logInfo("msgInfo", "ReceiveChatMsgHandler(handleFullNetChatCoGroupNew) : " 
					+ _gid + " , " +  _seqs);	
             if (_seqs > 0) {
				 String hashKey = ChatTarget.makeHashKey(3, _gid);
				 msgMgr.markCleaned(hashKey, _seqs);
             }
		}
		break;

		case 7: {
			int _gid = _ms.readInt();
			int _seq = _ms.readInt();
			int _msgs = _ms.readShort();
			String hashKey = ChatTarget.makeHashKey(3, _gid);
			AppLogger
					.logInfo("msgInfo",
							"ReceiveChatMsgHandler,handleFullNetChatCoGroupNew,GET_INVISIBLE_CHAT_RECORD "
									+ _msgs
									+ " , "
									+ TimeUtil.formatSeconds(_seq,
											"yyyy-MM-dd HH:mm:ss"));

			// 如果告知服务器，清空聊天记录消息号为 0xffff
			if (_msgs == 65535) {
				msgMgr.clearMsgFlags(hashKey, _seq);
			} else {
				int[] ids = null;
				if (_msgs > 0) {
					ids = new int[_msgs];
					for (int i = 0; i < _msgs; i++) {
						int _seqNo = _ms.readInt();
						AppLogger
								.logFatal(
										"msgInfo",
										"ReceiveChatMsgHandler(handleFullNetChatCoGroupNew) : "
												+ i + " , " + _seqNo
												+ " , " + _ms.readInt());
						ids[i] = _seqNo;
					}
				}
				msgMgr.cleanMsgsByIds(hashKey, _seq, ids);
			}
		}
		break;
		}
	}
   
  /**
   * The URL argument has the form "fileName,url". Only the first two comma-separated parts are
   * used, and a second part of "/cancel" stops the method. The resource record is saved before the
   * download decision, so a URL is stored even when no download is started.
   */
  private void downloadImageFile(String _hashKey,String _url){
		String[] results = _url.split(",");
		if(results.length < 2 || results[1].equals("/cancel")) {
			return;
		}
		AppLogger.logError("debugTest", "write db fn " + results[0] + " url " + results[1] + " _hashKey:" + _hashKey);
	  	// The file name without its extension is used both as the resource key and for the
	  	// already-downloaded check, together with the chat type parsed from the hash key.
	  	String fileName = ThumbImageDownloadTask.stripExtension(results[0]);
	  	saveFileRecord(fileName, _hashKey, results[1]);
	     if (ThumbImageDownloadTask.needsDownload(fileName, ChatTarget.parseType(_hashKey))) {
		   ThumbImageDownloadTask thumbImageDownTask = new ThumbImageDownloadTask(service, _hashKey, results[1], results[0], new ReportCallback() {

			@Override
			public void onReport(Context context, int errorCode, String sourceName,
					String imgUrl, String fileName, String hashKey) {
				CoService service = ReceiveChatMsgHandler.this.service;
				// For errorCode 0 the callback only logs a failure. For any other code, each
				// pending message for that conversation is resent as a sub-command 6 ChatRequest
				// carrying the file name and the message's day key.
				if (errorCode == 0) {
				  //下载失败
					AppLogger.logError("debugTest", "图片下载失败 fileName: " + sourceName + " url: " + imgUrl);

				} else {
					LinkedList<ChatMessage> chatMessages = service
							.getChatMsgManager().getPendingMsgs(hashKey);
					// With no pending list the callback returns here, so removePendingMsgs is not
					// reached. It is reached after both the failure branch and the resend loop.
					if (chatMessages == null) {
						return;
					}
					for (ChatMessage m : chatMessages) {
						ChatRequest cp = ChatRequest.newBySubCmd(6);
						cp.setPlainText(fileName);
						cp.addIndexedInt(0, m.getDayKey());
						cp.setGroupMsgNum(1);
						cp.fillFromChatMessage(0, m);
						cp.resetIndex();
						service.sendPm(cp);
					}
			}
				service.getChatMsgManager().removePendingMsgs(hashKey);	
			}
		}, 0);
	    service.getThumbTaskMgr().submit(thumbImageDownTask);
    }
}
  
  /**
   * Unlike the image path, this has no cancel marker check and no already-downloaded check. The
   * file name keeps its extension, and every well-formed URL is recorded and queued on the HTTP
   * download manager.
   */
  private void downloadAudioFile(String _hashKey,String _url){
		String[] results = _url.split(",");
		if(results.length < 2) {
			return;
		}
	  	String fileName = results[0];
	    saveFileRecord(fileName, _hashKey, results[1]);
		DownloadAudioTask downloadAudioTask = new DownloadAudioTask(service, _hashKey, results[1], results[0]);
		service.getHttpDownloadTaskMgr().submit(downloadAudioTask);
	}	

  private void saveFileRecord(String fileName, String hashKey, String url) {
	  service.getDataManager()
				.getResUrlDb(hashKey).saveResUrl(fileName, hashKey, url, "");
  }

   
	/**
	 * Returns without doing anything when the hash key or URL is empty. Otherwise it starts the
	 * same record-then-download sequence as the packet-based image handler.
	 */
	public void handleImageUrl(String _hashKey,String _url){
		if(TextUtils.isEmpty(_hashKey) || TextUtils.isEmpty(_url)) {
			return;
		}
		downloadImageFile(_hashKey, _url);
	  }
	
	public void handleAudioUrl(String _hashKey,String _url){
		if(TextUtils.isEmpty(_hashKey) || TextUtils.isEmpty(_url)) {
			return;
		}		
       downloadAudioFile(_hashKey, _url); 
	  }

	
   /**
    * An image URL packet reads the sender id, the URL, a skipped int, and, only when the sender is
    * the current user, a further int that names the target. The conversation key is then either
    * that target or the sender.
    */
   public void handleImageUrls(int hashType,ReadBuffer _ms){
	   AppLogger.logInfo("msgInfo", "ReceiveChatMsgHandler(handleImageUrls) : "  + hashType);
		int _uid = _ms.readInt();
		String _url = _ms.readUtf8String();
		// A null URL or the literal text "null" ends the handler before the remaining ints are
		// read.
		if (_url == null || "null".equals(_url)) {
			return;
		}
		_ms.readInt();
		String _hashKey = (_uid == service.getSessionState().msgKey) ?
				ChatTarget.makeHashKey(hashType, _ms.readInt()) : ChatTarget.makeHashKey(hashType, _uid);	
		downloadImageFile(_hashKey, _url);		   
	  }
   
   /**
    * The conversation key always comes from the sender id, with no check against the current user.
    * A null or "null" URL is only logged at debug level.
    */
   public void handleAudioUrls(int hashType,ReadBuffer _ms){
		int _uid = _ms.readInt();// sendID
		String _url = _ms.readUtf8String();// url

		if (_url != null && !"null".equals(_url)) {
			String _hashKey = ChatTarget.makeHashKey(hashType, _uid);
			downloadAudioFile(_hashKey,_url);
			
		}else{
			if(_url!=null){
				AppLogger.logDebug("audio rec url ="+_url);
			}else{
				AppLogger.logDebug("audio rec url is null");
			}	
		}
	  }
   
   /**
    * Differs from handleAudioUrls in that, when the current user is the sender, the next int is
    * read as the target id. That read takes place even when the URL turns out to be "null".
    */
   public void handleAudioUrlsWithSender(int hashType,ReadBuffer _ms){
	    String _hashKey;
		int _uid = _ms.readInt();// sendID
		String _url = _ms.readUtf8String();// url
		_hashKey = (_uid == service.getSessionState().msgKey) ? 
					 ChatTarget.makeHashKey(hashType, _ms.readInt()) : ChatTarget.makeHashKey(hashType, _uid);


		if (_url != null && !"null".equals(_url)) {			
			downloadAudioFile(_hashKey,_url);
			
		}else{
			if(_url!=null){
				AppLogger.logDebug("audio rec url ="+_url);
			}else{
				AppLogger.logDebug("audio rec url is null");
			}	
		}
	  }
   
   public void handleRoamImageAndAudioUrls(ReadBuffer _ms){
		byte subType = _ms.readByte();
		int _uid = _ms.readInt();// sendID
		int _gid = _ms.readInt();// groupID;0:表示反轮的图片是点对点
		String _url = _ms.readUtf8String();// url
		int chatType = 0;
		// The roam sub-type is mapped to a chat type: 2 to 1, 3 to 2, 4 to 3. Any other sub-type
		// keeps chat type 0.
		switch(subType) {
		case 2:
			chatType = 1;
			break;
		case 3:
			chatType = 2;
			break;
		case 4:
			chatType = 3;
			break;		
		}
		int isGroup = _gid;
	
		int ruid = 0;
		// The group id replaces the sender only when both hold: the group id is non-zero and the
		// current user sent the message. Messages from other members, and messages with group id
		// 0, are keyed by the sender.
		ruid = (isGroup != 0 && _uid == service.getSessionState().msgKey) ? _gid : _uid;
		String _hashKey = ChatTarget.makeHashKey(chatType, ruid);
		AppLogger.logError("handleRoamImageAndAudioUrls:_hashKey :"+_hashKey + " _url:" + _url);
		if(_url.endsWith(".amr") || _url.endsWith(".dya")) {
			downloadAudioFile(_hashKey,_url);		
		} else {	
			downloadImageFile(_hashKey,_url);
		}
	  }
   
   /**
    * Remind packet for chatType 0, where the sender is also the peer. The text arrives as a UTF-8
    * string, not as bytes, and is wrapped in the remind prefix and suffix here, so
    * buildRemindMessage is not used.
    */
   public void handleRemindMsgType0(ReadBuffer _ms){
		int _uid = _ms.readInt();
	
		String _msg = _ms.readUtf8String();
		int _seqNo = _ms.readInt();
		int _cliTime = _ms.readInt();
		int _offMsg = _ms.readUnsignedByte();
		int _chatSeq = _ms.readInt();
		String _messageText = ContactGroup.normalizeText(_ms.readUtf8String());
		// There is only one time field, the client time, and it also serves as the timestamp. The
		// chatType 3 and chatType 1 remind handlers below do the same.
		String _remindMsg = service.getString(R.string.remind_msg_prefix) + _msg
				+ service.getString(R.string.remind_msg_suffix);
		
		ChatMessage msg = new ChatMessage(service);
		byte[] _message = ChatDataPacker.packChatData(_remindMsg, msg);		
	
		msg.setSendId(_uid);
		msg.setChatType(0);
		msg.setPeerId(_uid);
		msg.setClientTime(_cliTime);
		msg.setTimestamp(_cliTime);
		msg.setSeqNo(_seqNo);
		msg.setPayload(_message);
		msg.setHidden(_offMsg == 1);
		msg.setFavorited(_offMsg != 1);
		msg.setQuoteIndex(_chatSeq);
		msg.setContent(_messageText);
		
		service.getChatMsgManager().receiveMsgNow(msg);
	  }
   
   /**
    * Group form of the remind packet. It starts with the group id, which becomes the peer,
    * followed by the sender id; the message is delivered with chatType 3.
    */
   public void handleRemindMsgType3(ReadBuffer _ms){
		int _gid = _ms.readInt();
		int _uid = _ms.readInt();
		String _msg = _ms.readUtf8String();
		int _seqNo = _ms.readInt();
		int _cliTime = _ms.readInt();
		int _offMsg = _ms.readUnsignedByte();
		int _chatSeq = _ms.readInt();
		String _messageText = ContactGroup.normalizeText(_ms.readUtf8String());
		String _remindMsg = service.getString(R.string.remind_msg_prefix) + _msg
				+ service.getString(R.string.remind_msg_suffix);
		ChatMessage msg = new ChatMessage(service);
		byte[] _message = ChatDataPacker.packChatData(_remindMsg,msg);		

		msg.setSendId(_uid);
		msg.setChatType(3);
		msg.setPeerId(_gid);
		msg.setClientTime(_cliTime);
		msg.setTimestamp(_cliTime);
		msg.setSeqNo(_seqNo);
		msg.setPayload(_message);
		msg.setHidden(_offMsg == 1);
		msg.setFavorited(_offMsg != 1);
		msg.setQuoteIndex(_chatSeq);
		msg.setContent(_messageText);
		service.getChatMsgManager().receiveMsgNow(msg);
	  }
   
    /**
     * Same layout as handleRemindMsgType3, delivered with chatType 1.
     */
    public void handleRemindMsgType1(ReadBuffer _ms){
		int _gid = _ms.readInt();
		int _uid = _ms.readInt();
		String _msg = _ms.readUtf8String();
		int _seqNo = _ms.readInt();
		int _cliTime = _ms.readInt();
		int _offMsg = _ms.readUnsignedByte();
		int _chatSeq = _ms.readInt();
		String _messageText = ContactGroup.normalizeText(_ms.readUtf8String());
		String _remindMsg = service.getString(R.string.remind_msg_prefix) + _msg
				+ service.getString(R.string.remind_msg_suffix);
		ChatMessage msg = new ChatMessage(service);
		byte[] _message = ChatDataPacker.packChatData(_remindMsg,msg);		

		msg.setSendId(_uid);
		msg.setChatType(1);
		msg.setPeerId(_gid);
		msg.setClientTime(_cliTime);
		msg.setTimestamp(_cliTime);
		msg.setSeqNo(_seqNo);
		msg.setPayload(_message);
		msg.setHidden(_offMsg == 1);
		msg.setFavorited(_offMsg != 1);
		msg.setQuoteIndex(_chatSeq);
		msg.setContent(_messageText);
		service.getChatMsgManager().receiveMsgNow(msg);
  }
    
        /**
         * Reads a short count of conversation entries. Each entry is stored in the manager as
         * notify info under a hash key built from the legacy chat type and the id. Each entry has
         * fixed fields followed by three variable-length lists, and each list is preceded by its
         * own count.
         */
        public void handleOfflineMsgNum(ReadBuffer _ms){
		int _totalNum = _ms.readShort();
		ChatMsgManager chatmsgMgr;
		chatmsgMgr = service.getChatMsgManager();
		for (int j = 0; j < _totalNum; j++){
			byte _chatType = _ms.readByte(); // 扩展后的分类
			
			int _uid = _ms.readInt();			
			// The packet carries an extended chat-type byte, which is converted to the legacy type
			// before the key is built. That way the key matches the ones the message handlers
			// create.
			int _chatTypeOld = ChatTarget.toLegacyType(_chatType);			
			String hkey = ChatTarget.makeHashKey(_chatTypeOld, _uid);
			ChatMsgNumInfo msg = new ChatMsgNumInfo();
			msg.setMsgCount(_chatTypeOld);
			msg.setUnreadCount(_uid);
			msg.setSessionKey(hkey);			
			msg.setLastMsgId(_ms.readInt());
			msg.setNewMsgCount(_ms.readInt());
			msg.setLastSeq(_ms.readInt());	
			// These two ints and the byte are not kept, but they have to be read so that the
			// counted lists after them start at the right offset.
			_ms.readInt();
			_ms.readInt();
			_ms.readByte();
			
			int _notReadNum = _ms.readShort();
			for (int i = 0; i < _notReadNum; i++){
				_ms.readInt();
			}
			int _atNum = _ms.readShort();   
			for (int i = 0; i < _atNum; i++) {
				int _msgIdsAt = _ms.readInt();
				msg.addAtMsgId(_msgIdsAt);
			}
			// The document count is masked to 0 to 255 so that a byte such as 0xC8 means 200 ids
			// to skip rather than a negative count that would skip nothing.
			int _docNums = _ms.readByte() & 0xFF;
			for (int i = 0; i < _docNums; i++){
				_ms.readInt();
			}
			AppLogger.logInfo("unreadMsg", "ReceiveChatMsgHandler, handleOfflineMsgNum, _hk:"+hkey+" , notReadNum:"+msg.getLastMsgId()+",atNum:"+_atNum);
			chatmsgMgr.putNotifyInfo(hkey, msg);
		}										
	  }
	
    /**
     * Turns an office-assistant packet into three things: a chatType 0 message addressed to the
     * current user, an OfficeAssistant record, and an option entry keyed by the message
     * fingerprint. Before that, it updates the matching shared items.
     */
    public void handleOfficeAssistantMsg(ReadBuffer _ms){

		int uid = _ms.readInt();
		int _type = _ms.readInt();
		String _msg = _ms.readUtf8String();
		int _msgSrvTime = _ms.readInt();
		int _msgid = _ms.readInt();
		int _offMsg = _ms.readUnsignedByte();
		int _count = _ms.readShort();
		int _state = _ms.readUnsignedByte();
		_ms.readUtf8String();
		byte _isSys = _ms.readByte();
		_ms.readUtf8String();
		String _data = _ms.readUtf8String();
		_ms.readByte();
		int _entID = _ms.readInt();
		
		int _type2 = 0;
		// The raw text is wrapped as message type 12 for the payload, while the unwrapped _msg is
		// what is parsed as JSON further down.
		String _json = BaseMsgPacker.wrapMsg(12, _msg);
		// An enterprise id of 0 updates, or creates, the item of this type in every shared group.
		// A non-zero id updates only that enterprise's existing item. In both cases the object
		// list is sent once, after the loop.
		if (_entID == 0) {
			List<ItemGroup> list = service.getObjectManager().getShareBG().getObjects();
			if (list != null) {
				for (ItemGroup group : list) {
					ItemEntry item = group.getOrCreateItem(_type);
					if (item == null) {
						continue;
					}
					item.recordPeak(_msgSrvTime);
					if (_isSys == 0) {
						item.addCount(1);
					}
					item.pushUpdate();
					service.getDataManager().getWebAppDao(item.getId()).saveApp(item);
				}
			}
		} else {
			ItemEntry item = service.getObjectManager().getShareBG().getObjectItem(_entID, _type);
			if (item != null) {
				item.recordPeak(_msgSrvTime);
				if (_isSys == 0) {
					item.addCount(1);
				}
				item.pushUpdate();
				service.getDataManager().getWebAppDao(_entID).saveApp(item);
			}
		}
		service.getObjectManager().getShareBG().sendObjectList();
		// These defaults remain when _msg is not a JSON object, so the record is then keyed as,
		// for example, "12&-1".
		int _appId = -1;
		String _creatorId = "";
		int _approvalFlag = -1;
		try {
			JSONObject nodeDataObject = new JSONObject(_msg);
			_appId = nodeDataObject.optInt("id", -1);
			_creatorId = nodeDataObject.optString("creator", "");
			// The approval flag is read only for type 14 messages. For every other type it stays
			// at -1.
			if (_type == 14) {
				_approvalFlag = nodeDataObject.optInt("flag", -1);

			}

		} catch (JSONException e) {
			AppLogger.logInfo("officeAssistant", "ReceiveChatMsgHandler, parseAppDataFromMessage exception.");
		}

		ChatMessage msg = new ChatMessage(service);
		msg.setSendId(uid);
		msg.setChatType(0);
		msg.setPeerId(service.getSessionState().msgKey);
		msg.setClientTime(_msgSrvTime);
		msg.setTimestamp(_msgSrvTime);
		msg.setPayloadFromString(_json);
		// Hidden requires the offline byte to be 1, and favorited requires it to be 0, so any
		// other byte value gives a message that is neither.
		msg.setHidden(_offMsg == 1 ? true : false);
		msg.setFavorited(_offMsg == 0 ? true : false);
		msg.setQuoteIndex(_msgid);
		msg.setExtraTypeB(_type);
		msg.setExtraTypeC(_state);
		msg.setExtraTypeD(_type2);

		AppLogger.logVerbose("officeAssistant, ReceiveChatMsgHandler, uid= " + uid + ", type= " + _type
				+ ", servertime= " + _msgSrvTime + ", msgid= " + _msgid + ", offline= " + _offMsg
				+ ", count= " + _count + ", state= " + _state + ", oriStr= " + _json + ", appID= "
				+ _appId + ", creatorID= " + _creatorId + ", approvalFlag= " + _approvalFlag
				+ ", fingerPrint= " + msg.getFingerprint() + ", chatHashKey= " + msg.getSessionKey()
				+ ", msgID= " + msg.getSeqNo() + ", serviceMsgID= " + msg.getQuoteIndex() + ", userID= "
				+ service.getSessionState().msgKey + ", flag= " + _isSys + ", enterpriseId="
				+ _entID);

		// The assistant record and the option entry are written before the message is delivered.
		// Both use msg.getFingerprint(), read from the newly built message.
		OfficeAssistant office = new OfficeAssistant(service);
		office.setFingerprint(msg.getFingerprint());
		// The key joins type and app id with '&'. Type 14 with id 305, for example, gives
		// "14&305".
		String hashKey2 = _type + "&" + _appId;
		office.setHashKey(hashKey2);
		office.setUid(uid);
		office.setAppType(_type);
		office.setAppId(_appId);
		office.setCreatorId(_creatorId);
		office.setApprovalFlag(_approvalFlag);
		office.setAppState(_state);
		office.setEnterpriseId(_entID);
		service.getDataManager().getOfficeAssistantDb().putAssistant(office);
		service.getDataManager().getOaOptStateDb()
				.putOption(msg.getFingerprint(), _data);
		service.getChatMsgManager().receiveMsgNow(msg);
		// For type 12 only, a sub-command 8 roam sync request carrying the parsed app id is sent
		// after the message is stored.
		if (_type == 12) {
			RoamSyncMessage rsm = RoamSyncMessage
					.create(8);
			rsm.setAppId(_appId);
			service.sendPm(rsm);
		}
	  }
   /**
    * The sender id from the packet decides the layout. Sender 7 carries the payload as plain text,
    * while senders 8, 9 and 24 carry a JSON array of text, width, height and length. Packets from
    * any other sender id are read and then dropped.
    */
   public void handleStaffApplyMsg(ReadBuffer _ms){
	  
	    int _msgSndUid = _ms.readInt();
		String _msg = _ms.readUtf8String();
		byte _offMsg = _ms.readByte();

	    _ms.readShort();
		int _msgTime = _ms.readInt();
		int _msgId = _ms.readInt();
		AppLogger.logFatal("debugTest", "YGD ReceiveChatMsgHandler(handleStaffApplyMsg) : " + "_uid=" + _msgSndUid  + " _msg=" + _msg  + " _msgId=" + _msgId);
		
			switch(_msgSndUid) {
			case 7:
				ChatMessage msg = new ChatMessage(service);
			msg.setSendId(_msgSndUid);
			msg.setChatType(0);
			msg.setPeerId(service.getSessionState().msgKey);
			msg.setClientTime(_msgTime);
			msg.setTimestamp(_msgTime);
			msg.setPayloadFromString(_msg);
			msg.setHidden(_offMsg == 1 ? true : false);
			msg.setFavorited(_offMsg == 1 ? true : false);
			msg.setQuoteIndex(_msgId);
			msg.parseData();
			service.getChatMsgManager().receiveMsgNow(msg);
			break;
			// If the array cannot be parsed, the exception is printed and no message is delivered.
			// When the sender has no name, the content falls back to the localized add-friend
			// string; case 8 below falls back to the join-enterprise string.
			case 9:
				try {
					JSONArray jsonArray = new JSONArray(_msg);
					String tailor = jsonArray.getString(0);	
					int imgWidth = jsonArray.getInt(1);
					int imgheight = jsonArray.getInt(2);
					int msgbyteLength = jsonArray.getInt(3);
					
					ChatMessage message = new ChatMessage(service);
					message.setSendId(_msgSndUid);
					message.setChatType(0);
					message.setPeerId(service.getSessionState().msgKey);
					message.setClientTime(_msgTime);
					message.setTimestamp(_msgTime);
					message.setPayloadFromString(tailor);
					message.setHidden(_offMsg == 1 ? true : false);
					message.setFavorited(_offMsg == 1 ? true : false);
					message.setQuoteIndex(_msgId);
					message.setExtraIdA(imgWidth);
					message.setExtraIdB(imgheight);
					message.setExtraIdC(msgbyteLength);
					String name = service.getObjectManager().getAccount(_msgSndUid).getName();				
					if(TextUtils.isEmpty(name)) {
						message.setContent(service.getResources().getString(R.string.add_friend_apply));
					} else {
						message.setContent(name);
					}
					
					message.parseData();
					service.getChatMsgManager().receiveMsgNow(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 8:
				try {
					JSONArray jsonArray = new JSONArray(_msg);
					String tailor = jsonArray.getString(0);	
					int imgWidth = jsonArray.getInt(1);
					int imgheight = jsonArray.getInt(2);
					int msgbyteLength = jsonArray.getInt(3);

					ChatMessage message = new ChatMessage(service);
					message.setSendId(_msgSndUid);
					message.setChatType(0);
					message.setPeerId(service.getSessionState().msgKey);
					message.setClientTime(_msgTime);
					message.setTimestamp(_msgTime);
					message.setPayloadFromString(tailor);
					message.setHidden(_offMsg == 1 ? true : false);
					message.setFavorited(_offMsg == 1 ? true : false);
					message.setQuoteIndex(_msgId);
					message.setExtraIdA(imgWidth);
					message.setExtraIdB(imgheight);
					message.setExtraIdC(msgbyteLength);	

					String name = service.getObjectManager().getAccount(_msgSndUid).getName();				
					if(TextUtils.isEmpty(name)) {
						message.setContent(service.getResources().getString(R.string.join_enterprise_apply));
					} else {
						message.setContent(name);
					}
					message.parseData();
					service.getChatMsgManager().receiveMsgNow(message);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Content is always the group-invite string. Only JSONException is caught here, and
			// after the message is stored a sub-command 6 GroupInviteMessage is sent.
			case 24:

				try {
		        	JSONArray jsonArray = new JSONArray(_msg);
					String tailor = jsonArray.getString(0);	
					int imgWidth = jsonArray.getInt(1);
					int imgheight = jsonArray.getInt(2);
					int msgbyteLength = jsonArray.getInt(3);
					
					ChatMessage message = new ChatMessage(service);
					message.setSendId(_msgSndUid);
					message.setChatType(0);
					message.setPeerId(service.getSessionState().msgKey);
					message.setClientTime(_msgTime);
					message.setTimestamp(_msgTime);
					message.setPayloadFromString(tailor);
					message.setHidden(_offMsg == 1 ? true : false);
					message.setFavorited(_offMsg == 1 ? true : false);
					message.setQuoteIndex(_msgId);
					message.setExtraIdA(imgWidth);
					message.setExtraIdB(imgheight);
					message.setExtraIdC(msgbyteLength);				
				
					message.setContent(service.getResources().getString(R.string.group_invite));
					message.parseData();
					service.getChatMsgManager().receiveMsgNow(message);
					GroupInviteMessage gpm = GroupInviteMessage.createWithSubCmd(6);
					service.sendPm(gpm);
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
	  }
   
   /**
    * The caller supplies the chat type. The message is stored with media type 4, marked as read,
    * and given the server time as both client time and timestamp.
    */
   public void handleTypedMsg(ReadBuffer _ms,int chatType){
		int _gid = _ms.readInt();
		int _uid = _ms.readInt();
		byte[] _message = _ms.readLengthPrefixedBytes();
		int _srvTime = _ms.readInt();
		int _seqNo = _ms.readInt();

		ChatMessage msg = new ChatMessage(service);		
		msg.setSendId(_uid);
		msg.setPeerId(_gid);
		msg.setChatType(chatType);
		msg.setTimestamp(_srvTime);
		msg.setClientTime(_srvTime);
		msg.setMediaType(4);
		msg.setSeqNo(_seqNo);
		msg.setPayload(_message);
		msg.setRead(true);				
		service.getChatMsgManager().receiveMsgNow(msg);
	  }

		/**
		 * Sets a new status on account 6 and tells the server, then applies the attention and
		 * count maps from the extra JSON to the items of the enterprise named by _uid.
		 */
		public void handleOfficeAssistantMsgWhenUnfreeze(ReadBuffer _ms) {

			int _uid = _ms.readInt();
			int status = _ms.readInt();
			String extraInfo = _ms.readUtf8String();

			AppLogger.logInfo("msgInfo",
					"ReceiveChatMsgHandler(handleOfficeAssistantMsgWhenUnfreeze) : "
							+ _uid + " , " + status);

			ObjectManager manager = service.getObjectManager();
			ObjectBackgroundMgr clerk = manager.getShareBG();
			FriendEntry entry = manager.getAccount(6);
			
			entry.setStatus(status);
			// A friend-change notification goes out only when the status is positive. The entry is
			// still sent and the unread-change notification is still raised when the status is
			// zero.
			if (status > 0) {
				service.getChatMsgManager().notifyFriendChange(entry);
			}
			service.sendPm(entry);
			service.getChatMsgManager().notifyUnreadChanged();
			
			// When the extra info is not a JSON object, the status update above has already
			// happened and only the item updates are skipped.
			JSONObject jObject;
			try {
				jObject = new JSONObject(extraInfo);
			} catch (JSONException e) {
				AppLogger.logError(
						"msgInfo",
						"ReceiveChatMsgHandler(handleOfficeAssistantMsgWhenUnfreeze) :extra info error "
								+ extraInfo);
				return;
			}
			
			JSONObject attentionObj = jObject.optJSONObject("attention");
			if (attentionObj != null) {
				Iterator it = attentionObj.keys();
				int attention;
				while (it.hasNext()) {
					String key = (String) it.next();
					attention = attentionObj.optInt(key, 0);
					ItemEntry item;
					// Each key is parsed as an item type number, and a non-numeric key throws
					// NumberFormatException out of this handler. Attention values change the item
					// only in memory; nothing is saved here.
					item = clerk.getObjectItem(_uid, Integer.parseInt(key));
					item.setExtra(attention);

					AppLogger
							.logFatal(
									"msgInfo",
									"ReceiveChatMsgHandler(handleOfficeAssistantMsgWhenUnfreeze)attention : "
											+ key + " , " + attention);
				}
			}
			
			// Every count entry is saved, pushed and followed by a resend of the object list, so a
			// map with three keys sends the list three times.
			JSONObject countObj = jObject.optJSONObject("count");
			if (countObj != null) {
				Iterator it = countObj.keys();
				int count;
				while (it.hasNext()) {
					String key = (String) it.next();
					count = countObj.optInt(key, 0);
					ItemEntry item = clerk.getObjectItem(_uid, Integer.parseInt(key));
					item.setCount(count);
					AppLogger
							.logFatal(
									"msgInfo",
									"ReceiveChatMsgHandler(handleOfficeAssistantMsgWhenUnfreeze)count : "
											+ key + " , " + count);
					service.getDataManager().getWebAppDao(_uid).saveApp(item);
					item.pushUpdate();
					 manager.getShareBG().sendObjectList();
				}
			}
		}
   /**
    * Decodes the bytes as UTF-8, then removes trailing CRLF pairs and after that trailing NUL
    * characters. Because of that order, "hi\0\r\n" becomes "hi", while "hi\r\n\0" becomes
    * "hi\r\n".
    */
   private static String decodeUtf8Trimmed(byte[] msgbyte) {
	try {
		String noStringEndFlag = new String(msgbyte, "UTF-8");
		// Only whole "\r\n" pairs are removed. A lone trailing "\n" or "\r" stays, and it also
		// stops the NUL loop from removing anything before it.
		while (noStringEndFlag.endsWith("\r\n")) {
			noStringEndFlag = noStringEndFlag.substring(0, noStringEndFlag.length() - 2);
		}
		while (noStringEndFlag.endsWith("\0")) {
			noStringEndFlag = noStringEndFlag.substring(0, noStringEndFlag.length() - 1);
		}
		return noStringEndFlag;
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		return "";
	}
}
}
