/*
 * Turns the "RowItemMobileData" array of a JSON reply into FileItem objects, one per element, in
 * array order. The JSON keys are passed to FileItem setters whose names do not match them: pDirId
 * goes to setItemId, fileId to setPath, id to setCreateTime, and so on. Any change on either side
 * must keep this pairing. A null or missing array gives an empty list, never null.
 */
package com.selnotec.main.offlinefile.parser;

import com.selnotec.main.offlinefile.download.FileItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileListParser {
    private static List<FileItem> parseFileArray(JSONArray jsonArray) {
        List<FileItem> files = new ArrayList<>();
        if (jsonArray == null) return files;

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObject = jsonArray.optJSONObject(i);
            FileItem item = new FileItem();

            // Absent keys take org.json's defaults: 0 for optInt and optLong, and "" for
            // optString.
            int pDirId = itemObject.optInt("pDirId");
            int dirId = itemObject.optInt("dirId");
            int type = itemObject.optInt("type");
            String fileName = itemObject.optString("fileName");
            String fileId = itemObject.optString("fileId");
            long id = itemObject.optLong("id");
            // fileSize arrives as a string, unlike the other numeric fields, and is parsed below.
            // For example, "2048" gives 2048, while "" or "12KB" fall back to 0.
            String fileSizeStr = itemObject.optString("fileSize");
            int upFinished = itemObject.optInt("upFinished");
            int shareFile = itemObject.optInt("shareFile");
            String sharePwd = itemObject.optString("sharePwd");
            int createTime = itemObject.optInt("createTime");
            int ver = itemObject.optInt("ver");
            int oldVer = itemObject.optInt("oldVer");
            int compress = itemObject.optInt("compress");
            String pDirName = itemObject.optString("pDirName");
            int bTrashFlag = itemObject.optInt("bTrashFlag");
            int trashTime = itemObject.optInt("trashTime");
            String downUrl = itemObject.optString("downUrl");
            int uid = itemObject.optInt("uid");

            item.setItemId(pDirId);
            item.setOwnerId(dirId);
            item.setFileType(type);
            item.setName(fileName);
            item.setPath(fileId);
            item.setCreateTime(id);
            long fileSize = 0;
            try {
                fileSize = Long.parseLong(fileSizeStr);
            } catch (NumberFormatException e) {
                // Missing or non-numeric size: keep the default of 0
            }
            item.setFileSize(fileSize);
            item.setPermissions(upFinished);
            item.setSessionId(shareFile);
            item.setMd5(sharePwd);
            item.setFolderFlag(createTime);
            item.setShareFlag(ver);
            item.setFavoriteFlag(oldVer);
            item.setRecycleFlag(compress);
            item.setThumbnailUrl(pDirName);
            item.setHiddenFlag(bTrashFlag);
            item.setVersion(trashTime);
            item.setRemark(downUrl);
            item.setStatus(uid);

            files.add(item);
        }

        return files;
    }

    /**
     * Uses the fixed key "RowItemMobileData". The object must be non-null, because the private
     * overload calls optJSONArray on it directly.
     */
    public static List<FileItem> parseFileList(JSONObject jsonObject) {
        return parseFileList(jsonObject, "RowItemMobileData");
    }

    private static List<FileItem> parseFileList(JSONObject jsonObject, String key) {
        return parseFileArray(jsonObject.optJSONArray(key));
    }
}
