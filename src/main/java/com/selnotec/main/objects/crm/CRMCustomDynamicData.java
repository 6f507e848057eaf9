/*
 * Reads one CRM notice from a JSON object in the constructor and exposes its fields through
 * getters only. It also builds the display text, showing the user's name in a color in front of
 * the content.
 */
package com.selnotec.main.objects.crm;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.span.ColoredActionSpan;

import java.io.Serializable;

import org.json.JSONObject;

public class CRMCustomDynamicData implements Serializable {

    private int dynamicId;
    private int userId;
    private String userName;
    private boolean isContentWithName;
    private int dynamicType;
    private String content;
    private int updateTime;
    private String extArg;

    public CRMCustomDynamicData(JSONObject jsonObject) {

        dynamicId = jsonObject.optInt("notice_id");
        userId = jsonObject.optInt("uid");
        userName = jsonObject.optString("name");
        dynamicType = jsonObject.optInt("notice_type");
        content = jsonObject.optString("content");
        updateTime = jsonObject.optInt("update_time", 0);
        // Keeps ext_arg as text, or null when the key is absent; an object value comes back as its
        // JSON text.
        extArg = jsonObject.optString("ext_arg", null);
        JSONObject extArgObj = jsonObject.optJSONObject("ext_arg");
        // Name prefixing defaults to on, and only an ext_arg object with is_connect set to false
        // turns it off.
        isContentWithName = true;
        if (null != extArgObj) {
            isContentWithName = extArgObj.optBoolean("is_connect", true);
        }
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public String getContent() {
        return content;
    }

    public SpannableString getShowContent(Context context) {
        // With name "ab" and content "called" the result is "ab called" and the color span covers
        // characters 0 to 2. An empty name or prefixing turned off gives the content alone.
        if (isContentWithName && !TextUtils.isEmpty(userName)) {
            SpannableString spannableString = new SpannableString(userName + " " + content);
            ColoredActionSpan span = new ColoredActionSpan(
                    ContextCompat.getColor(context, R.color.crm_bar_color));
            spannableString
                    .setSpan(span, 0, userName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        }
        return new SpannableString(content);
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public String getExtArg() {
        return extArg;
    }
}
