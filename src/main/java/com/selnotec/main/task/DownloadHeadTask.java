/*
 * Fetches one user's head image into U_HEAD with one retry, unless the file already exists or its
 * path would leave that directory. attach logs the result. Only after a fresh download does it
 * look up the object by user id and pass it to CoService.sendPm; an existing file or a failure
 * triggers nothing more.
 */
package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UrlUtils;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;
import java.io.IOException;

public class DownloadHeadTask extends BaseTask {

	private final int STATE_FAILED = 0;
	private final int STATE_SUCCESS = 1;
	private final int STATE_EXISTS = 2;
	private String userId = "";// 用户id
	private String url = null;// 路径链接
	private String localPath = null;//头像本地存储路径
	private int result = STATE_FAILED;// 结果
	private CoService service = null;// 服务

	/**
	 * fileName serves both as the task key and as the file name inside U_HEAD.
	 */
	public DownloadHeadTask(CoService service, String userId, String fileUrl, String fileName) {
		super(fileName);
		this.service = service;
		this.userId = userId;// 用户id
		this.url = UrlUtils.normalizeUrl(fileUrl);
		this.localPath = service.getSettingsStore().getDirPath("U_HEAD") + fileName;// 本地存放路径：头像路径+文件名称
	}

	@Override
	public void execute() {
		if (!isInsideDir(this.service.getSettingsStore().getDirPath("U_HEAD"), this.localPath)) {
			this.result = STATE_FAILED;
			return;
		}
		File localFile = new File(this.localPath);
		if(!localFile.exists()) {
			DownloadConfig config = DownloadConfig.Builder.create().setRetryCount(1).setTaskController(this.starter).build();
			// A true return maps to STATE_SUCCESS and anything else to STATE_FAILED. The config
			// gives one retry and this.starter as controller.
			this.result = Downloader.download(this.url, this.localPath, config) ? STATE_SUCCESS : STATE_FAILED;
			return;
		}
		this.result = STATE_EXISTS;
	}

	@Override
	public void attach(Context context) {
		ObjectManager manager = this.service.getObjectManager();
		ChatTarget object = manager.getObjectByKey(this.userId);
		AppLogger.logError("CCDownloadHeadTask, m_result= " + this.result + ", m_url= " + this.url);
		// STATE_EXISTS and STATE_FAILED both end with only the log line.
		if (this.result == STATE_SUCCESS) {
			this.service.sendPm(object);
			return;
		}
	}

	/**
	 * Canonical prefix check with an added separator: a base of /x/head accepts /x/head/a.png but
	 * not /x/head2/a.png. A path that cannot be resolved counts as outside.
	 */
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
