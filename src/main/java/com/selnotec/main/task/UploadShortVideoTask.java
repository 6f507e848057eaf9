/*
 * Carries the data needed to confirm a short video once both its cover image and video file are
 * uploaded. It reuses the cloud-file message data of its parent, including the key, which is the
 * serialized message built from the chat session, uploaded item and video message, and it adds
 * video-only fields. The constructor and the extra setters are private, so instances come only
 * from the static factory and the values are fixed once it returns.
 */
package com.selnotec.main.task;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.VideoMessage;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.download.FileItem;

// 功能简介：代表上传后待发送的短视频文件
public class UploadShortVideoTask extends WebFileMsgData {
	/**
	 * These video-only values are copied once from the VideoMessage in createFromVideo and have
	 * public getters only.
	 */
	private int fileType;
	private String localPath2;
	private String fileId2;
	private int srcNum;
	private int dirId;
	private long fileSize2;

	// 构造函数
	private UploadShortVideoTask(String key) {
		super(key);
	}

	/**
	 * The key comes from buildMsgData, which returns an empty string when the chat session or
	 * uploaded item is null. The parent fields are then filled from the uploaded item and the chat
	 * session, and the rest from the video message.
	 */
	public static UploadShortVideoTask createFromVideo(ChatMessage chatSession, FileItem uploadData, VideoMessage msg) {
		String taskKey = buildMsgData(chatSession, uploadData, msg);
		AppLogger.logDebug("shortVideo", "CCUploadShortVideoTask, msgData= " + taskKey);

		UploadShortVideoTask data = new UploadShortVideoTask(taskKey);
		data.setLocalPath(uploadData.getName());
		data.setFileId(uploadData.getPath());
		data.setProgress(uploadData.getFolderFlag());
		data.setFileSize(uploadData.getFileSize());
		data.setChatMsg(chatSession);
		data.setSenderUid(msg.getSessionId());
		data.setChatKey(chatSession.getFingerprint());
		// From here on, each getter of the video message feeds exactly one field. attach() in the
		// capture-image task calls this only after both uploads succeeded, so localPath2 and
		// fileSize2 hold the values it has just updated.
		data.setFileType(msg.getChatId());
		data.setRetryCount(msg.getSessionType());
		data.setLocalPath2(msg.getCoverUrl());
		data.setFileId2(msg.getLocalPath());
		data.setSrcNum(msg.getWidth());
		data.setDirId(msg.getHeight());
		data.setFileSize2(msg.getFileSize());
		return data;
	}
	
	private void setFileType(int type) {
		fileType = type;
	}
	
	public int getFileType() {
		return fileType;
	}

	public String getLocalPath2() {
		return localPath2;
	}

	private void setLocalPath2(String localPath2) {
		this.localPath2 = localPath2;
	}

	public String getFileId2() {
		return fileId2;
	}

	private void setFileId2(String fileId2) {
		this.fileId2 = fileId2;
	}
	
	public int getSrcNum() {
		return srcNum;
	}

	private void setSrcNum(int srcNum) {
		this.srcNum = srcNum;
	}
	
	public int getDirId() {
		return dirId;
	}

	private void setDirId(int dirId) {
		this.dirId = dirId;
	}

	public long getFileSize2() {
		return fileSize2;
	}

	private void setFileSize2(long fileSize2) {
		this.fileSize2 = fileSize2;
	}
	
}
