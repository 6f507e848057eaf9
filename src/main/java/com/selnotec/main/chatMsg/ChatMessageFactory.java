/*
 * Builds ChatMessage objects for the current session and turns a VideoMessage into a record
 * string. The three merge methods share one loop. It looks up each id and skips any that are not
 * found, then resolves the sender's name through the object manager. Into one SimpleBuffer it
 * writes a packed "[name time]" header followed by that message's own payload bytes, and it
 * gathers each message's image list along the way. The buffer then becomes the payload of a new
 * message, which is parsed before its image-list cache is set. The create methods fill a fresh
 * ChatMessage from fixed or given ids and a payload wrapped by BaseMsgPacker.
 */
package com.selnotec.main.chatMsg;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.packer.ShortVideoSegPacker;
import com.selnotec.main.chatMsg.packer.TextPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.database.MsgTable;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.config.SelnoTecConfig;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.task.ThumbImageDownloadTask;

import java.util.List;

public class ChatMessageFactory
{
	/**
	 * Supplies the data manager, session state, object manager and chat message manager that the
	 * instance builders below read from.
	 */
	private CoService service = null;
	private ChatMsgManager ids = null;

	public ChatMessageFactory(CoService poService, ChatMsgManager poIds)
	{
		service = poService;
		ids = poIds;
	}

	// This method is used for merging a list of string and images into one text document.
	public ChatMessage mergeMessages(String key, List<String> msgIdList)
	{
		// An empty key, a null list or an empty list gives null before any table is opened.
		if(TextUtils.isEmpty(key) || msgIdList == null || msgIdList.size() == 0)
		{
			return null;
		}

		MsgTable table = service.getDataManager().getMsgTable(key);
		// Starts false so the first header gets no leading blank lines, and becomes true once a
		// message is written. The check after the loop uses it to tell whether any id was found at
		// all.
		boolean appendDoubleLine = false;
		ChatMessage temp;
		SimpleBuffer buffer;

		StringBuilder images = new StringBuilder();
		buffer = new SimpleBuffer();

		for(String msgId : msgIdList)
		{
			// Looks up by the current fingerprint first and falls back to the old fingerprint; an
			// id that matches neither is skipped.
			temp = table.findByFingerprint(service, msgId);
			if(temp == null)
			{
				temp = table.findByOldFingerprint(service, msgId);
			}
			if(temp == null)
			{
				continue;
			}

			int objType;
			int sendId = temp.getSendId();

			// A message sent by the session's own msgKey is resolved with object type 99, and any
			// other sender with type 0, before its name is read.
			if(sendId == service.getSessionState().msgKey)
			{
				objType = 99;
			}
			else
			{
				objType = 0;
			}

			String sendName = service.getObjectManager().getObject(objType, sendId).getName();
			String timeStr = TimeUtil.formatSeconds(temp.getTimestamp(), "yyyy-MM-dd HH:mm");
			// Built from type 0 and the session's own msgKey, so every image url is saved under
			// this one hash key whatever chat key was passed in.
			String hashKey = ChatTarget.makeHashKey(0, service.getSessionState().msgKey);

			String imageListStr = temp.buildImageList();
			if(! "".equals(imageListStr))
			{
				// The image list holds '|'-separated entries, each split on ',' into a file name
				// at index 0 and a url at index 1. The name's extension after the last dot is
				// dropped, so "abc.jpg" is saved as key "abc".
				String[] imageParts = imageListStr.split("\\|");
				for(String data : imageParts)
				{
					String[] chunks = data.split(",");
					String key0 = chunks[0];
					int pos = key0.lastIndexOf(".");
					key0 = key0.substring(0, pos);

					service.getDataManager().getResUrlDb(hashKey).saveResUrl(key0, hashKey, chunks[1], "");
				}
			}

			images.append(temp.buildImageList());

			// From the second message on, the header is prefixed with two newlines, so each merged
			// entry after the first is set off by a blank line.
			String timeStamp = "[" + sendName + " " + timeStr + "]\n";
			if(appendDoubleLine)
			{
				timeStamp = "\n\n" + timeStamp;
			}

			String tempStr = "" + timeStamp;
			// The header is packed as its own text segment and the original payload bytes follow
			// it unchanged, so the buffer is a run of packed segments for parseData to read.
			buffer.writeBytes(TextPacker.packToBytes(tempStr));

			buffer.writeBytes(temp.getPayload());

			appendDoubleLine = true;
		}

		if(! appendDoubleLine)
		{
			return null;
		}

		// The merged message is addressed from and to the session's own msgKey, with the current
		// elapsed seconds as its client time.
		ChatMessage msg = new ChatMessage(service);
		msg.setSendId(service.getSessionState().msgKey);
		msg.setPeerId(service.getSessionState().msgKey);
		msg.setClientTime(TimeUtil.getElapsedSeconds());
		msg.setPayload(buffer.toByteArray());
		msg.parseData();
		msg.setImageListCache(images.toString().trim());

		return msg;
	}

