/*
 * Bean for a person in charge: uid, digit id and name, plus two flags for whether the entry may be
 * selected and whether a selection may be cancelled. A new bean can be cancelled and cannot be
 * selected until a caller sets otherwise.
 */
package com.selnotec.main.objects.crm;

import java.io.Serializable;

/*负责人*/
public class ChargeMenBean implements Serializable {
    /**
     * String constants "type" and "manager"; nothing in this class refers to them.
     */
    public static final String TYPE = "type";
    public static final String MANAGER = "manager";

    private String mUid;
    private String mDigitId;
    private String mName;
    private boolean mCanCancel = true;
    private boolean mCanSelect;

    public boolean isCanSelect() {
        return mCanSelect;
    }

    public boolean isCanCancel() {
        return mCanCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.mCanCancel = canCancel;
    }

    public void setCanSelect(boolean select) {
        this.mCanSelect = select;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getDigitId() {
        return mDigitId;
    }

    public void setDigitId(String digitId) {
        this.mDigitId = digitId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
