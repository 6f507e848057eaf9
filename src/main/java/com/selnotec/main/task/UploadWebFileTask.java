/*
 * Uploads a file sent in an IM chat to the cloud drive, then registers the resulting file message
 * or marks the chat message as failed. execute() repeats a single attempt up to four times while
 * the task state is 0 and maps the outcome to an upload state: 10 success, 9 failure, 7 cancelled,
 * -1 interrupted. Each attempt builds its request from the message info, writes progress into that
 * message and broadcasts it, and records the server item, new id and error code in fields that
 * attach() reads later. attach() does nothing for an interrupted task. Otherwise it saves, updates
 * and broadcasts the result, and a space error is shown as a chat notice instead of sending the
 * state command.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.core.CoService;
import com.selnotec.main.database.WebFileResDao;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.WebFileListBg;
import com.selnotec.main.offlinefile.OfflineFileErrors.ErrorMessages;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.task.taskMgr.StateTask;

import java.io.File;

/**
 * 功能简介：IM窗口云盘传送文件
 * 使用说明：新建对象后，调用execute()执行，attach()处理执行结果
 */
public class UploadWebFileTask extends StateTask {
	private CoService service = null;
	private ObjectManager objectManager = null;
	private WebFileListBg backgroundManager = null;
	private WebFileResDao fileSession = null;

	private OfflineFileMgr uploadParams = null;
	private ChatMessage chatMsg = null;
	private ChatMessage2 msgInfo = null;

	// 上传结果变量
	private FileItem uploadData = null;
	private int nsId = -1;
	private int resultCode = -1;
	/**
	 * The error code starts at MIN_VALUE, which is non-zero, so the first upload attempt always
	 * runs.
	 */
	private int errorCode = Integer.MIN_VALUE;
	/**
	 * Updated on every progress callback with whether the source file still exists.
	 */
	private boolean fileExists = true;
	private int uploadState = -1; // -1表示任务意外中断

	public UploadWebFileTask(CoService service, OfflineFileMgr uploadParams, 
		ChatMessage msg, ChatMessage2 data) {
		// The task key is the message info's session type written as a string.
		super("" + data.getSessionType());
		// This sets a process-wide system property, so it applies to every later connection that
		// reads it.
		System.setProperty("http.keepAlive", "false");

		this.service = service;
		this.objectManager = service.getObjectManager();
		this.backgroundManager = objectManager.getCloudBG();
		this.fileSession = service.getDataManager().getWebFileResDb();
		this.uploadParams = uploadParams;
		this.chatMsg = msg;
		this.msgInfo = data;
	}

	@Override
	public void execute() {
		// 初始化变量
		this.state = 0;

		// 执行上传
		int retryTimes = -1;
		// There is one first attempt plus up to three retries; the loop stops on error code 0 or
		// once the state leaves 0.
		while (errorCode != 0 && state == 0 && retryTimes < 3) {
			retryTimes++;
			errorCode = uploadFile();
		}

		// 记录结果
		if (errorCode == 0) {
			uploadState = 10;
		} else {
			AppLogger.logError("CCUploadWebFileTask fail! errorCode = " + errorCode);
			// Same mapping as the short-video task: 0 means failed (9), 1 or 3 means cancelled
			// (7), 2 means interrupted (-1), and any other state keeps -1.
			switch (state) {
				case 0:
					uploadState = 9;
					break;
				case 1:
					uploadState = 7;
					break;
				case 2:
					uploadState = -1; // 任务意外中断
					break;
				case 3:
					uploadState = 7;
					break;
			}
		}
	}

	// 尝试上传一次文件，返回错误码
	private int uploadFile() {
		OfflineFileMgr.UploadRequest param = new OfflineFileMgr.UploadRequest();
		param.setSourceId(0L);
		// The request's file size is taken from getTimestamp() of the message info, and the source
		// path comes from its extra field below.
		param.setFileSize(msgInfo.getTimestamp());
		param.setChunkSize(10000);
		param.setFileKey(msgInfo.getSessionId());
		param.setParentId(msgInfo.getChatId());
		param.setFileId(msgInfo.getAckId());

		// 检查文件存在性
		final File file = new File(msgInfo.getExtra());
		TransferCheck listener = new TransferCheck() {
			int lastPercent = -1;

			@Override
			public boolean shouldContinue(long curr, long total) {
				// The percentage is computed per callback; for example, 512 of 2048 bytes gives
				// 25. A broadcast goes out only when the value differs from lastPercent.
				int percentage = (int) (curr * 100L / total);
				if (percentage != lastPercent) {
					msgInfo.setProgress(percentage); // 更新进度
					backgroundManager.dispatchUpdate(msgInfo); // 发广播
				}
				fileExists = file.exists();
				// Returning false stops the transfer once the task is stopped or the file is gone.
				return state == 0 && fileExists;
			}
		};

		// 执行上传操作
		Object[] ret = uploadParams.uploadLocalFile(msgInfo.getExtra(), param, listener, starter);
		boolean success = (Boolean) ret[0];
		this.nsId = (Integer) ret[1];
		this.uploadData = (FileItem) ret[2];
		this.resultCode = (Integer) ret[3];
		// Only a zero code with a positive id replaces the session type stored in the message
		// info.
		if (this.resultCode == 0 && nsId > 0) {
			msgInfo.setSessionType(nsId);
		}
		// A zero code with a false success flag becomes MIN_VALUE, so execute() treats it as an
		// error and retries.
		this.resultCode = (!success && this.resultCode == 0 ? Integer.MIN_VALUE
			: this.resultCode);
		return this.resultCode;
	}

	@Override
	public void attach(Context context) {
		// Interrupted tasks leave the message record and chat message untouched.
		if(uploadState == -1) {
			return;
		}
		if (uploadState == 10) {
			// The message data for this key is reused or created, stored in the upload table and
			// the background table, and the local path is saved under the server file path.
			WebFileMsgData data = WebFileMsgData.createUploadMsg(chatMsg, uploadData, msgInfo);
			data.register(); // 注册文件消息数据
			backgroundManager.registerWebFileMsg(data); // 注册到后台任务表
			fileSession.saveFilePath(uploadData.getPath(), msgInfo.getExtra()); // 保存本机路径
		} else if(uploadState == 9) {
			msgInfo.setProgress(0);
			NotifyManager.showSendResult(service, msgInfo, false);
		}

		// 处理普通聊天消息
		if (uploadState != 10) {
			chatMsg.setSubType(-1);
			backgroundManager.saveChatMsg(msgInfo.getSessionId(), chatMsg);
			backgroundManager.sendMsgUpdate(msgInfo.getSessionId(), chatMsg);
		}

		// 更新上传状态、清除数据库条目
		msgInfo.setContentType(uploadState);
		msgInfo.deleteRecord();

		// State 3 skips all broadcasts and error reporting.
		if (state != 3) {
			backgroundManager.dispatchUpdate(msgInfo);
			// 如果是空间不足错误，则优先显示提示消息
			if(ErrorMessages.isSpaceError(errorCode)) {
				String notice = ErrorMessages.getErrorMessage(service, errorCode, chatMsg);
				if (!TextUtils.isEmpty(notice)) {
					ChatMessage spaceErrorMsg = ChatMessage.create(service, chatMsg.getChatType(), chatMsg.getPeerId(), notice, ChatMsgManager.nextMsgId());
					service.getChatMsgManager().receiveMsgNow(spaceErrorMsg);
				}
			}
			else {
				backgroundManager.sendStateCommandFlag(msgInfo, true, errorCode);
			}
		}
	}
}
