/*
 * Adds a customized flag and an optional custom text to BaseViewData; getLabelValue returns the
 * custom text in place of the base label value whenever the custom text is non-empty.
 */
package com.selnotec.main.viewData;

import android.text.TextUtils;

public class CustomTextViewData extends BaseViewData {
    private boolean customized = false;
    private String customText = null;

    CustomTextViewData(int type, int index) {
        super(type, index);
    }

    CustomTextViewData(String key) {
        super(key);
    }

    /**
     * update customized
     */
    public void setCustomized(boolean customized) {
        this.customized = customized;
    }

    /**
     * get customized
     */
    public boolean isCustomized() {
        return customized;
    }

    /**
     * set custom text
     */
    public void setCustomText(String customText) {
        this.customText = customText;
    }

    /**
     * get custom text
     */
    public String getCustomText() {
        return customText;
    }

    @Override
    public String getLabelValue() {
        // TextUtils.isEmpty treats null and "" alike, so setting either one falls back to the base
        // label value.
        if (TextUtils.isEmpty(customText)) {
            return super.getLabelValue();
        }
        return customText;
    }
}
