/*
 * Sends one chunk of a file attachment upload and writes the server's JSON reply back into the
 * same DownloadTask. uploadAffix builds the query from the WebDataHolder and from task fields,
 * then posts it through sendUpload with a 10000 timeout. parseUploadResult reads the reply of that
 * send through readJson. On success, the reply's three-part message moves the task's range forward
 * and the remote-name and remote-dir slots are reset to "0". A non-zero affixId goes into the
 * start-time slot, and the first row item becomes the task's FileItem.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.offlinefile.download.DownloadTask;
import com.selnotec.main.offlinefile.download.FileItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class AffixUploadOpt extends WebDataCmd
{
    public AffixUploadOpt(CoService co)
    {
        super(co, co.getOfflineFileManager());
    }

    public boolean uploadAffix(String website, WebDataHolder webDataHolder, DownloadTask task)
    {
        // setWebDataParams runs first, so the params below are appended after the base query.
        // trimTrailingAmp then drops the separator left by the last appendParam.
        setWebDataParams(website, webDataHolder);
        appendParam("hDirId", String.valueOf(webDataHolder.m_hDirID));
        // Parameter names do not follow the getter names. Each value is read from the task getter
        // on its own line, so changing what a task slot holds changes what this request sends.
        appendParam("fileName", task.getUrl());
        appendParam("fileSize", String.valueOf(task.getTotalSize()));
        appendParam("md5", task.getFileSuffix());
        appendParam("sha1", task.getMimeType());
        appendParam("bufLen", "" + task.getProgress());
        appendParam("llStartPos", "" + task.getRangeStart());
        appendParam("createTime", "" + task.getRangeEnd());
        appendParam("compress", task.getRemoteName());
        appendParam("flag", task.getRemoteDir());
        appendParam("affixId", String.valueOf(task.getStartTime()));
        trimTrailingAmp();

        return sendUpload(10000, task);
    }

    public int parseUploadResult(DownloadTask task)
    {
        // Integer.MIN_VALUE is returned when there is no JSON, no "code", or a message that does
        // not split into three parts.
        int respCode = Integer.MIN_VALUE;

        JSONObject jsonObj = readJson();
        if (jsonObj == null) return respCode;

        jsonObj.optString("success");
        respCode = jsonObj.optInt("code", Integer.MIN_VALUE);
        String message = jsonObj.optString("message");
        long affixId = jsonObj.optLong("affixId", 0);

        // Code 99001 returns 0, the same as success, but only sets the remote-dir slot to "1". The
        // range, name slot and file item are left unchanged.
        if(respCode == 99001) {
            task.setRemoteDir("1");
            return 0;
        }

        if(respCode != 0){
            return respCode;
        }

        // message格式: "x,下次起始位置,结束位置"
        String[] splits = message.split(",");
        // Example: message "0,4096,8192" gives range start 4096 and range end 8192. Any other part
        // count returns MIN_VALUE with the task untouched. A non-numeric part makes Long.valueOf
        // throw NumberFormatException out of this method.
        if (splits.length != 3) {
            return Integer.MIN_VALUE;
        }
        AppLogger.logTrace("测试", "WPEAffixUploadOpt, response, nextPos=" + Long.valueOf(splits[1]));
        task.setRangeStart(Long.valueOf(splits[1]));
        task.setRangeEnd(Long.valueOf(splits[2]));

        task.setRemoteName("0");
        task.setRemoteDir("0");

        // affixId defaults to 0 when absent, so a reply without it keeps the id already in the
        // start-time slot.
        if (affixId != 0) {
            task.setStartTime(affixId);
        }

        applyFirstRow(jsonObj, task);

        return 0;
    }

    /**
     * Builds a FileItem from the first entry of "RowItemMobileData", taking the folder flag from
     * the "createTime" key. A missing key or wrong type throws inside the try and is swallowed, so
     * the task keeps its previous file item.
     */
    private void applyFirstRow(JSONObject jsonObj, DownloadTask task)
    {
        if (jsonObj == null) return;

        try
        {
            JSONArray jArray = jsonObj.optJSONArray("RowItemMobileData");
            if ((jArray == null) || (jArray.length() == 0)) return;

            JSONObject jObj = jArray.getJSONObject(0);
            if (jObj == null) return;

            FileItem fileItem = new FileItem();
            fileItem.setName(jObj.getString("fileName"));
            fileItem.setPath(jObj.getString("fileId"));
            fileItem.setFileSize(jObj.getLong("fileSize"));
            fileItem.setFolderFlag(jObj.getInt("createTime"));
            task.setFileItem(fileItem);
        }
        catch(Exception ignored)
        {
        }
    }
}
