/*
 * Moves a file or folder shared in an IM chat into the user's cloud drive, then asks the server to
 * resync the record and reports the outcome. execute() picks one of three move operations based on
 * the message info and keeps only their boolean result. attach() must run afterwards: on success
 * it sends a record sync, then it re-enables the message and sends the state command.
 */
package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objmgr.background.WebFileListBg;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.ImMoveDirToDisk2Opt;
import com.selnotec.main.offlinefile.netdisk.ImMoveDirToDiskOpt;
import com.selnotec.main.offlinefile.netdisk.ImMoveFileToDiskOpt;
import com.selnotec.main.protocol.OfflineFileListProtocol;
import com.selnotec.main.task.taskMgr.BaseTask;

/**
 * 功能简介：IM窗口云盘移动文件
 * 使用说明：新建对象后，调用execute()执行，attach()处理执行结果
 */
public class WpMoveTask extends BaseTask {
	private CoService service = null;
	private WebFileListBg backgroundManager = null;
	private OfflineFileMgr uploadParams = null;
	private ChatMessage2 msgInfo = null;
	private boolean success = false;

	public WpMoveTask(CoService service, OfflineFileMgr uploadParams, ChatMessage2 msg) {
		// The task key is "WPmove" followed by the message text.
		super("WPmove" + msg.getText());
		this.service = service;
		this.backgroundManager = service.getObjectManager().getCloudBG();

		this.uploadParams = uploadParams;
		this.msgInfo = msg;
		this.success = false;
	}

	@Override
	public void execute() {
		int loginId = service.getSessionState().msgKey;
		GroupDetail loginUserInfo = service.getObjectManager().loadLoginUser(loginId);
		String loginUserNumber = loginUserInfo.getDigitId();
		
		// A zero duration takes this first branch, which calls the two directory-move operations.
		boolean isFile = msgInfo.getDurationSec() == 0;
		if(isFile) {
			// The destination drops the path's last character, so "a/b/" becomes "a/b"; an empty
			// path makes substring throw.
			String destDir = msgInfo.getPath().substring(0, msgInfo.getPath().length() - 1);
			// An ext id of 0 uses the FileInfo-based move; any other value passes the ext id and
			// the trimmed destination instead.
			if(msgInfo.getExtId() == 0){
				BaseOpt.FileInfo info = new BaseOpt.FileInfo(msgInfo.getText(), 
						msgInfo.getPath(), msgInfo.getFlags(), msgInfo.getTimestamp());
				success = ImMoveDirToDiskOpt.execute(service, uploadParams,
						msgInfo.getDirection() + "", loginUserNumber, msgInfo.getSessionType(), info);
			}else {
				success = ImMoveDirToDisk2Opt.execute(service, uploadParams,
						msgInfo.getDirection() + "", msgInfo.getExtId(), loginUserNumber, msgInfo.getSessionType(), destDir);
			}
		}else {
			// A non-zero duration uses the file-move operation, with the same FileInfo fields.
			BaseOpt.FileInfo info = new BaseOpt.FileInfo(msgInfo.getText(), msgInfo.getPath(),
					msgInfo.getFlags(), msgInfo.getTimestamp());
			success = ImMoveFileToDiskOpt.execute(service, uploadParams, msgInfo.getDirection() + "", loginUserNumber, msgInfo.getSessionType(), info);
		}
	}

	@Override
	public void attach(Context context) {
		// 向服务器查询最新状态
		if(success) {
			OfflineFileListProtocol.sendRecordSync(service, msgInfo);
			if(!msgInfo.isNeedSync()) {
				msgInfo.setNeedSync(true);
			}
		}
		// The message is re-enabled whether or not the move succeeded.
		this.msgInfo.setEnabled(true);

		AppLogger.logDebug("WPmoveTask, notify, name=" + msgInfo.getPath() + " result=" + success);
		// The result is reported with a fixed code of 0.
		backgroundManager.sendStateCommand(msgInfo, success, 0);
	}
}
