package com.selnotec.main.task;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.VersionUtil;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.objmgr.UpdateConfig;
import com.selnotec.main.processPM.FileUploadMessage;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class CCUpdateTask extends BaseTask {

	private CoService service = null;
	private UpdateInfo updateInfo = null;

	private boolean keepOnDownload = true;

	public CCUpdateTask(CoService service, UpdateInfo info) {
		super("update");
		this.service = service;
		this.updateInfo = info;
		NotifyManager.cancelSingleNotify(this.service, 7, null);
		NotifyManager.cancelSingleNotify(this.service, 7, "noShock");
		AppLogger.logInfo("ccUpdateInfo",
				"CCTask, init, forceUpdate=" + updateInfo.forceUpdate
						+ ", isUserOpt=" + updateInfo.userOpt
						+ ", 3GConsider=" + updateInfo.consider3G
						+ ", localVer=" + updateInfo.localVer);
	}

	@Override
	public void execute() {
		String savePath = updateInfo.savePath;
		updateInfo.initWithXml(this.service);

		if (!updateInfo.xmlReady) {
			FileManager.deleteFile(savePath);
			AppLogger.logError("ccUpdateInfo",
					"CCTask, onHandle, cannot init with CCUpdate_XML.");
			return;
		}
		AppLogger
				.logInfo("ccUpdateInfo",
						"CCTask, onHandle, UpdateInfo=[localVer="
								+ updateInfo.localVer + ", remoteVer="
								+ updateInfo.remoteVer + ", apkMD5="
								+ updateInfo.apkMd5 + ", apkUrls="
								+ StringUtils.listToString(updateInfo.apkUrls)
								+ ", isNeedUpdate="
								+ updateInfo.isNeedUpdate()
								+ ", isNetOKForUpdate="
								+ updateInfo.isNetOkForUpdate() + "].");

		if (FileManager.checkAndDeleteEmptyFile(savePath)) {
			if (!updateInfo.isNeedUpdate()) {
				FileManager.deleteFile(savePath);
				AppLogger.logInfo("ccUpdateInfo",
						"CCTask, onHandle, dont need update, delete apk.");
				return;
			} else if (isApkValid(this.service, savePath, updateInfo.apkMd5)) {
				AppLogger.logInfo("ccUpdateInfo",
						"CCTask, onHandle, newest APK file exists.");
				return;
			} else {
				FileManager.deleteFile(savePath);
				AppLogger
						.logInfo("ccUpdateInfo",
								"CCTask, onHandle, broken APK file found locally, deleted.");
			}
		}

		if (!updateInfo.isNeedUpdate() || !updateInfo.isNetOkForUpdate()) {
			return;
		}

		boolean ret = false;
		boolean md5Ret = false;
		int times = 0;

		List<String> urls = updateInfo.apkUrls;
		while (!md5Ret && !isStopped() && times < 1 * urls.size()
				&& keepOnDownload && updateInfo.isNetOkForUpdate()) {

			ret = downloadApk(urls.get(times % urls.size()));
			if (ret && !TextUtils.isEmpty(updateInfo.apkMd5)) {
				md5Ret = isApkValid(this.service, savePath, updateInfo.apkMd5);
			} else {
				md5Ret = ret;
			}
			if (!md5Ret) {
				FileManager.deleteFile(savePath);
			}

			times++;
			AppLogger.logInfo("ccUpdateInfo",
					"CCTask, onHandle, download result, times=" + times
							+ ", down=" + ret + ", md5Check=" + md5Ret);

		}

		NotifyManager
				.cancelSingleNotify(this.service, 7, null);
		NotifyManager.cancelSingleNotify(this.service, 7, "noShock");
	}

	private boolean downloadApk(String url) {
		Notification notification = null;
		if (!updateInfo.forceUpdate && !updateInfo.consider3G) {
			notification = NotifyManager.buildDownloadingNotify(this.service);
		}

		final Notification reNotification = notification;

		TransferCheck listener = new TransferCheck() {
			private int lastPercent = 0;
			private long lastUpdateTime = System.currentTimeMillis();

			@Override
			public boolean shouldContinue(long current, long total) {
				int percent = (int) (current * 100 / total);
				if (keepOnDownload && lastPercent != percent
						&& shouldRefresh()) {
					lastPercent = percent;
					if (reNotification != null) {
						reNotification.contentView.setProgressBar(
								R.id.notification_progressbar, 100, percent,
								false);
						reNotification.contentView.setTextViewText(
								R.id.notification_text, percent + "%");
						NotifyManager.showNotify(reNotification, false);
					} else if (updateInfo.forceUpdate) {
						sendProgress(percent);
					}
				}
				return (keepOnDownload && updateInfo.isNetOkForUpdate()) ? true
						: false;
			}

			private boolean shouldRefresh() {
				long curTime = System.currentTimeMillis();
				if (curTime - lastUpdateTime >= 1000) {
					lastUpdateTime = curTime;
					return true;
				}
				return false;
			}
		};

		DownloadConfig config = DownloadConfig.Builder.create()
				.setProgressListener(listener).setTaskController(starter).build();
		return Downloader.download(url, updateInfo.savePath, config);

	}

	@Override
	public void attach(Context context) {

		String savePath = updateInfo.savePath;

		if (updateInfo.forceUpdate) {
			AppLogger.logInfo(
					"ccUpdateInfo",
					"CCTask, onNotify, forceUpdateOpt, success="
							+ FileManager.checkAndDeleteEmptyFile(savePath));
			if (FileManager.checkAndDeleteEmptyFile(savePath)) {
				FileUploadMessage msg = FileUploadMessage.ofSubCmd(6);
				msg.setFilePath(savePath);
				((CoService) context).sendPm(msg);
			} else {
				((CoService) context).sendPm(FileUploadMessage.ofSubCmd(7));
			}
			return;
		}

		if (!keepOnDownload || !updateInfo.xmlReady) {
			AppLogger.logInfo("ccUpdateInfo",
					"CCTask, onNotify, unknownStopOpt, isKeepOn="
							+ keepOnDownload + ", isInitXml="
							+ updateInfo.xmlReady);
			if (updateInfo.userOpt) {
				sendStartDownload();
				NotifyManager.showDownloadFailed(this.service);
			}
			return;
		}

		if (!updateInfo.isNeedUpdate()) {
			return;
		}

		if (FileManager.checkAndDeleteEmptyFile(savePath)) {
			AppLogger
					.logInfo("ccUpdateInfo",
							"CCTask, onNotify, downedFileOpt. file exist. filePath="
									+ savePath);
			sendInstallApk(savePath);
			NotifyManager.showUpdateAvailable(this.service, savePath);
		} else {
			int connectType = CoService.getInstance().getNetStateMgr()
					.getNetworkType();
			if (!updateInfo.isNeedUpdate() || connectType == -1) {
				AppLogger
						.logInfo("ccUpdateInfo", "CCTask, onNotify, otherOpt.");
				return;
			}

			AppLogger.logInfo("ccUpdateInfo",
					"CCTask, onNotify, 3GUserDownFileOpt, isNetOKForDown="
							+ updateInfo.isNetOkForUpdate());
			if (updateInfo.isNetOkForUpdate()) {
				if (updateInfo.userOpt) {
					sendStartDownload();
					NotifyManager.showDownloadFailed(this.service);
				}
			} else {
				sendCancelDownload();
				NotifyManager.showDownloadUpdate(this.service);
			}
		}
	}

	private void sendStartDownload() {
		FileUploadMessage md = FileUploadMessage.ofSubCmd(2);
		service.sendPm(md);
	}

	private void sendCancelDownload() {
		FileUploadMessage md = FileUploadMessage.ofSubCmd(1);
		service.sendPm(md);
	}

	private void sendInstallApk(String filePath) {
		FileUploadMessage md = FileUploadMessage.ofSubCmd(0);
		md.setFilePath(filePath);
		service.sendPm(md);
	}

	private void sendProgress(int progress) {
		FileUploadMessage md = FileUploadMessage.ofSubCmd(8);
		md.setProgress(progress);
		service.sendPm(md);
	}

	private boolean isApkValid(Context context, String apkPath, String apkMd5) {
		if (TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(apkMd5)) {
			return false;
		}
		File file = new File(apkPath);
		if (!file.exists() || file.isDirectory()) {
			return false;
		}
		return apkMd5.equals(HashUtil.fileMd5(file));
	}

	public void stopKeepOnDownload() {
		keepOnDownload = false;
		NotifyManager.cancelSingleNotify(this.service, 7, null);
		NotifyManager.cancelSingleNotify(this.service, 7, "noShock");
		AppLogger.logInfo("ccUpdateInfo", "CCTask, stopKeepOnDownload.");
	}

	public static class UpdateInfo {
		private String localVer = null;
		private String savePath = null;
		private boolean forceUpdate = false;
		private boolean userOpt = false;
		private boolean consider3G = true;
		// from XML
		private boolean xmlReady = false;
		private String remoteVer = null;
		private String apkMd5 = null;
		private List<String> apkUrls = null;

		public UpdateInfo(CoService service) {
			this.localVer = VersionUtil.getVersionName(service);
			this.savePath = service.getSettingsStore().getValue("UPDATE_CC") + "yun_qiao_android.apk";
		}

		private void initWithXml(CoService service) {
			xmlReady = false;
			UpdateConfig config = UpdateConfig.create();
			remoteVer = config.getVersionName();

			xmlReady = !TextUtils.isEmpty(remoteVer);
			String okkaUrl = service.getSessionState().forceUpdateUrl;
			AppLogger.logTrace("ccUpdateInfo", "CCUpdateInfo(initWithXml): FORCE UPDATE " + okkaUrl);
			if (xmlReady) {
				apkMd5 = config.getMd5();
				apkUrls = config.getDownloadUrls();
				if (!TextUtils.isEmpty(okkaUrl)) {
					apkUrls.add(okkaUrl);
				}
			} else {
				if (forceUpdate) {
					xmlReady = true;
					apkMd5 = "";
					apkUrls = new LinkedList<String>();
					apkUrls.add("http://downloads.example/selnotec/android/release/yun_qiao_android_1_0_0.apk");
					if (!TextUtils.isEmpty(okkaUrl))
						apkUrls.add(okkaUrl);
				}
			}
		}

		public void setForceUpdate(boolean forceUpdate) {
			this.forceUpdate = forceUpdate;
		}

		public void setUserOpt(boolean userOpt) {
			this.userOpt = userOpt;
		}

		public void setConsider3G(boolean consider3G) {
			this.consider3G = consider3G;
		}

		private boolean isNeedUpdate() {
			if (forceUpdate || VersionUtil.compareVersion(remoteVer, localVer) == 1) {
				return (apkUrls != null && apkUrls.size() != 0) ? true : false;
			}
			return false;
		}

		private boolean isNetOkForUpdate() {
			boolean ret = false;
			try {
				int netType = CoService.getInstance().getNetStateMgr()
						.getNetworkType();
				switch (netType) {
				case 2:
				case 0:
					ret = true;
					break;
				case 1:
					if (!consider3G || forceUpdate) {
						ret = true;
					}
					break;
				default:
					break;
				}
				return ret;
			} catch (Exception e) {
				AppLogger
						.logError("debugTest",
								"CCUpdateTask,isNetworkOKForUpdate, error ");
				return false;
			}

		}

	}
}
