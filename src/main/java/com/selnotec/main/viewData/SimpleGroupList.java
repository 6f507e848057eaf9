package com.selnotec.main.viewData;

/**
 * List of IndexedViewData rows, built by passing 104 and the given index to its superclass.
 */
public class SimpleGroupList extends IndexedViewData2<IndexedViewData> {
    public SimpleGroupList(int index) {
        super(104, index);
    }
}