	// This method is used for merging a list of string and images into one text document.
	public ChatMessage mergeFromCache(String key, List<String> msgIdList)
	{
		if(TextUtils.isEmpty(key) || msgIdList == null || msgIdList.size() == 0)
		{
			return null;
		}

		// The key is only checked for emptiness; messages come from the manager's filtered queue.
		// Unlike mergeMessages, this method saves no resource urls and sets no sender, peer or
		// client time on the result.
		MessageQueue queue = service.getChatMsgManager().getFilteredMsgs();
		boolean appendDoubleLine = false;
		ChatMessage temp;

		StringBuilder images = new StringBuilder();
		SimpleBuffer buffer = new SimpleBuffer();

		for(String msgId : msgIdList)
		{
			temp = queue.getById(msgId);
			if(temp == null)
			{
				continue;
			}

			int objType;
			int sendId = temp.getSendId();

			if(sendId == service.getSessionState().msgKey)
			{
				objType = 99;
			}
			else
			{
				objType = 0;
			}

			String sendName = service.getObjectManager().getObject(objType, sendId).getName();
			String timeStr = TimeUtil.formatSeconds(temp.getTimestamp(), "yyyy-MM-dd HH:mm");

			images.append(temp.buildImageList());

			String timeStamp = "[" + sendName + " " + timeStr + "]\n";
			if(appendDoubleLine)
			{
				timeStamp = "\n\n" + timeStamp;
			}

			String tempStr = "" + timeStamp;
			buffer.writeBytes(TextPacker.packToBytes(tempStr));

			buffer.writeBytes(temp.getPayload());

			appendDoubleLine = true;
		}

		if(! appendDoubleLine)
		{
			return null;
		}

		ChatMessage msg = new ChatMessage(service);
		msg.setPayload(buffer.toByteArray());
		msg.parseData();
		msg.setImageListCache(images.toString().trim());

		return msg;
	}

	/**
	 * The sender, chat type and peer are fixed values. One id from nextMsgId serves as both client
	 * time and timestamp, and the text is wrapped as type 0 before parsing.
	 */
	public ChatMessage createTextMessage(String text)
	{
		ChatMessage msg = new ChatMessage(service);

		msg.setSendId(694038984);
		msg.setChatType(3);
		msg.setPeerId(13319);
		int msgId = ChatMsgManager.nextMsgId();
		msg.setClientTime(msgId);
		msg.setTimestamp(msgId);
		msg.setPayloadFromString(BaseMsgPacker.wrapMsg(0, text));
		msg.parseData();

		return msg;
	}

	public ChatMessage createSystemMessage(String text)
	{
		ChatMessage msg = new ChatMessage(service);

		msg.setSendId(694038984);
		msg.setChatType(3);
		// The peer id depends on whether the configuration reports an official build.
		int peerId = SelnoTecConfig.isOfficial() ? 12598 : 10894;
		msg.setPeerId(peerId);
		int msgId = ChatMsgManager.nextMsgId();
		msg.setClientTime(msgId);
		msg.setTimestamp(msgId);
		msg.setPayloadFromString(BaseMsgPacker.wrapMsg(0, text));
		msg.parseData();

		return msg;
	}

	/**
	 * The key is parsed into chat type at index 0 and peer id at index 1, and msgId is used for
	 * both times. The image name is wrapped as type 2. This message is not parsed here, and it
	 * starts visible, unread, not deleted and favorited.
	 */
	public ChatMessage createImageMessage(String key, int msgId, String imageName)
	{
		String temp = BaseMsgPacker.wrapMsg(2, imageName);
		int[] parts = ChatTarget.parseHashKey(key);

		ChatMessage msg = new ChatMessage(service);
		msg.setSendId(service.getSessionState().msgKey);
		msg.setChatType(parts[0]);
		msg.setPeerId(parts[1]);
		msg.setClientTime(msgId);
		msg.setTimestamp(msgId);
		msg.setSubType(1);
		msg.setPayloadFromString(temp);
		msg.setHidden(false);
		msg.setRead(false);
		msg.setDeleted(false);
		msg.setFavorited(true);

		return msg;
	}

