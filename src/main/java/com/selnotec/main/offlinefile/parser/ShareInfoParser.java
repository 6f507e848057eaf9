/*
 * Turns the "ReturnShareInfo" array of a JSON reply into TransferInfo objects in array order. The
 * share fields are stored through setters with unrelated names: parentId goes to setChunkIndex,
 * shortUrl to setUploadId, sharePwd to setChecksum, and downloadCount to setTimeoutSeconds.
 * Readers of TransferInfo must use this mapping. A null reply or a missing array gives null, and
 * absent keys inside an element become 0 or "".
 */
package com.selnotec.main.offlinefile.parser;

import com.selnotec.main.offlinefile.download.TransferInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareInfoParser {
    private static TransferInfo parseShareInfo(JSONObject jsonObject) {
        TransferInfo shareInfo = new TransferInfo();
        int parentId = jsonObject.optInt("parentId");
        String fileName = jsonObject.optString("fileName");
        String fileHash = jsonObject.optString("fileHash");
        // Here fileId is read as a long, while FileListParser treats its fileId as a string.
        long fileId = jsonObject.optLong("fileId");
        int shareTime = jsonObject.optInt("shareTime");
        int createTime = jsonObject.optInt("createTime");
        String shortUrl = jsonObject.optString("shortUrl");
        int isCrypt = jsonObject.optInt("isCrypt");
        String sharePwd = jsonObject.optString("sharePwd");
        int browserCount = jsonObject.optInt("browserCount");
        int saveCount = jsonObject.optInt("saveCount");
        int downloadCount = jsonObject.optInt("downloadCount");

        shareInfo.setChunkIndex(parentId);
        shareInfo.setTempName(fileName);
        shareInfo.setTempPath(fileHash);
        shareInfo.setUploadedSize(fileId);
        shareInfo.setChunkSize(shareTime);
        shareInfo.setChunkCount(createTime);
        shareInfo.setUploadId(shortUrl);
        shareInfo.setRetryCount(isCrypt);
        shareInfo.setChecksum(sharePwd);
        shareInfo.setPriority(browserCount);
        shareInfo.setMaxRetries(saveCount);
        shareInfo.setTimeoutSeconds(downloadCount);

        return shareInfo;
    }

    /**
     * An empty array yields an empty list, unlike the null returned for a missing array.
     */
    private static List<TransferInfo> parseShareInfoArray(JSONArray jsonArray) {
        if (jsonArray == null) return null;

        List<TransferInfo> shareInfos = new LinkedList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObject = jsonArray.optJSONObject(i);
            TransferInfo shareInfo = parseShareInfo(itemObject);
            shareInfos.add(shareInfo);
        }

        return shareInfos;
    }

    public static List<TransferInfo> parseShareInfoList(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        JSONArray fileArray = jsonObject.optJSONArray("ReturnShareInfo");
        return parseShareInfoArray(fileArray);
    }
}
