/*
 * Fetches the picture list of one album group from the net disk. The static entry point builds the
 * whole request URL in the private constructor: the common login parameters, the group id and an
 * optional paging reference. It then sends the request and returns the groups parsed from the
 * reply, or null when no accepted JSON comes back.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.parser.GroupItemParser;
import com.selnotec.main.offlinefile.download.FileTypeGroup;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取相册的图片列表
 */
public class AlbumPicListOpt extends BaseOpt {

    public static List<FileTypeGroup> fetchAlbumPics(
        CoService coService, OfflineFileMgr wpApi, int groupId, FileRef offset) {
        final AlbumPicListOpt wpOpt = new AlbumPicListOpt(coService, wpApi, groupId, offset);
        return wpOpt.parseAlbumPics();
    }

    private AlbumPicListOpt(CoService coService, OfflineFileMgr wpApi, int groupId, FileRef offset) {
        super(coService, wpApi, "albumPicList");
        prepareRequest();
        appendParam("grpId", ""+groupId);
        addFileRef(offset);
        // Drops the '&' that the last appendParam call leaves behind, so this must run after all
        // parameters are added; a null offset appends nothing.
        trimTrailingAmp();
    }

    /**
     * requestJson yields JSON only when the reply has code 0 and success true, so any other reply
     * ends here as null.
     */
    private List<FileTypeGroup> parseAlbumPics() {
        final JSONObject json = requestJson();
        if (json == null) {
            AppLogger.logError("netDiskInfo", "wpOpt_albumPicList, fail. no json data.");
            return null;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_albumPicList, ok. json=" + json.toString());
        return GroupItemParser.parseGroupList(json);
    }
}
