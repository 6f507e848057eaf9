/*
 * Downloads one message image into the U_IMG directory and hands the outcome to a ReportCallback.
 * execute leaves result at 0 for a path outside the directory, a failed download, or a stop before
 * downloading. It sets STATE_EXISTS for a file already present and STATE_SUCCESS after a download.
 * attach reports that code together with the URL, message id and file name.
 */
package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.task.callback.ReportCallback;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;
import java.io.IOException;

public class DownloadImageTask extends BaseTask {

	//返回错误码
	private final int STATE_SUCCESS = 1;
	private final int STATE_EXISTS = 2;
	//下载信息
	private String id = null; // 消息id
	private String url = null;// 消息链接
	private String fileName = null;// 文件名称
	/**
	 * 0 is the failure value used throughout this class.
	 */
	private int result = 0;// 记录返回结果
	private ReportCallback listener = null;// 结束回调监听器
	private CoService service =null;

	public DownloadImageTask(CoService service, String msgId, String msgUrl, String imgName, ReportCallback listener) {
		super(msgId);
		this.service = service;
		this.id = msgId;
		this.url = msgUrl;
		this.fileName = imgName;
		this.listener = listener;
	}

	@Override
	public void execute() {
		String dirPath = this.service.getSettingsStore().getDirPath("U_IMG");
		String fullpath = dirPath + this.fileName;
		if (!isInsideDir(dirPath, fullpath)) {
			this.result = 0;
			return;
		}
		File fullpathFile = new File(fullpath);
		if (fullpathFile.exists()) {
			this.result = STATE_EXISTS;
		} else if(this.isStopped() == false) {
			DownloadConfig config = DownloadConfig.Builder.create().setRetryCount(1).build();
			this.result = Downloader.download(this.url, fullpath, config) ? STATE_SUCCESS : 0;
		}
	}

	@Override
	public void attach(Context context) {
		if(this.listener != null) {
			// With no listener the result is simply dropped.
			this.listener.onReport(service, this.result, "", this.url, this.id, this.fileName);
		}
	}

	private static boolean isInsideDir(String dirPath, String filePath) {
		try {
			String base = new File(dirPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
