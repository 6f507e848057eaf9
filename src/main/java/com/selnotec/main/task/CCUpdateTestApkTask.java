package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.processPM.SharedDataMessage;
import com.selnotec.main.task.taskMgr.BaseTask;

public class CCUpdateTestApkTask extends BaseTask {

	private String apkPath = null;

	public CCUpdateTestApkTask() {
		super("CCUpdateTestAPKTask");
		apkPath = CoService.getInstance().getSettingsStore().getValue("UPDATE_CC") + "yun_qiao_test.apk";
	}

	@Override
	public void execute() {

		if (FileManager.checkAndDeleteEmptyFile(apkPath)) {
			FileManager.deleteFile(apkPath);
			AppLogger.logInfo("ccUpdateInfo",
					"CCTask, onHandle, broken APK file found locally, deleted.");
		}

		String downloadUrl = "http://test-downloads.example/selnotec/android/test/yun_qiao.apk";

		DownloadConfig config = DownloadConfig.Builder.create()
				.setTaskController(starter).build();

		boolean ret = Downloader.download(downloadUrl, apkPath, config);
		if (!ret) {
			CoService.getInstance().sendTextToUi("测试包下载失败，请重试");
		}
	}

	@Override
	public void attach(Context context) {

		SharedDataMessage md = SharedDataMessage
				.ofSubCmd(4);

		md.setFirstText(apkPath);
		((CoService) context).sendPm(md);
	}

}
