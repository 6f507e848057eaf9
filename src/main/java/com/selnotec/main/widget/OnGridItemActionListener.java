package com.selnotec.main.widget;

/**
 * GridView的item被拖动响应的接口.
 */
interface OnGridItemActionListener {
    // isDeltaYMove：是否是竖直拖动
    void onItemAction(GridItem item, int actionId, int deltaValue, boolean isDeltaYMove);
}
