package com.selnotec.main.widget;

/**
 * Notified when one item's selection changes.
 */
public interface OnValueChangedListener {
    /**
     * 值改变时回调。
     * @param isSelect 是否选中选项。
     * @param itemType 发生改变的项。
     */
    void onValueChanged(boolean isSelect, int itemType);
}
