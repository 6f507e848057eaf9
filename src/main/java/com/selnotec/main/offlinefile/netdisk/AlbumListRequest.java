/*
 * Fetches the album list from the net disk. fetchAlbumList builds a request for the "albumList"
 * operation, sends it and hands the JSON reply to FileListParser, returning null when no JSON
 * comes back.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.List;

import org.json.JSONObject;

public class AlbumListRequest extends BaseOpt {
	static public List<FileItem> fetchAlbumList(CoService service, OfflineFileMgr offlineFileMgr) {
		return (new AlbumListRequest(service, offlineFileMgr)).parseAlbumList();
	}

	private AlbumListRequest(CoService service, OfflineFileMgr offlineFileMgr) {
		super(service, offlineFileMgr, "albumList");
		// prepareRequest runs first and trimTrailingAmp last; this request adds no parameters of
		// its own between them.
		prepareRequest();
		trimTrailingAmp();
	}

	private List<FileItem> parseAlbumList() {
		JSONObject json = requestJson();
		if (json == null) {
			AppLogger.logError("netDiskInfo", "wpOpt_albumList, fail. no json data.");
			return null;
		}

		AppLogger.logInfo("netDiskInfo", "wpOpt_albumList, ok. json=" + json.toString());
		return FileListParser.parseFileList(json);
	}
}
