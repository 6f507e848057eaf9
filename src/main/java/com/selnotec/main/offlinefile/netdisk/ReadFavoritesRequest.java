/*
 * Lists the user's favourite files. readFavorites builds a "readUserFavorite" request with the
 * given file reference and an optional search key, sends it and parses the reply with
 * FileListParser, returning null when no JSON arrives.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.List;

import org.json.JSONObject;

/*
 * WPReadUserFavoriteOpt 获取收藏的文件.
 */
public class ReadFavoritesRequest extends BaseOpt {
    public static List<FileItem> readFavorites(CoService service, OfflineFileMgr offlineFileMgr, BaseOpt.FileRef fileRef, String fileMatchKey) {
        return (new ReadFavoritesRequest(service, offlineFileMgr, fileRef, fileMatchKey)).parseFavorites();
    }

    private ReadFavoritesRequest(CoService service, OfflineFileMgr offlineFileMgr, BaseOpt.FileRef fileRef, String searchKey) {
        super(service, offlineFileMgr, "readUserFavorite");
        prepareRequest();
        addFileRef(fileRef);
        // The public fileMatchKey arrives here as searchKey. When it is null the searchKey
        // parameter is left out, while an empty string is still sent.
        if (searchKey != null) {
            appendParam("searchKey", "" + searchKey);
        }
        trimTrailingAmp();
    }

    private List<FileItem> parseFavorites() {
        JSONObject json = requestJson();
        // Callers get null only when the reply is missing; whatever FileListParser returns is
        // passed through unchanged.
        if (json == null) {
            AppLogger.logError("netDiskInfo", "wpOpt_readUserFavorite, fail. no json data.");
            return null;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_readUserFavorite, ok. json=" + json.toString());

        return FileListParser.parseFileList(json);
    }
}
