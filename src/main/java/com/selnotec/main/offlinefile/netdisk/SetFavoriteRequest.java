/*
 * Sets or clears the favourite flag on several files at once. The ids are joined into one
 * comma-separated fids parameter alongside setflag 1 or 0, the "MultiSetFavoriteFlag" request is
 * sent, and the id list is read back from the reply's message text. The result is null when no
 * JSON arrives and an empty list when the message cannot be parsed.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置收藏文件.
 */
public class SetFavoriteRequest extends BaseOpt {
    public static List<Long> setFavorite(CoService service, OfflineFileMgr offlineFileMgr, List<Long> favoriteIds, boolean favoriteflag) {
        return (new SetFavoriteRequest(service, offlineFileMgr, favoriteIds, favoriteflag)).parseResult();
    }

    private SetFavoriteRequest(CoService service, OfflineFileMgr offlineFileMgr, List<Long> favoriteIds, boolean favoriteflag) {
        super(service, offlineFileMgr, "MultiSetFavoriteFlag");
        prepareRequest();

        appendParam("fids", joinIds(favoriteIds));
        appendParam("setflag", favoriteflag ? "1" : "0");
        trimTrailingAmp();
    }

    private List<Long> parseResult() {
        JSONObject json = requestJson();
        if (json == null) {
            AppLogger.logError("netDiskInfo", "wpOpt_multiSetFavorite, fail. no json data.");
            return null;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_multiSetFavorite, ok. json=" + json.toString());

        String message = json.optString("message");
        List<Long> idList = (parseIds(message));

        return idList;
    }

    private String joinIds(List<Long> ids) {
        // Null or empty input gives ""; otherwise the ids are joined with commas and no trailing
        // comma, so [5, 7, 9] becomes "5,7,9".
        if ((ids == null) || (ids.size() == 0)) {
            return "";
        }

        StringBuilder idstrBuilder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i == 0) {
                idstrBuilder.append(ids.get(i));
            }
            else {
                idstrBuilder.append(',').append(ids.get(i));
            }
        }
        return idstrBuilder.toString();
    }

    // 解析 "id:xxx|id:xxx" 形式的结果，失败时返回空列表
    private List<Long> parseIds(String str) {
        List<Long> ids = new LinkedList<Long>();
        try {
            // Each '|'-separated segment contributes the number before its first ':', so
            // "12:a|34:b" yields [12, 34]. A bad segment clears the whole list. A missing message
            // ("" from optString) throws on substring(0, -1), so it also yields an empty list.
            for (String s : str.split("\\|")) {
                ids.add(Long.parseLong(s.substring(0, s.indexOf(":"))));
            }
        }
        catch (Exception e) {
            ids.clear();
        }

        return ids;
    }
}
