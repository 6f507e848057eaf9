/*
 * Placeholder view data whose title, subtitle and label are always empty and which always reports
 * itself as selected and dirty; its index, type and key come unchanged from BaseViewData.
 */
package com.selnotec.main.viewData;

public class EmptyViewData extends BaseViewData {
    private static final String TAG = "o";

    public EmptyViewData(String key) {
        super(key);
    }

    @Override
    public int getIndex() {
        return super.getIndex();
    }

    @Override
    public int getType() {
        return super.getType();
    }

    @Override
    public String getKey() {
        return super.getKey();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    @Override
    public boolean isDirty() {
        return true;
    }

}
