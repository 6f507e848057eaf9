/*
 * Handles IM-side file downloads in two modes that share one constructor. executeParse sends the
 * request, saves the response body to a temporary file and parses that file into FileEntry items.
 * The parser is chosen by a version number in the file header. Any failure on that path, including
 * a parser that reports false, yields null.
 */
package com.selnotec.main.offlinefile.netdisk;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.WpUrlEncryptor;
import com.selnotec.main.offlinefile.parser.binary.DownloadOptParser;
import com.selnotec.main.offlinefile.parser.binary.FileEntry;
import com.selnotec.main.offlinefile.parser.binary.FolderContentParser;
import com.selnotec.main.misc.AppLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

//从IM下载文件
public class ImDownLoadFileOpt extends BaseOpt
{
    /**
     * Only returns the prepared url, or null when isLoggedIn() is false. Use executeParse to
     * send the request and parse the reply.
     */
    public static String execute(CoService co, OfflineFileMgr mgr, int nsFileId, int hDirId, String sendId, int dwIndex, FileInfo fileInfo)
    {
        return new ImDownLoadFileOpt(co, mgr, nsFileId, hDirId, sendId, dwIndex, fileInfo).getDownloadPath();
    }

    public static LinkedList<FileEntry> executeParse(CoService co, OfflineFileMgr mgr, int nsFileId, int hDirId, String sendId, int dwIndex, FileInfo fileInfo)
    {
        return new ImDownLoadFileOpt(co, mgr, nsFileId, hDirId, sendId, dwIndex, fileInfo).parseDownloadFile();
    }

    private ImDownLoadFileOpt(CoService co, OfflineFileMgr mgr, int nsFileId, int hDirId, String sendId, int dwIndex, FileInfo fileInfo)
    {
        super(co, mgr, "ImDownLoadFile");

        // The op id is set from dwIndex before prepareRequest, the order every op here uses when
        // it sets one.
        setOpId(dwIndex);
        prepareRequest();
        appendParam("hDirId", "" + hDirId);
        appendParam("sendId", sendId);
        // A zero nsFileId is left out of the plain query, but it still goes into encodeArgs below
        // as "0".
        if (nsFileId != 0) appendParam("nsFileId", String.valueOf(nsFileId));
        // encodeArgs takes sendId, the file's createTime and nsFileId in that order, so it repeats
        // values that are also sent, or could be sent, in plain form.
        appendParam("encodeArgs", WpUrlEncryptor.encryptUrlParams(sendId, String.valueOf(fileInfo.createTime), String.valueOf(nsFileId)));
        addFileInfo(fileInfo);
        trimTrailingAmp();
    }

    private String getDownloadPath()
    {
        if (!isLoggedIn()) return null;
        return url;
    }

    private LinkedList<FileEntry> parseDownloadFile()
    {
        // send performs the request, and saveResponseToFile writes its body out. The returned path
        // must be non-empty and exist on disk before parsing starts.
        if (!send()) return null;
        String tmpFile = saveResponseToFile();
        if (TextUtils.isEmpty(tmpFile)) return null;

        File file = new File(tmpFile);
        if (!file.exists()) return null;

        // Null here means the header could not be read, an exception occurred, or the chosen
        // parser returned false.
        LinkedList<FileEntry> fileList = parseTmpFile(tmpFile);
        if (fileList == null)
        {
            AppLogger.logInfo("netDiskInfo", "WPOPT_ImDownLoadFile, response3, fail. Parse tmp file return null data.");
        }
        else AppLogger.logInfo("netDiskInfo", "WPOPT_ImDownLoadFile, response3, OK. FileListSize=" + fileList.size());

        return fileList;
    }

    /**
     * Reads only the first 8 bytes to pick a parser, then lets that parser open the file again by
     * path. The stream opened here is never handed to the parser and is closed in finally.
     */
    private LinkedList<FileEntry> parseTmpFile(String tmpFilePath)
    {
        if ((tmpFilePath == null) || (tmpFilePath.length() == 0)) return null;
        File file = new File(tmpFilePath);
        if (!file.exists()) return null;
        BufferedInputStream bis = null;

        try
        {
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] verBytes = new byte[8];
            // A file shorter than 8 bytes, or a short read, skips parsing and falls through to
            // return null.
            if (bis.read(verBytes, 0, 8) == 8)
            {
                // 文件头第4~7字节为小端序的版本号
                int verCode = (verBytes[4] & 0xff) + ((verBytes[5] & 0xff) << 8) + ((verBytes[6] & 0xff) << 16) + ((verBytes[7] & 0xff) << 24);

                boolean result;
                LinkedList<FileEntry> fileList;
                // Example: header bytes 4..7 of 02 00 00 00 give 2, so FolderContentParser is
                // used, while 01 00 00 00 gives 1 and selects DownloadOptParser. A top byte of
                // 0x80 or more makes the value negative, which also takes the DownloadOptParser
                // branch.
                if (verCode <= 1)
                {
                    DownloadOptParser parser = new DownloadOptParser();
                    result = parser.parseFile(tmpFilePath);
                    fileList = parser.getItems();
                }
                else
                {
                    FolderContentParser parser = new FolderContentParser();
                    result = parser.parseFile(tmpFilePath);
                    fileList = parser.getItems();
                }

                AppLogger.logInfo("netDiskInfo", "WPOPT_ImDownLoadFile, parseTmpFile, version=" + verCode + ", result=" + result + ", fileListSize=" + (fileList != null? fileList.size() : 0));
                // When the parser reports failure its items are dropped, so callers never receive
                // a partial list.
                if (!result) fileList = null;
                return fileList;
            }
        }
        catch (Exception e)
        {
            // The exception is printed and logged, the stream is closed in finally, and the method
            // returns null.
            e.printStackTrace();
            AppLogger.logInfo("netDiskInfo", "WPOPT_ImDownLoadFile, parseTmpFile, fail. Exception_" + e.getMessage());
        }
        finally
        {
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
