/*
 * Deletes an album by group id. execute builds the "deleteAlbum" request in the constructor and
 * sends it at once through handleResponse. Success means only that some JSON object came back; its
 * contents are logged, not inspected.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

//删除相册
public class DeleteAlbumOpt extends BaseOpt
{
    public static boolean execute(CoService co, OfflineFileMgr mgr, int grpId)
    {
        return new DeleteAlbumOpt(co, mgr, grpId).handleResponse();
    }

    private DeleteAlbumOpt(CoService co, OfflineFileMgr mgr, int grpId)
    {
        super(co, mgr, "deleteAlbum");

        // The request is built in a fixed order: base request, then params, then removal of the
        // trailing separator.
        prepareRequest();
        appendParam("grpId", "" + grpId);
        trimTrailingAmp();
    }

    private boolean handleResponse()
    {
        JSONObject json = requestJson();
        if (json == null)
        {
            AppLogger.logError("netDiskInfo", "wpOpt_delAlbum, fail. no json data.");
            return false;
        }

        AppLogger.logInfo("netDiskInfo", "wpOpt_delAlbum, ok. json=" + json.toString());
        return true;
    }
}
