/*
 * Requests a share link for one file. shareFile builds a "shareFile" request from the FileInfo,
 * sends it and returns the reply's message field, or null when no JSON arrives.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

/**
 * 文件的分享
 * 
 */
public class ShareFileRequest extends BaseOpt{
	public static String shareFile(CoService service, OfflineFileMgr offlineFileMgr, BaseOpt.FileInfo fileInfo) {
		return (new ShareFileRequest(service, offlineFileMgr, fileInfo)).parseShareUrl();
	}

	private ShareFileRequest(CoService service, OfflineFileMgr offlineFileMgr, BaseOpt.FileInfo fileInfo) {
		super(service, offlineFileMgr, "shareFile");
		prepareRequest();

		// FileInfo 数据去填充了. 
		
		addFileInfo(fileInfo);
		trimTrailingAmp();
	}

	private String parseShareUrl() {
		JSONObject json = requestJson();
		if (json == null) {
			AppLogger.logError("netDiskInfo", "wpOpt_getShareInfo, fail. no json data.");
			return null;
		}

		AppLogger.logInfo("netDiskInfo", "wpOpt_getShareInfo, ok. json=" + json.toString());
		
		// optString returns "" when message is absent, so a reply without that field yields an
		// empty string rather than null.
		String shareUrl = json.optString("message");
		return shareUrl;
	}
}
