/*
 * Reads a version-2 folder listing file into FileEntry items. The file opens with three
 * little-endian ints: a value that is only logged, a version and a record count. It then holds
 * count records, each a length-prefixed UTF-8 JSON string. Each record becomes one FileEntry
 * appended to the inherited items list. Any read or JSON error sets items to null and returns
 * false.
 */
package com.selnotec.main.offlinefile.parser.binary;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONObject;

public class FolderContentParser extends BinaryParser {
    private int version = 2;

    public FolderContentParser() {
        super(2);
    }

    public boolean parseFile(String filePath) {
        boolean ret = false;

        // The do/while(false) lets each check break to the single return, so a null, empty or
        // nonexistent path returns false without touching items.
        do {
            if (filePath == null) break;
            if (filePath.length() == 0) break;

            File file = new File(filePath);
            if (!file.exists()) break;

            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                // The first int is read only to be logged, but reading it keeps the stream aligned
                // for the version and the count.
                AppLogger.logError("FolderContentParserVer2, 无效值=" + readInt(bis));
                version = readInt(bis);
                AppLogger.logError("FolderContentParserVer2, 版本号=" + version);
                int count = readInt(bis);
                AppLogger.logError("FolderContentParserVer2, 记录条数=" + count);
                // A count of 0 returns true and leaves items as they were, which is null on a
                // fresh parser.
                for (int i = 0; i < count; i++) {
                    String result = readUtf8String(bis);   //格式：json
                    AppLogger.logError("FolderContentParserVer2, json=" + result);
                    // getString, getLong and getInt throw when a key is missing or has the wrong
                    // type, so one bad record fails the whole file.
                    JSONObject jsonObject = new JSONObject(result);
                    String fileName = jsonObject.getString("file_name");
                    AppLogger.logError("FolderContentParserVer2, 文件名=" + fileName);
                    long fileSize = jsonObject.getLong("file_size");
                    AppLogger.logError("FolderContentParserVer2, 大小=" + fileSize);
                    String fileId = jsonObject.getString("file_id");
                    AppLogger.logError("FolderContentParserVer2, fileID=" + fileId);
                    int createTime = jsonObject.getInt("create_time");
                    AppLogger.logError("FolderContentParserVer2, 创建时间=" + createTime + ", time=" + TimeUtil.formatSeconds(createTime, "yyyy-MM-dd HH:mm:ss"));
                    int dirId = jsonObject.getInt("dir_id");
                    AppLogger.logError("FolderContentParserVer2, DIRID=" + dirId);
                    String relativePath = jsonObject.getString("relative_path");
                    AppLogger.logError("FolderContentParserVer2, 相对路径=" + relativePath);

                    FileEntry fileEntry = new FileEntry(relativePath, null, fileId, fileSize, createTime);
                    fileEntry.fileName = fileName;
                    fileEntry.dirId = dirId;

                    // Entries are appended, so a second successful call on the same parser adds to
                    // the earlier items.
                    if (items == null) items = new LinkedList<>();
                    items.add(fileEntry);
                }
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                items = null;
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } while (false);

        return ret;
    }
}
