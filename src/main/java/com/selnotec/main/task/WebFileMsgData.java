/*
 * Holds a cloud-drive file message produced by an upload: a key made from the serialized message,
 * plus the file's name, id, size and a link back to the chat message. buildMsgData() turns the
 * uploaded item, chat message and message info into an OfflineMsgData with a JSON payload and
 * serializes it, and that string is the key. createUploadMsg() gets or creates the shared instance
 * for that key from the cloud background manager and refreshes its fields; register() stores the
 * instance in the upload registration table. The chat message is looked up lazily by fingerprint
 * in the sender's message table when it hasn't been set.
 */
package com.selnotec.main.task;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.offlinefile.OfflineMsgData;
import com.selnotec.main.offlinefile.download.FileItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能简介：代表上传的云盘文件消息数据
 */
public class WebFileMsgData{
	/**
	 * The serialized message built by buildMsgData, returned by getMsgKey().
	 */
	private String key = null; // 消息数据
	private String localPath = null; // 文件名
	private String fileId = null; // 文件唯一标识
	private int progress = 0;
	private long fileSize = 0;
	private String senderUid = "";
	private String chatKey = null; // 用于查找聊天消息
	/**
	 * Filled either directly or on the first getChatMsg() call, via chatKey and senderUid.
	 */
	private ChatMessage chatMsg = null; // 仅在第一次被读取时再查找
	private int retryCount = 0;

	// 构造函数
	public WebFileMsgData(String key) {
		this.key = key;
	}

	// 构造消息数据
	static String buildMsgData(ChatMessage chatMsg, FileItem uploadData, ChatMessage2 msgInfo) {
		// 检查参数，保证参数齐全
		if (chatMsg == null || uploadData == null) {
			return "";
		}

		// 创建Message JSON数据
		CoService service = CoService.getInstance();
		OfflineMsgData msg = new OfflineMsgData();
		msg.setFileName(uploadData.getName()); // 文件名称
		msg.setFileId(uploadData.getPath()); // 文件唯一ID
		msg.setFileSize(uploadData.getFileSize()); // 文件大小
		msg.setCreateTime(uploadData.getFolderFlag()); // 创建时间

		// 标记文件夹
		boolean isFolder = (uploadData.getFileType() != 0);

		int loginUserId = service.getSessionState().msgKey;
		GroupDetail loginUserInfo = service.getObjectManager().loadLoginUser(loginUserId);
		// This parseInt runs outside the try below, so a non-numeric digit id throws out of the
		// method.
		msg.setSrcNum(Integer.parseInt(loginUserInfo.getDigitId())); // 发送者云号
		msg.setVersion(4);
		msg.setSrcNick(loginUserInfo.getNickname());
		msg.setInfoSize(0L);

		// 根据以上信息构建json数据
		JSONObject json = new JSONObject();
		String fileName = uploadData.getName();
		// Folder names get a trailing backslash unless they already end in a slash; for example,
		// "docs" becomes "docs\".
		if (isFolder && !fileName.endsWith("/") && !fileName.endsWith("\\")) {
			fileName += "\\"; // 加上文件夹标志
		}
		AppLogger.logFatal("webFile~", "TmpWebFileMsgData,createMsgData, " + fileName);
		try {
			json.put("ver", "4");
			json.put("file_name", fileName);
			json.put("file_size", uploadData.getFileSize());
			json.put("file_id", uploadData.getPath());
			json.put("create_time", uploadData.getFolderFlag());
			json.put("src_num", Integer.parseInt(loginUserInfo.getDigitId()));
			json.put("src_nick", loginUserInfo.getNickname());
			json.put("dir_id", msgInfo.getExtId());
			json.put("dir_info_size", "0");
			json.put("ns_file_id", msgInfo.getAckId());
			json.put("msg_time", chatMsg.getTimestamp());
			json.put("msg_send_uid", chatMsg.getSendId());
			json.put("relative_path", msgInfo.getExtra());
			json.put("file_is_dir", (isFolder ? 1 : 0));
			json.put("check_code", "");
			// The payload is set only after every put succeeds; if one fails, the message is
			// serialized without it.
			msg.setJsonBase64(json.toString());
		} catch (NumberFormatException e) {
			// 数字格式错误
		} catch (JSONException e) {
			// json错误
		}
		return msg.serialize();
	}

	// 从信息中查找数据，如果不存在则构建新数据
	public static WebFileMsgData createUploadMsg(ChatMessage chatMsg, FileItem uploadData, ChatMessage2 msgInfo) {
		// 创建Message JSON数据
		CoService service = CoService.getInstance();
		String key = buildMsgData(chatMsg, uploadData, msgInfo);
		AppLogger.logDebug("webFile~", "CCUploadWebFileTask, msgData= " + key);

		// 尝试使用现有数据
		WebFileMsgData data = service.getObjectManager().getCloudBG().getOrCreateWebFileInfo(key);

		// 保存额外字段
		String name = uploadData.getName();
		boolean isFolder = (uploadData.getFileType() != 0);
		// The same suffix rule as in buildMsgData keeps the stored name in step with the
		// serialized file name.
		if (isFolder && !name.endsWith("/") && !name.endsWith("\\")) {
			name += "\\"; // 加上文件夹标志
		}
		data.setLocalPath(name);
		data.setFileId(uploadData.getPath());
		data.setProgress(uploadData.getFolderFlag());
		data.setFileSize(uploadData.getFileSize());
		data.setSenderUid(msgInfo.getSessionId());
		data.setChatKey(chatMsg.getFingerprint());
		data.setRetryCount(msgInfo.getAckId());
		data.setChatMsg(chatMsg);
		return data;
	}

	public void setChatKey(String chatKey) {
		this.chatKey = chatKey;
	}

	void setChatMsg(ChatMessage msg) {
		this.chatMsg = msg;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setSenderUid(String senderUid) {
		this.senderUid = senderUid;
	}

	void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getFileId() {
		return fileId;
	}

	public int getProgress() {
		return progress;
	}

	public long getFileSize() {
		return fileSize;
	}

	public ChatMessage getChatMsg() {
		if (chatMsg == null && chatKey != null && senderUid != null) {
			// A failed lookup leaves chatMsg null, so the next call tries again.
			chatMsg = CoService.getInstance().getDataManager().getMsgTable(senderUid).findByFingerprint(CoService.getInstance(), chatKey);
		}
		return chatMsg;
	}

	public String getMsgKey() {
		return key;
	}

	public String getSenderUid() {
		return senderUid;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void register() {
		CoService.getInstance().getDataManager().getUploadFileRegistingDb().saveUploadFile(this);
	}

	// 获取文件类型
	public int getMediaType() {
		// The icon type is derived from localPath, which holds the file name, including the folder
		// suffix.
		return WebFileParser.iconType(localPath);
	}
}
