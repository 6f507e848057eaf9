/*
 * Downloads one voice message file into the U_AUD directory, then re-parses the chat messages that
 * were waiting on that file name. execute records one of three states: the file already exists,
 * the download succeeded, or it failed. It tries the given URL first, then each host of the server
 * pool for that URL with the same path. attach reads that state. On failure it only logs;
 * otherwise it re-parses and updates each pending message. It then clears the pending list, except
 * when a non-failure finds no pending messages.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.net.Uri;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.segment.MsgData;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UrlUtils;
import com.selnotec.main.misc.polling.RotatingUrlList;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class DownloadAudioTask extends BaseTask {

	/**
	 * result starts as STATE_FAILED, so attach treats any run that did not set it as a failure.
	 */
	private final int STATE_FAILED = 0;
	private final int STATE_SUCCESS = 1;
	private final int STATE_EXISTS = 2;
	
	private String chatId = null;
	private String fileName = null;
	private String url = null;
	private String localPath = null;
	private int result = STATE_FAILED;
	private CoService service = null;
	

	public DownloadAudioTask(CoService service, String chatId, String audioUrl, String audioName) {
		super(audioName);
		this.service = service;
		this.chatId = chatId;
		this.url = UrlUtils.normalizeUrl(audioUrl);
		this.fileName = audioName;
		// The name is joined to the directory with no separator added; execute checks that the
		// result stays inside that directory.
		this.localPath = service.getSettingsStore().getDirPath("U_AUD") + audioName;
	}

	@Override
	public void execute() {
		// Rejects a name whose canonical path falls outside U_AUD, for example one with ..
		// segments, before any file is touched.
		if (!isInsideDir(service.getSettingsStore().getDirPath("U_AUD"), this.localPath)) {
			AppLogger.logError("CCDownloadAudioTask(onHandle): invalid file name " + this.fileName);
			this.result = STATE_FAILED;
			return;
		}
		File localFile = new File(this.localPath);
		if (!localFile.exists()) {
			RotatingUrlList wavePool = null;
			String protJoin = null;
			// A parse failure leaves wavePool or protJoin null, which later skips the host
			// retries.
			try {
				Uri uri = Uri.parse(this.url);
				protJoin = uri.getPath();
				wavePool = service.getDownloadServers().getPoolFor(this.url);
			} catch (Exception e) {
				AppLogger.logError("CCDownloadAudioTask(onHandle): uri parse ERROR " + this.url);
			}
			DownloadConfig config = DownloadConfig.Builder.create().setTaskController(this.starter).build();
			// The first attempt uses the normalized original URL; success ends the task at once.
			if (Downloader.download(this.url, this.localPath, config)) {
				this.result = STATE_SUCCESS;
				return;
			}

			// retry through the other hosts of the url pool
			boolean newRet = false;
			if (wavePool != null && protJoin != null) {
				// Each pool host is tried once with the original path appended, starting from the
				// pool's current entry. url keeps the last host tried, which attach logs on
				// failure. reset runs whether or not a host succeeded.
				for (int i = 0, len = wavePool.size(); i < len; ++i) {
					String pref = wavePool.getCurrent();
					this.url = pref + protJoin;
					newRet = Downloader.download(this.url, this.localPath, config);
					if (newRet) {
						break;
					}
					wavePool.advance();
				}
				wavePool.reset();
				this.result = newRet ? STATE_SUCCESS : STATE_FAILED;
				return;
			} else {
				AppLogger.logError("debugTest", "CCDownloadAudioTask,onHandle,wavePool is null," + this.url);
				this.result = STATE_FAILED;
				return;
			}

		}
		this.result = STATE_EXISTS;
		return;
	}

	@Override
	public void attach(Context context) {
		CoService service = (CoService)context;
		if(this.result == STATE_FAILED) {
			AppLogger.logError("语音下载失败 fileName: " + fileName + " url: " + url);
		} else {
			// Messages registered under this file name; null returns before removePendingMsgs,
			// leaving the list as is.
			LinkedList<ChatMessage> messages = service.getChatMsgManager().getPendingMsgs(this.fileName);
			if(messages == null)
				return;
			for (ChatMessage message : messages) {
				// Clearing the parsed data makes parseData rebuild it now that the file exists
				// locally.
				message.setParsedData((MsgData) null);
				message.parseData();
				service.getChatMsgManager().updateMsg(this.chatId, message);
			}
		}
		service.getChatMsgManager().removePendingMsgs(this.fileName);
	}

	/**
	 * Compares canonical paths, adding a trailing separator so that /a/aud2/x does not pass for
	 * /a/aud. An IOException counts as outside.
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
