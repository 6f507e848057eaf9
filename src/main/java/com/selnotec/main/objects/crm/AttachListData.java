/*
 * Keeps an ordered list of attachment records together with a WangPan key, url and hosts, and
 * converts between them and text. setAttachData appends records parsed from a JSON array string,
 * getAttachStr writes them back as a JSON array, and toWebAttachStr joins each record's web form
 * with semicolons. getFileStr combines the three settings with one record's fields into a download
 * address, so the settings must be set before it is called. checkIsAbleToUpload reports whether
 * all three settings are present.
 */
package com.selnotec.main.objects.crm;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.objects.AttachData;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachListData implements Serializable {

    /**
     * Insertion order is kept, and both getAttachByPosition and the order of the serialized output
     * follow it.
     */
    private ArrayList<AttachData> mAttachList;

    private String mWangPanKey;
    private String mWangPanUrl;
    private String[] mWangPanHosts;

    public AttachListData() {

        mWangPanKey = null;
        mWangPanUrl = null;
        mWangPanHosts = null;
        mAttachList = new ArrayList<>();
    }

    public String getWangPanKey() {
        return mWangPanKey;
    }

    public void setWangPanKey(String wangPanKey) {
        mWangPanKey = wangPanKey;
    }

    public String getWangPanUrl() {
        return mWangPanUrl;
    }

    public void setWangPanUrl(String wangPanUrl) {
        mWangPanUrl = wangPanUrl;
    }

    public String[] getWangPanHosts() {
        return mWangPanHosts;
    }

    public void setWangPanHosts(String[] wangPanHosts) {
        mWangPanHosts = wangPanHosts;
    }

    /**
     * Skips a record that contains() already finds, so duplicates are judged by AttachData's
     * equals; setAttachData does not make this check.
     */
    public void addAttachListData(AttachData attachData) {

        if (!mAttachList.contains(attachData)) {
            mAttachList.add(attachData);
        }
    }

    public AttachData getAttachByPosition(int position) {
        return mAttachList.get(position);
    }

    /**
     * Removes just the first record whose id matches and stops there; an unknown id leaves the
     * list unchanged.
     */
    public void deleteAttachData(int attachId) {

        for (int i = 0; i < mAttachList.size(); i++) {
            if (mAttachList.get(i).getAttachId() == attachId) {
                mAttachList.remove(i);
                return;
            }
        }
    }

    public String getFileStr(AttachData attachData) {

        if (null == attachData)
            return "";

        StringBuilder builder = new StringBuilder();
        // For image records the first host entry goes in front of the url, e.g. host "h" and url
        // "/d" give "h/d?o=..."; other records start with the url alone.
        if (attachData.isImage()) {
            builder.append(mWangPanHosts[0]);
        }
        // The decoded file name is the one value passed through Uri.encode; the other values are
        // appended as their plain text.
        builder.append(mWangPanUrl)
                .append("?o=EaffixDownLoadFile&key=")
                .append(mWangPanKey)
                .append("&keyver=0&hDirId=")
                .append(attachData.getHDirId())
                .append("&fileId=")
                .append(attachData.getFileId())
                .append("&fileName=")
                .append(Uri.encode(attachData.getDecodeFileName()))
                .append("&createTime=")
                .append(attachData.getCreateTime())
                .append("&sendId=")
                .append(attachData.getSendDigitId())
                .append("&fileSize=")
                .append(attachData.getFileSize())
                .append("&affixId=")
                .append(attachData.getAttachId())
                .append("&appId=0&appType=26");

        return builder.toString();
    }

    public void setAttachData(String attachData) {
        // A null or empty string does nothing; otherwise the parsed records are appended to the
        // current list rather than replacing it.
        if (TextUtils.isEmpty(attachData))
            return;

        try {
            // If the text is not a JSON array, this constructor throws and nothing is added.
            JSONArray jsonArray = new JSONArray(attachData);
            JSONObject obj;
            for (int i = 0; i < jsonArray.length(); i++) {
                obj = jsonArray.optJSONObject(i);
                // A missing "affixId" gives id 0, since optInt falls back to 0.
                int attachId = obj.optInt("affixId");
                AttachData data = new AttachData(attachId);
                data.setAttachData(obj);
                mAttachList.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAttachHintStr(WeakReference<Context> context) {

        // Returns localized text, not a number: with 3 records the num_ge format string is filled
        // with 3, and with none the no_have string is returned.
        if (mAttachList.size() > 0) {
            String numStr = context.get().getResources().getString(R.string.num_ge);
            return String.format(numStr, mAttachList.size());
        } else {
            return context.get().getResources().getString(R.string.no_have);
        }
    }

    public String getAttachStr() {
        // An empty list gives "" instead of "[]".
        int size = null == mAttachList ? 0 : mAttachList.size();
        if (size == 0)
            return "";

        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < size; i++) {
                jsonArray.put(i, mAttachList.get(i).toAttachData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    public String toWebAttachStr() {
        int size = null == mAttachList ? 0 : mAttachList.size();
        if (size == 0)
            return "";

        StringBuffer buffer = new StringBuffer();
        // Separators go only between records, so three records give "a;b;c" with no trailing
        // semicolon.
        for (int i = 0; i < size; i++) {
            buffer.append(mAttachList.get(i).toWebAttachData());
            if (i < size - 1) {
                buffer.append(";");
            }
        }
        return buffer.toString();
    }

    public boolean checkIsAbleToUpload() {
        // Needs a non-empty key and url and a non-null hosts array; an empty hosts array still
        // passes.
        return !TextUtils.isEmpty(mWangPanKey) && !TextUtils.isEmpty(mWangPanUrl) && null != mWangPanHosts;
    }

    @Override
    public String toString() {
        return "AttachListData{" +
                "mAttachList=" + mAttachList.toString() +
                '}';
    }

    public int getAttachSize() {
        return mAttachList.size();
    }
}
