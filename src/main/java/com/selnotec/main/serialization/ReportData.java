/*
 * Describes a report target by type and id, with a display name and an optional digit id. The hash
 * key is derived once from type and id. getShowName shortens the name with ellipsize(name, 20) and
 * adds an id suffix by type. getReportTitle picks a string resource by type.
 */
package com.selnotec.main.serialization;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.ChatTarget;

import java.io.Serializable;

public class ReportData implements Serializable {

    private int id;
    private int type;
    private String name;
    private String digitId;
    private String hashKey;

    public ReportData(int type, int id) {
        this.type = type;
        this.id = id;
        // Computed once here; type and id have no setters, so the key stays valid.
        this.hashKey = ChatTarget.makeHashKey(type, id);
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getDigitId() {
        return digitId;
    }

    public void setDigitId(String digitId) {
        this.digitId = digitId;
    }

    /**
     * Type 0 adds the digit id only when it is non-empty, type 1 always adds the numeric id, and
     * other types show the name alone. A type 1 target with id 42 named "Team" shows "Team(42)".
     */
    public String getShowName() {
        String name4Show = StringUtils.ellipsize(name, 20);
        switch (type) {
            case 0:
                if (!TextUtils.isEmpty(digitId)) {
                    return name4Show + "(" + digitId + ")";
                } else {
                    return name4Show;
                }
            case 1:
                return name4Show + "(" + id + ")";
            default:
                return name4Show;
        }
    }

    /**
     * Only type 1 uses the group title; every other type, including 0, uses the account title.
     */
    public int getReportTitle() {
        switch (type) {
            case 1:
                return R.string.nor_group_for_report;
            default:
                return R.string.account_for_report;
        }
    }

    public void setName(String name) {
        this.name = name;
    }
}
