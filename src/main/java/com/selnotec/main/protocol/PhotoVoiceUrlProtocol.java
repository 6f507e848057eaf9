/*
 * Fetches download URLs for chat images and voice clips (command 0x598). The static senders store
 * the object id, sender id and file name on the shared protocol instance, then pick a sub-command
 * from the chat kind. writeCommandBody lays out those fields in the order that sub-command needs.
 * onRespond reads the URLs back, builds a chat key from the reply and passes each URL to a
 * ReceiveChatMsgHandler as an image or an audio URL.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.chatMsg.ReceiveChatMsgHandler;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;

/**
 * 图片、语音下载地址获取 0x598
 */
public class PhotoVoiceUrlProtocol extends RequestProtocol {
	/**
	 * Created once in the constructor and reused for every reply.
	 */
	private ReceiveChatMsgHandler msgHandler;

	private String image;
	private String voice;
	private int sendId;
	private int objId;

	public PhotoVoiceUrlProtocol(CoService service) {
		super(0x598, service);

		sendId = 0;
		image = null;
		voice = null;
		objId = 0;
		msgHandler = new ReceiveChatMsgHandler(m_service);
	}

	public static void sendImageUrl(CoService service, int objId, int sendId, String image, int offlineCh) {
		PhotoVoiceUrlProtocol protocol = (PhotoVoiceUrlProtocol)service.getProtocolHandler().getCCProtocol(0x598);
		protocol.setObjId(objId);
		protocol.setSendId(sendId);
		protocol.setImage(image);
		// Kinds 0 to 3 map to sub-commands 0, 7, 5 and 1; any other value sends nothing, though
		// the fields stay set and the log still runs.
		switch(offlineCh) {
		case 0:		// 好友
			protocol.sendCommand(0);
			break;
		case 1:		// 群聊
			protocol.sendCommand(7);
			break;
		case 2:		// 讨论组
			protocol.sendCommand(5);
			break;
		case 3:		// 离线
			protocol.sendCommand(1);
			break;
		}
		AppLogger.logInfo("debugTest", "NsGetPhotoVoiceUrl,sendNsGetImageUrl, type="+offlineCh+", objID="+objId+", sendID="+sendId+", image="+image);
	}

	public static void sendVoiceUrl(CoService service, int objId, int sendId, String voice, int offlineCh) {
		PhotoVoiceUrlProtocol protocol = (PhotoVoiceUrlProtocol)service.getProtocolHandler().getCCProtocol(0x598);
		protocol.setObjId(objId);
		protocol.setSendId(sendId);
		protocol.setVoice(voice);
		// Voice uses sub-commands 2, 8, 6 and 3 for the same four kinds.
		switch(offlineCh) {
		case 0:		// 好友
			protocol.sendCommand(2);
			break;
		case 1:		// 群聊
			protocol.sendCommand(8);
			break;
		case 2:		// 讨论组
			protocol.sendCommand(6);
			break;
		case 3:		// 离线
			protocol.sendCommand(3);
			break;
		}
		AppLogger.logInfo("debugTest", "NsGetPhotoVoiceUrl,sendNsGetVoiceUrl, type="+offlineCh+", objID="+objId+", sendID="+sendId+", voice="+voice);
	}

	private void setSendId(int sendId) {
		this.sendId = sendId;
	}

	private void setObjId(int objId) {
		this.objId = objId;
	}

	private void setImage(String image) {
		this.image = image;
	}

	private void setVoice(String voice) {
		this.voice = voice;
	}

