/*
 * Uploads a local file chosen in a web page window and reports the result back through the
 * background task manager. execute() checks that the file exists, then runs the single-attempt
 * upload up to four times while the task state stays 0. The result code ends as 0 for success, 1
 * for a missing file, 2 for a failed attempt, or 3 as a fallback. Each attempt waits up to three
 * seconds for login and reports progress at most once a second; setState wakes that wait early
 * when the task is stopped. attach() builds the result holder from the record id, the cached file
 * info and, for images, a base64 copy.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.task.taskMgr.StateTask;

import java.io.File;

/**
 * 功能简介：上传窗口传送文件
 * 使用说明：新建对象后，调用execute()执行，attach()处理执行结果
 */
public class UploadWebAttachTask extends StateTask {
	private CoService service = null;
	private WebDataHolder webData = null;
	private String filePath = null;
	/**
	 * This key identifies the task in progress updates and in the finish notice.
	 */
	private int taskKey = 0;

	// 上传结果变量
	private long recordId = -1;
	private String fileId = null;
	private String localCopyPath = null;
	private int resultCode = -1; // 0上传成功，1首次上传路径无效，2网络错误，3其他错误

	public UploadWebAttachTask(CoService service, int key, WebDataHolder webData, String filePath) {
		super(buildTaskId(filePath));
		// This sets a process-wide system property, so it applies to every later connection that
		// reads it, not just to this task's.
		System.setProperty("http.keepAlive", "false");

		this.service = service;
		this.taskKey = key;
		this.webData = webData;
		this.filePath = filePath;
	}
	
	/**
	 * This prefix must match the one in isUploadTask, or uploads will no longer be recognised by
	 * their ids.
	 */
	private static String buildTaskId(String filePath) {
		final String prefix = "uploadTask_";
		return prefix + filePath;
	}
	
	/**
	 * 检查任务ID是否属于上传任务
	 */
	public static boolean isUploadTask(String key) {
		final String prefix = "uploadTask_";
		return !TextUtils.isEmpty(key) && key.startsWith(prefix);
	}

	@Override
	public void execute() {
		// 显示0%进度
		service.getBackgroundTaskManager().updateProgress(taskKey, 0);
		state = 0;

		// 检查文件存在性
		if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			resultCode = 1;
			return;
		}

		// 执行上传
		int retryTimes = -1;
		// resultCode starts at -1, so the first attempt always runs. There can be at most four
		// attempts, and they stop once one returns 0 or the state leaves 0.
		while (resultCode != 0 && state == 0 && retryTimes < 3) {
			retryTimes++;
			resultCode = uploadAttach();
		}
		// -1 can remain only if no attempt ran; it is reported as 3.
		if (resultCode == -1) {
			resultCode = 3;
		}
	}

	// 执行一次上传
	private int uploadAttach() {
		// 检查登录状态，如果未登录应该等待一段时间再上传
		if (!service.getProtocolHandler().isFinishLogin()) {
			synchronized (this) {
				try {
					// This waits on this object's monitor for up to 3 s; setState's notify ends
					// the wait early when the task is stopped.
					wait(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!service.getProtocolHandler().isFinishLogin()) {
				// Still not logged in after the wait counts as a failed attempt (2), and the loop
				// in execute may retry.
				return 2;
			}
		}

		// 构造参数
		final File file = new File(filePath);
		OfflineFileMgr.UploadRequest param = new OfflineFileMgr.UploadRequest();
		param.setSourceId(0L);
		param.setFileSize(file.length());
		TransferCheck listener = new TransferCheck() {
			private long lastReportTime = System.currentTimeMillis();
			
			boolean shouldReport() {
				long currTime = System.currentTimeMillis();
				final int REPORT_PERIOD = 1000; // 1秒刷新一次进度
				if (currTime - lastReportTime < REPORT_PERIOD) {
					return false;
				}
				lastReportTime = currTime;
				return true;
			}
			
			@Override
			public boolean shouldContinue(long curr, long total) {
				if (shouldReport()) {
					// Progress is computed in long arithmetic; for example, 2500 of 10000 bytes
					// gives 25.
					int percentage = (int) (100L * curr / total);
					service.getBackgroundTaskManager().updateProgress(taskKey, percentage); // 更新进度
					AppLogger.logTrace("\u6d4b\u8bd5", "CCUploadWebAttachTask, onProcess, " + curr + " / " + total + ", " + percentage + "%");
				}
				// Returning false stops the transfer once the task leaves state 0 or the file
				// disappears.
				return state == 0 && file.exists();
			}
		};

		// 执行上传操作
		Object[] result = service.getOfflineFileManager().uploadWebAttachment(webData, filePath, param, listener, starter);
		// The result array holds: [0] an Integer JSON code, [1] a Long record id, [2] a String
		// file id.
		int jsonCode = (Integer) result[0];
		if (jsonCode == 0) {
			recordId = (Long) result[1];
			fileId = (String) result[2];
			if (TextUtils.isEmpty(fileId)) {
				// A zero code with an empty file id is still treated as a failure.
				jsonCode = Integer.MIN_VALUE;
			}
		}
		if (jsonCode == 0) {
			// 保存到本地图片目录
			String ext = FileUtils2.splitExtension(filePath)[1];
			if (FileUtils2.isImage(ext)) {
				String savePath = new File(service.getSettingsStore().getDirPath(
					"U_IMG"), ThumbImageDownloadTask.thumbFileName(file.getName())).getAbsolutePath();
				FileUtil.compressToFileSize(filePath, savePath);
				// substring(1) drops the first character of the extension before it is used as the
				// data URI type.
				localCopyPath = FileUtil.toBase64DataUri(ext.substring(1), savePath);
			}
		}
		// Every non-zero code collapses to 2, so the caller only sees success or a failed attempt.
		return jsonCode == 0 ? 0 : 2;
	}

	@Override
	public void setState(int value) {
		super.setState(value);
		// Waking the waiter on any non-zero state lets a stop take effect without sitting out the
		// full 3 s login wait.
		if (value != 0) {
			synchronized (this) {
				notify(); // 唤醒进行重连等待的线程
			}
		}
	}

	@Override
	public void attach(Context context) {
		// 构造结果存放变量
		WebDataHolder resultData = null;

		// 查找缓存
		if (resultCode == 0) {
			service.getBackgroundTaskManager().updateProgress(taskKey, 100); // 更新进度
			// The success holder has type 1 and carries the record id, the cached file info for
			// the file id, and the base64 image copy, which is null for non-images. The cache
			// entry is removed right after it is read.
			resultData = new WebDataHolder(1, 
				new Object[] {
					recordId, service.getBackgroundTaskManager().getFileInfo(fileId), // 上传成功时应该有缓存
					localCopyPath
				});
			// 将完全消耗掉的缓存删除
			service.getBackgroundTaskManager().removeFileCache(service.getBackgroundTaskManager().getFileInfo(fileId));
		}
		service.getBackgroundTaskManager().flushTasks(); // 刷新一次任务列表

		AppLogger.logTrace("\u6d4b\u8bd5", "CCUploadWebAttachTask, onTaskFinishNotify, path=" + filePath + ", ret=" + resultCode + ", info=" + resultData);
		// A task that failed after being stopped (state not 0) sends no finish notice; successes
		// are always reported.
		if (resultCode == 0 || state == 0) {
			service.getBackgroundTaskManager().notifyTaskFinish(
				filePath, resultCode, resultData, taskKey);
		}
	}
}
