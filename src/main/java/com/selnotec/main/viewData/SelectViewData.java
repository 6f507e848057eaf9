/*
 * Extends BaseViewData with a list index that starts at -1, checked and hidden flags that start
 * false, and a sort value that starts at 1; every setter stores its value without checks.
 */
package com.selnotec.main.viewData;

import android.support.annotation.Nullable;

public class SelectViewData extends BaseViewData {
    private int index4 = -1;
    private boolean checked = false;
    private boolean hidden = false;
    private int sortOrder = 1;    // 排序使用的赋值

    public SelectViewData(@Nullable String label2) {
        super(label2);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIndex(int index4) {
        this.index4 = index4;
    }


    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }


    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
