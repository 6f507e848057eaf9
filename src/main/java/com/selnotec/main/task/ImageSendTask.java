/*
 * Prepares one picked image for sending. It writes a compressed picture to destPath, may write a
 * smaller copy to compressedPath, and decides whether the original must be sent. execute detects
 * GIFs with FileUtil.isGifFile and takes either the GIF path or the still-image path. attach hands
 * all outcomes to the SendCallback. sendError becomes 1 when the destPath compression throws a
 * RuntimeException, and the later steps still run.
 */
package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.abnormalReporter.ErrorReporter;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;

public class ImageSendTask extends BaseTask {

	private CoService service = null;
	private String chatId = null;
	private String filePath = null;
	private String thumbName = null;
	private String destPath = null;
	private String compressedPath = null;
	private int index = 0;
	private int sendError = 0;
	private boolean sendOriginal = false;
	private boolean gif = false;
	private SendCallback callback = null;

	public ImageSendTask(CoService service, String messageKey, String chatId, int index, String filePath, String thumbName, String destPath, String compressedPath, boolean sendOrigin, SendCallback listener) {
		// The key joins message key, file path and index, so each image of a message gets its own
		// key.
		super(messageKey + filePath + index);
		
		this.service = service;
		this.chatId = chatId;
		this.index = index;
		
		this.filePath = filePath;
		this.thumbName = thumbName;
		this.destPath = destPath;
		this.compressedPath = compressedPath;
		this.sendOriginal = sendOrigin;
		
		this.callback = listener;
	}

	@Override
	public void execute() {
		this.gif = false;
		File f = new File(this.filePath);
		if (FileUtil.isGifFile(f)) {
			this.gif = true;
			this.sendGif();
		} else {
			this.compressImage();
		}
	}

	private void sendGif() {
		String fullpath = this.filePath;
		// The GIF's first frame, saved as the thumbnail picture.
		String partPath = FileUtil.saveGifFirstFrame(service.getSettingsStore(), fullpath, thumbName);
		// When no thumbnail can be made, the GIF itself is compressed into destPath.
		String thumFullpath = (partPath == null || partPath.isEmpty()) ? fullpath : partPath;
		AppLogger.logDebug("ChatMsgMgrBG, SUB_SEND_IMAGE, gif, fullpath=" + fullpath + " thumFullpath=" + thumFullpath);

		try {
			FileUtil.compressImageFile(service.getContentResolver(), thumFullpath, this.destPath);
		} catch (RuntimeException e) {
			// The failure is recorded, but the size checks below still run.
			this.sendError = 1;
		}

		// Applies only when the caller did not ask for the original. A GIF of at most 30 MB by
		// getFileSizeMb is sent as is. A larger one is shrunk, and if no compressed file appears
		// the original is sent after all.
		if(sendOriginal == false){
			if (FileUtil.getFileSizeMb(fullpath) <= 30) {
				this.sendOriginal = true;
			} else {
				// The large-image copy is made from destPath, the thumbnail-based output, not from
				// the GIF file itself.
				FileUtil.compressLargeImage(destPath, this.compressedPath);
				if (FileUtil.fileExists(this.compressedPath) == false) {
					this.sendOriginal = true;
				}
			}			
		}

	}

	/**
	 * For still images, both destPath and compressedPath are produced from the original file,
	 * whatever sendOriginal says.
	 */
	private void compressImage() {
		try {
			FileUtil.compressImageFile(service.getContentResolver(), this.filePath, this.destPath);
		} catch (RuntimeException e) {
			this.sendError = 1;
		}

		FileUtil.compressLargeImage(this.filePath, this.compressedPath);

		// A missing compressed file forces sendOriginal, and the case is logged and reported as an
		// image error.
		if (FileUtil.fileExists(this.compressedPath) == false) {
			this.sendOriginal = true;
			AppLogger.logInfo("debugTest", "CCCompressMsgImageTask,compressImage,compress error send original ");
			ErrorReporter.getInstance().reportImageError();
		}
	}

	@Override
	public void attach(Context context) {
		if (this.callback != null) {
			this.callback.onComplete(this.sendError, this.chatId, this.index, this.filePath, this.thumbName, this.compressedPath, this.destPath, this.sendOriginal, this.gif);
		}
	}

	/**
	 * Receives the error code, the input values, both output paths, and the final sendOriginal and
	 * GIF flags.
	 */
	public static interface SendCallback {
		void onComplete(int errorCode, String chatId, int index, String path, String name, String compressedPath, String destPath, boolean sendOriginal, boolean isGif);
	}
}
