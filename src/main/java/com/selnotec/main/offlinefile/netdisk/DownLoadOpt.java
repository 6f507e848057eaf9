/*
 * Builds the "DownLoad" request URL for a file so the caller can fetch it. The URL is assembled in
 * the constructor and handed back only while logged in.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.offlinefile.OfflineFileMgr;

//下载文件
public class DownLoadOpt extends BaseOpt
{
    /**
     * Returns the prepared url for the file, or null when isLoggedIn() is false.
     */
    public static String execute(CoService co, OfflineFileMgr mgr, FileInfo fileInfo)
    {
        return new DownLoadOpt(co, mgr, fileInfo).getDownloadPath();
    }

    private DownLoadOpt(CoService co, OfflineFileMgr mgr, FileInfo fileInfo)
    {
        super(co, mgr, "DownLoad");

        // This uses the same build steps as the other ops, but nothing in this class sends the
        // request. Only the resulting url field is read.
        prepareRequest();
        addFileInfo(fileInfo);
        trimTrailingAmp();
    }

    private String getDownloadPath()
    {
        if (!isLoggedIn()) return null;
        return url;
    }
}
