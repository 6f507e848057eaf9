/*
 * Maps the "RowGrpItemData" array of a JSON reply to FileTypeGroup objects, one per element, in
 * array order. JSON names do not match the setters: pDirId feeds setTypeId, dirId feeds
 * setFileCount, downUrl feeds setTitle, and so on. The pairing below is the contract between the
 * reply and FileTypeGroup. Unlike FileListParser, a null object or a missing array yields null
 * rather than an empty list.
 */
package com.selnotec.main.offlinefile.parser;

import com.selnotec.main.offlinefile.download.FileTypeGroup;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupItemParser {
    private static FileTypeGroup parseGroupItem(JSONObject jsonObject) {
        FileTypeGroup group = new FileTypeGroup();
        // Absent keys become 0 or "" through optInt, optLong and optString.
        int pDirId = jsonObject.optInt("pDirId");
        int dirId = jsonObject.optInt("dirId");
        int type = jsonObject.optInt("type");
        String fileName = jsonObject.optString("fileName");
        String fileId = jsonObject.optString("fileId");
        // Only id defaults to -1 when absent, so a missing value can be told from a real 0. Here
        // fileSize is read as a number, not as a string.
        long id = jsonObject.optLong("id", -1);
        long fileSize = jsonObject.optLong("fileSize");
        int upFinished = jsonObject.optInt("upFinished");
        int shareFile = jsonObject.optInt("shareFile");
        String sharePwd = jsonObject.optString("sharePwd");
        int createTime = jsonObject.optInt("createTime");
        int ver = jsonObject.optInt("ver");
        int oldVer = jsonObject.optInt("oldVer");
        int compress = jsonObject.optInt("compress");
        String pDirName = jsonObject.optString("pDirName");
        int bTrashFlag = jsonObject.optInt("bTrashFlag");
        int trashTime = jsonObject.optInt("trashTime");
        String downUrl = jsonObject.optString("downUrl");
        int grpid = jsonObject.optInt("grpid");
        String address = jsonObject.optString("address");
        String remark = jsonObject.optString("remark");

        group.setTypeId(pDirId);
        group.setFileCount(dirId);
        group.setDirCount(type);
        group.setName(fileName);
        group.setIconUrl(fileId);
        group.setTotalBytes(id);
        group.setUsedBytes(fileSize);
        group.setSortOrder(upFinished);
        group.setFlag(shareFile);
        group.setDescription(sharePwd);
        group.setCheckedCount(createTime);
        group.setSelectedCount(ver);
        group.setPageIndex(oldVer);
        group.setPageSize(compress);
        group.setSourceUrl(pDirName);
        group.setGroupId(bTrashFlag);
        group.setItemCount(trashTime);
        group.setTitle(downUrl);
        group.setLevel(grpid);
        group.setColorHex(address);
        group.setSubtitle(remark);

        return group;
    }

    private static List<FileTypeGroup> parseGroupItemArray(JSONArray jsonArray) {
        if (jsonArray == null) return null;

        // A LinkedList is returned, so access by position costs linear time.
        List<FileTypeGroup> groups = new LinkedList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObject = jsonArray.optJSONObject(i);
            FileTypeGroup group = parseGroupItem(itemObject);
            groups.add(group);
        }

        return groups;
    }

    /**
     * Returns null both for a null reply and for a reply without the key, so callers must check
     * for null before iterating.
     */
    public static List<FileTypeGroup> parseGroupList(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        JSONArray fileArray = jsonObject.optJSONArray("RowGrpItemData");
        return parseGroupItemArray(fileArray);
    }
}
