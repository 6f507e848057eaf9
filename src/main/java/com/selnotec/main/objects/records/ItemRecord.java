/*
 * A plain holder for one item: a text, a label, a HeadViewData reference, and integer type, count,
 * index and flag values. Each is set and read through its own getter and setter, with no checks or
 * derived values, and each stays 0 or null until set.
 */
package com.selnotec.main.objects.records;

import com.selnotec.main.viewData.HeadViewData;

public class ItemRecord {

    private String itemText;
    /**
     * The setter stores the caller's HeadViewData object itself, so changes made through that
     * object are seen here.
     */
    private HeadViewData itemView;
    private int itemType;
    private int itemCount;
    private int itemIndex;
    private int itemFlag;
    private String itemLabel;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setItemView(HeadViewData itemView) {
        this.itemView = itemView;
    }

    public HeadViewData getItemView() {
        return itemView;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public int getItemFlag() {
        return itemFlag;
    }

    public void setItemFlag(int itemFlag) {
        this.itemFlag = itemFlag;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }
}
