/*
 * Holds a selectable member and builds its JSON object from several sources: per-user-id names
 * with the label as fallback, a Base64-encoded name, an avatar id parsed from the subtitle and an
 * avatar URL taken from the memo. Parsing problems are logged rather than thrown, so the object is
 * still built, with a 0 avatar id.
 */
package com.selnotec.main.viewData;

import Decoder.BASE64Encoder;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员选择数据，可转换为Json
 * */
public class MemberJsonViewData extends HeadViewData {
    private SparseArray<String> namesById = new SparseArray<String>();
    private String digitId = "";
    public MemberJsonViewData(@Nullable String keyValue) {
        super(keyValue);
    }

    public void setDigitId(String digitId) {
        this.digitId = digitId;
    }

    public String getDigitId() {
        return digitId;
    }

    /**
     * 获取名字
     * */
    public String getNameOrDefault(int uid) {
        String name = namesById.get(uid);
        // A missing or empty entry for uid falls back to the label from the parent class.
        return TextUtils.isEmpty(name) ? super.getLabel() : name;
    }

    /**
     * 获取编码后的名字
     * */
    public String getEncodedName(int uid) {
        String name = getNameOrDefault(uid);
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // getBytes uses the platform default charset; newlines are removed so the encoded name
        // stays on one line in the JSON.
        return new BASE64Encoder().encode(name.getBytes()).replaceAll("\n", ""); // 去掉换行符
    }

    /**
     * 清空名字组
     * */
    public void clearNames() {
        namesById.clear();
    }

    /**
     * 放入名字和id
     * */
    public void putName(int uid, String name) {
        namesById.put(uid, name);
    }

    /**
     * 成员到Json格式转换
     * */
    public JSONObject toMemberJson(int uid) {
        final String TAG = "debugTest";
        final String METHOD_NAME = "(getMemberJsonObjForWebSelect):";

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // The uid field comes from getIndex(), not from the argument, which only picks the
            // name.
            jsonObject.put("uid", getIndex());
            jsonObject.put("name", getEncodedName(uid));
            jsonObject.put("version", 1);
            jsonObject.put("digitId", getDigitId());
            int id = parseAvatarId(getSubtitle());
            if (0 == id) {
                AppLogger.logError(TAG, "SelectMemberViewData" + METHOD_NAME + this.key + " , " + isSelected());
            }
            jsonObject.put("avatarId", id);
            String url = getMemo();
            // A null memo becomes an empty string, an empty one is kept, and any other goes
            // through UrlUtils.normalizeUrl.
            if (null == url)
                url = "";
            else if (!TextUtils.isEmpty(url))
                url = UrlUtils.normalizeUrl(url);
            jsonObject.put("avatarUrl", url);
            return jsonObject;
        } catch (JSONException e) {
            AppLogger.logError(TAG, "SelectMemberWithoutGroupFG" + METHOD_NAME + "new JSONObj error");
        }
        // Reached only after a JSONException, so callers get null instead of a partly built
        // object.
        return null;
    }

    /**
     * 分析头像id
     * */
    private static int parseAvatarId(String uf) {
        final String TAG = "debugTest";
       final String METHOD_NAME = "(getIntId)";
        int r = 0; // 默认头像
        if (TextUtils.isEmpty(uf)) {
           AppLogger.logError(TAG, "SelectMemberViewData" + METHOD_NAME + ":user no default head id: " + uf);
           return 0;
        }
        // The subtitle is split at its first slash and first dot, e.g. "2/15.png" gives k = 2 and
        // r = 15, so the id is (2 + 1) * 256 + 15 = 783.
        final int sp = uf.indexOf("/");
        final int ep = uf.indexOf(".");
        // Without a slash before a dot and at least one character between them, r stays 0; a
        // non-numeric part also leaves r at 0 once the exception is caught.
        if (sp != -1 && ep != -1 && sp + 1 < ep) {
            try {
                final int k = Integer.parseInt(uf.substring(0, sp));
               r = Integer.parseInt(uf.substring(sp + 1, ep));
              r = (k + 1) * 256 + r;
           } catch (NumberFormatException e) {
               AppLogger.logFatal(TAG, "SelectMemberViewData" + METHOD_NAME + " :defaultHead error " + uf);
           }
        }
       if (0 == r) {
           AppLogger.logError(TAG, "SelectMemberViewData" + METHOD_NAME + " id error: " + uf);
       }

        return r;
    }
}
