/*
 * Loads share records as TransferInfo objects. The "getShareInfo" request optionally carries a
 * search key, and the JSON reply is handed to ShareInfoParser. Nothing is logged, and a missing
 * reply yields null.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.TransferInfo;
import com.selnotec.main.offlinefile.parser.ShareInfoParser;

import java.util.List;

import org.json.JSONObject;

//共享记录
public class GetShareInfoOpt extends BaseOpt
{
    public static List<TransferInfo> execute(CoService co, OfflineFileMgr mgr, String searchKey)
    {
        return new GetShareInfoOpt(co, mgr, searchKey).handleResponse();
    }

    private GetShareInfoOpt(CoService co, OfflineFileMgr mgr, String searchKey)
    {
        super(co, mgr, "getShareInfo");

        prepareRequest();
        // A null key leaves the parameter out entirely, while an empty string is still passed to
        // appendParam as searchKey.
        if (searchKey != null) appendParam("searchKey", "" + searchKey);
        trimTrailingAmp();
    }

    private List<TransferInfo> handleResponse()
    {
        JSONObject json = requestJson();
        if (json == null) return null;
        return ShareInfoParser.parseShareInfoList(json);
    }
}