	// This method is used for merging a list of string and images into one text document.
	public ChatMessage mergeFromQueue(String key, List<String> msgIdList)
	{
		if(TextUtils.isEmpty(key) || msgIdList == null || msgIdList.size() == 0)
		{
			return null;
		}

		// Reads from the message queue that belongs to this key, and otherwise builds the result
		// the same way as mergeFromCache.
		MessageQueue queue = service.getChatMsgManager().getMessageQueue(key);
		boolean appendDoubleLine = false;
		ChatMessage temp;

		StringBuilder images = new StringBuilder();
		SimpleBuffer buffer = new SimpleBuffer();

		for(String msgId : msgIdList)
		{
			temp = queue.getById(msgId);
			if(temp == null)
			{
				continue;
			}

			int objType;
			int sendId = temp.getSendId();

			if(sendId == service.getSessionState().msgKey)
			{
				objType = 99;
			}
			else
			{
				objType = 0;
			}

			String sendName = service.getObjectManager().getObject(objType, sendId).getName();
			String timeStr = TimeUtil.formatSeconds(temp.getTimestamp(), "yyyy-MM-dd HH:mm");

			images.append(temp.buildImageList());

			String timeStamp = "[" + sendName + " " + timeStr + "]\n";
			if(appendDoubleLine)
			{
				timeStamp = "\n\n" + timeStamp;
			}

			String tempStr = "" + timeStamp;
			buffer.writeBytes(TextPacker.packToBytes(tempStr));

			buffer.writeBytes(temp.getPayload());

			appendDoubleLine = true;
		}

		if(! appendDoubleLine)
		{
			return null;
		}

		ChatMessage msg = new ChatMessage(service);
		msg.setPayload(buffer.toByteArray());
		msg.parseData();
		msg.setImageListCache(images.toString().trim());

		return msg;
	}

	public ChatMessage createFileMessage(String filePath)
	{
		ChatMessage msg = new ChatMessage(service);
		// The message is created first, but it is discarded when the hash is empty.
		String fileName = computeHash(filePath);

		if(TextUtils.isEmpty(fileName))
		{
			return null;
		}

		// The payload is the md5-derived name wrapped as type 2. The image cache pairs that name
		// with the local path in "name,path;" form.
		String temp = BaseMsgPacker.wrapMsg(2, fileName);
		msg.setPayloadFromString(temp);
		msg.parseData();
		msg.setImageListCache(fileName + "," + filePath + ";");

		return msg;
	}

	// Method below is used for computing the hash name of file according to its url.
	private String computeHash(String fileUrl)
	{
		// A path with no '/' is treated as unusable and yields "", which makes createFileMessage
		// return null.
		if(TextUtils.isEmpty(fileUrl) || ! fileUrl.contains("/"))
		{
			return "";
		}

		String fileName = ThumbImageDownloadTask.imageNameFromUrl(fileUrl);
		String md5Str = HashUtil.md5(fileName);

		return md5Str;
	}

	/**
	 * Unlike the other builders, the text is used as the payload as-is, without BaseMsgPacker
	 * wrapping, and an empty text gives null.
	 */
	public ChatMessage createPlainMessage(String text)
	{
		if(TextUtils.isEmpty(text))
		{
			return null;
		}

		ChatMessage msg = new ChatMessage(service);
		msg.setPayloadFromString(text);
		msg.parseData();

		return msg;
	}

	/**
	 * Built like createImageMessage, but the url is wrapped as type 20 and the sequence number is
	 * set to 0.
	 */
	public ChatMessage createEmojiMessage(String key, int msgId, String emojiUrl)
	{
		String temp = BaseMsgPacker.wrapMsg(20, emojiUrl);
		int[] parts = ChatTarget.parseHashKey(key);

		ChatMessage msg = new ChatMessage(service);
		msg.setSendId(service.getSessionState().msgKey);
		msg.setChatType(parts[0]);
		msg.setPeerId(parts[1]);
		msg.setClientTime(msgId);
		msg.setTimestamp(msgId);
		msg.setSeqNo(0);
		msg.setSubType(1);
		msg.setPayloadFromString(temp);
		msg.setHidden(false);
		msg.setRead(false);
		msg.setDeleted(false);
		msg.setFavorited(true);

		return msg;
	}

	public static String serializeMessage(@Nullable VideoMessage msg)
	{
		if(msg == null)
		{
			return null;
		}

		// The content type is passed as a string; the other fields are passed in the order that
		// buildRecord takes them.
		return ShortVideoSegPacker.buildRecord(msg.getSessionType(), msg.getCoverUrl(), msg.getLocalPath(), msg.getProgress(), String.valueOf(msg.getContentType()), msg.getText(), msg.getDuration(), msg.getWidth(), msg.getHeight(), msg.getDurationSec(), msg.getStatus(), msg.getExtra());
	}
}