	@Override
	public boolean writeCommandBody(int subCmd, WriteBuffer buffer) {
		switch(subCmd) {
		// The friend form puts sendId first and objId last; the other forms lead with objId.
		case 0:		// 在线联系人下载图片中继
			buffer.writeInt(sendId);
			buffer.writeGbkString(image);
			buffer.writeInt(objId);
			break;
		case 1:		// 讨论组群聊下载图片中继
		case 5:		// 讨论组聊天下载图片中继
		case 7:		// 群聊下载图片中继，
			buffer.writeInt(objId);
			buffer.writeInt(sendId);
			buffer.writeGbkString(image);
			break;
		case 2:		// 在线联系人下载语音中继
			buffer.writeInt(sendId);
			buffer.writeGbkString(voice);
			buffer.writeInt(objId);
			break;
		case 3:		// 讨论组群聊下载语音中继
		case 6:		// 讨论组聊天下载语音中继
		case 8:		// 群聊下载语音中继，
			buffer.writeInt(objId);
			buffer.writeInt(sendId);
			buffer.writeGbkString(voice);
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		byte subCmd = buffer.readByte();
		// uid only goes into the log; the chat keys below come from the reply.
		final int uid = m_service.getSessionState().msgKey;
		int size;
		switch(subCmd) {
		case 0:		// 在线联系人下载图片url中继
		case 2:	{	// 在线联系人下载语音url中继
			int fid = buffer.readInt();
			size = buffer.readByte();
			AppLogger.logError("debugTest", "NsGetPhotoVoiceUrl,onRespond, "+subCmd+" , fid="+fid+", uid="+uid+", size="+size);
			// A friend reply carries one sender fid, so every URL in its list goes to the chat
			// keyed by type 0 and that fid.
			final String userKey = ChatTarget.makeHashKey(0, fid);
			for(int i = 0; i < size; ++i) {
				int seqId = buffer.readInt();
				final String url = buffer.readUtf8String();
				if(subCmd == 0) {
					msgHandler.handleImageUrl(userKey, url);
				}
				else {
					msgHandler.handleAudioUrl(userKey, url);
				}
				// seqId is read to stay aligned with the next entry and is shown only in the log.
				AppLogger.logVerbose("  "+i+" : "+seqId+", "+url);
			}
			break;
		}
		case 1:		// 讨论组群聊下载图片中继
		case 3:		// 讨论组群聊下载语音中继
		case 5:		// 讨论组聊天下载图片中继
		case 6:		// 讨论组聊天下载语音中继
		case 7:		// 群聊下载图片中继
		case 8:		// 群聊下载语音中继
			size = buffer.readByte();
			AppLogger.logInfo("debugTest", "NsGetPhotoVoiceUrl,onRespond, "+subCmd+", size="+size);
			for(int i = 0; i < size; ++i) {
				// Each group-style entry carries its own id, so one reply can reach several chats.
				int id = buffer.readInt();
				int seqId = buffer.readInt();
				final String url = buffer.readUtf8String();
				// Sub-commands 1 and 3 key by type 3, 5 and 6 by type 2, and 7 and 8 by type 1;
				// the lower number of each pair is the image.
				if(subCmd == 1 || subCmd == 3) {
					final String userKey = ChatTarget.makeHashKey(3, id);
					if(subCmd == 1) {   // 图片url
						msgHandler.handleImageUrl(userKey, url);
					}
					else {  // 语音url
						msgHandler.handleAudioUrl(userKey, url);
					}
				}
				else if(subCmd == 5 || subCmd == 6) {
					final String discussKey = ChatTarget.makeHashKey(2, id);
					if(subCmd == 5) {   // 图片url
						msgHandler.handleImageUrl(discussKey, url);
					}
					else {  // 语音url
						msgHandler.handleAudioUrl(discussKey, url);
					}
				}
				else if (subCmd == 7 || subCmd == 8) {
					final String groupKey = ChatTarget.makeHashKey(1, id);
					if(subCmd == 7) {   // 图片url
						msgHandler.handleImageUrl(groupKey, url);
					}
					else {
						msgHandler.handleAudioUrl(groupKey, url);
					}
				}
				AppLogger.logVerbose("  "+i+" : "+id+", "+seqId+", "+url);
			}
			break;
		}
	}
}
