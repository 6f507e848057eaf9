/*
 * Downloads a list of image URLs into U_IMAGE and passes a map from local path to result code to a
 * ResultCallback. execute handles the URLs in order. It records STATE_EXISTS for files already
 * present and STATE_SUCCESS or 0 after each download, and reports each download's timing to
 * StatisticsHelper. A stop ends the loop between URLs and aborts a running transfer through the
 * progress listener; attach then hands over an empty map instead of partial results.
 */
package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.task.callback.ResultCallback;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;
import java.util.ArrayList;

public class DownloadImagesTask extends BaseTask {
	private final int STATE_SUCCESS = 1;
	private final int STATE_EXISTS = 2;

	private String id = null;	   //消息id
	private ArrayList<String> urls = null;  //图片下载地址
	/**
	 * Existing files are keyed by getAbsolutePath, while downloaded ones use the joined path
	 * string.
	 */
	private HashList<String, Integer> resultMap = new HashList<>();
	private ResultCallback listener = null;
	private CoService service = null;
	/**
	 * Stays -1 until the first download starts; reportDownload skips reporting while it is
	 * negative.
	 */
	private long startTime = -1;
	
	public DownloadImagesTask(CoService service, String taskId, ArrayList<String> urls, ResultCallback listener) {
		super(taskId);
		
		this.service = service;
		this.id = taskId;
		this.urls = urls;
		this.listener = listener;
	}

	@Override
	public void execute() {
		// Stops between urls once isStopped() turns true.
		for (int i = 0; this.isStopped() == false && i < this.urls.size(); ++i) {
			String url = urls.get(i);
			String fn = "p" + url.substring(url.lastIndexOf("/") + 1);
			String fullPath = this.service.getSettingsStore().getDirPath("U_IMAGE") + fn;
			File localFile = new File(fullPath);

			if (localFile.exists()) {
				resultMap.putLast(localFile.getAbsolutePath(), STATE_EXISTS);
			} else if(this.isStopped() == false) {
				this.startTime = TimeUtil.updateElapsedMillis();
				TransferCheck progressListener = new TransferCheck() {

					@Override
					public boolean shouldContinue(long transfervalue, long totalvalue) {
						// Aborts a running transfer once isStopped() becomes true.
						return !DownloadImagesTask.this.isStopped();
					}
				};

				// Data is written via setStore to fullPath plus .tmp, with one retry and
				// this.starter as controller.
				boolean ret = Downloader.download(url, fullPath, DownloadConfig.Builder.create()
						.setRetryCount(1)
						.setProgressListener(progressListener)
						.setStore(fullPath + ".tmp").setTaskController(this.starter).build());


				//report image log.
				int result = ret ? STATE_SUCCESS : 0;
				this.reportDownload(result == STATE_SUCCESS, url, fullPath);


				resultMap.putLast(fullPath, result);
			}
		}
	}

	private void reportDownload(boolean done, String url, String fullPath) {
		if(this.startTime < 0) {
			return;
		}
		String status = done ? "download_done" : "download_fail";
		File file = new File(fullPath);
		// Size is 0 when no regular file is at the path, for example after a failed download.
		long size = (file.isFile() && file.exists()) ? file.length() : 0;
		StatisticsHelper.reportImageTime(url, status, fullPath, this.startTime, TimeUtil.updateElapsedMillis(), size);
	}

	@Override
	public void attach(Context context) {
		if (this.listener != null) {
			if (this.isStopped()) {
				resultMap.clear();
			}
			this.listener.onResult(context, resultMap, this.id);
		}
	}

}
