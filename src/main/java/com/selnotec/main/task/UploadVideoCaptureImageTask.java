/*
 * Uploads a short video in two stages, the thumbnail image first and then the video file, and then
 * either hands the result to short-video confirmation or reports failure. execute() runs the
 * stages in order on a worker, skips the video when the thumbnail fails, and turns the shared task
 * state into an upload state code. attach() reads that code, the server item, the returned id and
 * the JSON code left by the last attempt. One progress listener serves both stages: it maps the
 * thumbnail to 0–30% and the video to 30–100% of a single bar, and tells them apart by the file
 * now being sent.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.VideoMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.net.UploadFileInfo;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.task.taskMgr.StateTask;

import java.io.File;

public class UploadVideoCaptureImageTask extends StateTask{
	private CoService service;
	private VideoMessage msgData;
	private ChatMessage chatSession;
	private int encryptFlag;
	/**
	 * Id returned by the most recent video upload attempt; it stays -1 until one finishes.
	 */
	private int nsId = -1;
	private int uploadState = -1; // 10成功，9失败，7取消，-1中断
	/**
	 * JSON code of the most recent video upload attempt; attach() passes it on with the state
	 * command.
	 */
	private int jsonCode = Integer.MIN_VALUE; // json中的code字段
	private FileItem uploadData = null;
	/**
	 * The file currently being sent. Each stage swaps it, and the listener reads it both to pick
	 * the progress range and to check that the file still exists.
	 */
	private File uploadFile = null;

	// 用于计算进度的变量
	private TransferCheck progressListener = new TransferCheck() {

        private final long NOTIFY_MSGLIST_PERIOD = 500L; // 通知间隔，单位：毫秒
        private long lastNotifyTime = 0;
        private int lastPercent = 0;

		@Override
		public boolean shouldContinue(long curr, long total) {
				int percent = 0;
				if(total != 0){
					// The division is done in double, so curr * 100 can't overflow a long. When
					// total is 0, percent stays 0.
					percent = (int) (curr * 100d / total);
				}
				// && binds tighter than ||, so this reads as (more than 500 ms since the last
				// notice and the percent changed) or the transfer is complete.
				if (System.currentTimeMillis() - lastNotifyTime > NOTIFY_MSGLIST_PERIOD
						&& percent != lastPercent
						|| curr >= total) {
					//判断视频文件还是视频截图
					int mNewPercent = percent;
					if (uploadFile.getPath().equals(msgData.getThumbPath())) {
						//如果是视频截图，则更新0-30%的进度
						mNewPercent = percent * 3 / 10;
						AppLogger.logFatal("shortVideo", "CCUploadVideoCaptureImageTask(onProcess)0 : mNewPercent=" + mNewPercent);
					} else if (uploadFile.getPath().equals(msgData.getExtra())) {
						//如果是视频文件，则更新30%-100%的进度
						mNewPercent = 30 + percent * 7 / 10;
						AppLogger.logFatal("shortVideo", "CCUploadVideoCaptureImageTask(onProcess)1 : mNewPercent=" + mNewPercent);
					}
					msgData.setProgress(mNewPercent);
					service.getObjectManager().getTaskBG().sendMsgToUi(msgData);
				}
			// Returning false aborts the transfer, either once the state leaves 0 (the task was
			// stopped) or once the file has been deleted.
			return state == 0 && uploadFile.exists();
		}
				
	};
	
	public UploadVideoCaptureImageTask(CoService service, ChatMessage chat, VideoMessage msg){
		// The task key is the session id followed by the thumbnail path; buildUploadKey gives the
		// same key to any caller that needs to find this task.
		super(buildUploadKey(msg));
		this.service = service;
		this.chatSession = chat;
		this.msgData = msg;

		// Any non-zero target type parsed from the session id turns on the encrypt flag, which is
		// passed into the image upload request.
		if (ChatTarget.parseType(msg.getSessionId()) != 0) {
			encryptFlag = 1;
		} else {
			encryptFlag = 0;
		}
	}

	public static String buildUploadKey(VideoMessage msg) {
		return msg.getSessionId() + msg.getThumbPath();
	}

	@Override
	public void execute() {
		// The state is reset to 0 before any work, because both the listener and the retry loop
		// continue only while it stays 0.
		this.state = 0;
		boolean isSuccess = uploadCaptureImage();
		AppLogger.logInfo("shortVideo", "CCUploadVideoCaptureImageTask(processOneUploadImageFile) : isSuccess=" + isSuccess);
		if (isSuccess) {
			isSuccess = uploadVideoFile();
		}
		AppLogger.logInfo("shortVideo", "CCUploadVideoCaptureImageTask(processUploadVideoFile) : isSuccess=" + isSuccess + ",m_taskState=" + state);
		if (isSuccess) {
			// The picture name is derived from the uploaded image URL that uploadCaptureImage
			// stored in localPath. The cover and thumbnail fields change only if the local copy
			// into the video directory succeeds; the upload counts as a success either way.
			String picName = ThumbImageDownloadTask.imageNameFromUrl(msgData.getLocalPath());
			String thumbPath = service.getSettingsStore().getDirPath("U_VIDEO") + picName;
			if (FileUtil.copyFile(msgData.getThumbPath(), thumbPath)) {
				msgData.setCoverUrl(picName);
				msgData.setThumbPath(thumbPath);
			}
			uploadState = 10;
		} else {
			// Failure mapping: state 0 means the upload itself failed (9), 1 or 3 means cancelled
			// (7), and 2 means interrupted (-1). Any other state keeps the initial -1.
			switch (state) {
				case 0:
					uploadState = 9;
					break;
				case 1:
					uploadState = 7;
					break;
				case 2:
					uploadState = -1;
					break;
				case 3: 
					uploadState = 7;
					break;
			}
		}
	}

	private boolean uploadCaptureImage() {
		// uploadFile is set before the upload starts, so the listener maps this stage into the
		// 0–30% range.
		uploadFile = new File(msgData.getThumbPath());
        // 执行上传操作
        UploadFileInfo info = new UploadFileInfo(service.getSessionState().msgKey,
                ChatTarget.parseId(msgData.getSessionId()), encryptFlag, true,
                msgData.getThumbPath(), service.getSettingsStore().getDirPath("U_VIDEO"));
        BaseUploadImageTask uploadImageTask = new BaseUploadImageTask(service, "");
        uploadImageTask.uploadImage(info, progressListener);
        String shortVideoImageUrl = uploadImageTask.getUploadUrl();
        AppLogger.logInfo("shortVideo", "CCUploadVideoCaptureImageTask(processOneUploadImageFile) : url=" + shortVideoImageUrl);
        // Success here is judged only by whether the returned URL is non-empty.
        boolean isSuccess = !TextUtils.isEmpty(shortVideoImageUrl);
        if (isSuccess) {
        	// The image URL goes into localPath, and execute() later reads it to name the local
        	// thumbnail copy.
        	msgData.setLocalPath(shortVideoImageUrl);
        }
        return isSuccess;
	}

	private boolean uploadVideoFile() {
		// The video path is read from the message's extra field, which the listener also compares
		// against to pick the 30–100% range.
		uploadFile = new File(msgData.getExtra());
		OfflineFileMgr.UploadRequest param = new OfflineFileMgr.UploadRequest();
		param.setSourceId(0L);
		param.setFileSize(uploadFile.length());
		param.setTerminalType(2);
		param.setChunkSize(10000);
		param.setFileKey(msgData.getSessionId());
		param.setParentId(msgData.getChatId());
		param.setFileId(msgData.getSessionType());
		boolean success = false;
		int retryTimes = -1;
		// retryTimes starts at -1, so the loop allows one first attempt plus three retries. It
		// stops early on success or as soon as the state leaves 0.
		while (!success && state == 0 && retryTimes < 3) {
			retryTimes++;
			success = uploadOnce(param);
			AppLogger.logInfo("shortVideo", "processUpload, nsID=" + msgData.getSessionType() + ", result=" + success + ", retryTimes=" + retryTimes + ", taskState=" + state+", newNsId="+msgData.getSessionType());
		}
		return success;
	}

	private boolean uploadOnce(OfflineFileMgr.UploadRequest param) {
		boolean success = false;
		Object[] ret = service.getOfflineFileManager().uploadLocalFile(msgData.getExtra(), param, progressListener, starter);
		// The result array holds: [0] a Boolean success flag, [1] an Integer id, [2] the FileItem,
		// [3] an Integer JSON code.
		success = (Boolean) ret[0];
		nsId = (Integer) ret[1];
		uploadData = (FileItem) ret[2];
		int json_code = (Integer)ret[3];
		if(json_code == 0) {//成功
			// Only a positive id replaces the message's session type, so a later confirmation
			// carries the new id.
			if (nsId > 0) {
				msgData.setSessionType(nsId);
			}			
		}
		AppLogger.logInfo("shortVideo", "oneUploadFinish, ok. uData=" + uploadData + ", nsID=" + nsId + ", jsonCode="+ json_code + " result=" + success);
		jsonCode = json_code;
		// An attempt counts as successful only when the flag is true and the JSON code is 0.
		return success && json_code == 0;
	}

	@Override
	public void attach(Context context) {
		if (uploadState == 10) {
			UploadShortVideoTask data = UploadShortVideoTask.createFromVideo(chatSession, uploadData, msgData);
			AppLogger.logFatal("shortVideo", "hjw CCUploadVideoCaptureImageTask onTaskFinishNotify  nsId=" + nsId + " recId=" + msgData.getReceiverType() + " imFileId=" +msgData.getSessionType() );
			// If nsId is negative, the id saved in the message's session type is used instead.
			service.getObjectManager().getTaskBG().confirmShortVideo(data, nsId<0 ? msgData.getSessionType(): nsId, msgData.getReceiverType());
		} else {
			// This runs for every non-success state. It sends a toast when either the thumbnail
			// check or the video check returns false.
			if (!FileManager.checkAndDeleteEmptyFile(msgData.getThumbPath()) ||
                !FileManager.checkAndDeleteEmptyFile(msgData.getExtra())) {
                    service.sendPm(LoginRequest.createToast(R.string.this_short_video_is_not_exist));
			}
			// The notification clearing and the last-message updates happen only for a real
			// failure (9), not for cancelled or interrupted uploads.
			if (uploadState == 9) {
				NotifyManager.clearMessageNotify(service, msgData.getSessionId());
				service.getObjectManager().getChat(msgData.getSessionId()).updateLastMessage(chatSession, true);
				service.getChatMsgManager().updateMsgServerTime(chatSession, 3, 5);
			}
		}
		// Interrupted tasks (-1) send no state command; every other outcome reports along with the
		// last JSON code.
		if(uploadState != -1) {
			service.getObjectManager().getCloudBG().sendStateCommandFlag(msgData, true, jsonCode);
		}
		// The progress field now holds the final upload state rather than a percentage, and the
		// pending record is deleted.
		msgData.setProgress(uploadState);
		msgData.deleteRecord();
		// Cancelled uploads (7) are not pushed to the UI.
		if (uploadState != 7) {
			service.getObjectManager().getTaskBG().sendMsgToUi(msgData);
		}
	}
}
