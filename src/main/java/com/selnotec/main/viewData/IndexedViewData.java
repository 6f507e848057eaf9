/*
 * BaseViewData with one extra int, selectedIndex, which is -1 until setSelectedIndex is called;
 * both constructors only forward to BaseViewData.
 */
package com.selnotec.main.viewData;

public class IndexedViewData extends BaseViewData {
    private int selectedIndex = -1;

    public IndexedViewData(int type, int index) {
        super(type, index);
    }

    public IndexedViewData(String key) {
        super(key);
    }

    /**
     * set selected index
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * get selected index
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
