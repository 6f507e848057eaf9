/*
 * Exposes the ItemRow entries held by IndexedViewData2 as a tree parent. Child lookup and count
 * delegate to getItemAt and size, and hasChildren always reports true.
 */
package com.selnotec.main.viewData;

import com.selnotec.main.adapter.tree.TreeParent;

public class FileItemList extends IndexedViewData2<ItemRow> implements TreeParent {


    @Override
    public Object getChild(int index) {
        return getRow(index) ;
    }

    public FileItemList(int index) {
        super(105 , index) ;
    }

    @Override
    public int getChildCount() { return size() ; }

    public ItemRow getRow(int pos) {
        return getItemAt(pos) ;
    }

    public int countOf(int index) {
        return items.indexOfKey( Integer.valueOf( index ) ) ;
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

} // FileItemList
