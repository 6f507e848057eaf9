/*
 * Sends files, given by their fids, to a chat recipient. The constructor turns the fid array into
 * a comma-separated "ids" value and the recipient hash key into an "id%type" string.
 * handleResponse then sends the "ImUploadFileToUser" request. The reply's file list and the
 * "|"-separated receiver ids in its message are kept for the getters, which return null until
 * handleResponse has succeeded.
 */
package com.selnotec.main.offlinefile.netdisk;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.parser.FileListParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ImUploadFileToUserOpt extends BaseOpt
{
    private List<FileItem> uploadedFiles = null;
    private List<Integer> recvIds = null;

    public ImUploadFileToUserOpt(CoService co, OfflineFileMgr mgr, long[] fids, String recvInfo)
    {
        super(co, mgr, "ImUploadFileToUser");

        setOpId(1);
        prepareRequest();
        appendParam("ids", joinIds(fids));
        appendParam("recvInfo", buildRecvInfo(recvInfo));
        trimTrailingAmp();
    }

    private String joinIds(long[] fids)
    {
        if ((fids == null) || (fids.length == 0)) return "";

        List<Long> longList = new LinkedList<>();
        for (long fid : fids) longList.add(Long.valueOf(fid));
        // Example: {5, 7} becomes "5,7". A null or empty array gives an empty ids value.
        return TextUtils.join(",", longList);
    }

    // 接收方格式: id%类型
    private String buildRecvInfo(String recvInfo)
    {
        // Only the first two values from parseHashKey are used: ids[0] selects the format and
        // ids[1] is the id.
        int[] ids = ChatTarget.parseHashKey(recvInfo);

        switch(ids[0])
        {
            // Type 0 is looked up through the object manager and sent as the account's digit id.
            // The other types send the raw id with a suffix: 1 becomes %2, 2 becomes %1 and 3
            // stays %3. Example: type 1 with id 42 gives "42%2". Any other type yields "".
            case 0:
                return service.getObjectManager().getAccount(ids[1]).getDigitId() + "%0";
            case 1:
                return ids[1] + "%2";
            case 2:
                return ids[1] + "%1";
            case 3:
                return ids[1] + "%3";
        }

        return "";
    }

    /**
     * Example: "101|102" gives [101, 102]. A single non-numeric part discards the whole list and
     * returns null. The recvIds field is assigned as well as returned.
     */
    private List<Integer> parseRecvIds(String recvStrs)
    {
        if (TextUtils.isEmpty(recvStrs)) return null;

        String[] recvArr = recvStrs.split("\\|");
        recvIds = new LinkedList<>();

        try
        {
            for (String s : recvArr)
                recvIds.add(Integer.valueOf(s));
        }
        catch (Exception e)
        {
            recvIds = null;
        }
        return recvIds;
    }

    public boolean handleResponse()
    {
        JSONObject json = requestJson();
        if (json == null)
        {
            AppLogger.logError("netDiskInfo", "wpOpt_imSelectDirAll, fail. no json data.");
            return false;
        }

        uploadedFiles = FileListParser.parseFileList(json);
        // optString returns "" for an absent message, so recvIds then becomes null.
        recvIds = parseRecvIds(json.optString("message"));
        return true;
    }

    public List<FileItem> getUploadedFiles()
    {
        return uploadedFiles;
    }

    public List<Integer> getRecvIds()
    {
        return recvIds;
    }
}
