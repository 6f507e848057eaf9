/*
 * An approval cell whose toKey joins this class's own row and column, set through setRow and
 * setColumn and starting at -1 and 0, as "row-column" (row 2, column 5 gives "2-5").
 */
package com.selnotec.main.objects.crm;

import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.HeadViewData;

public class ApprovalItem extends HeadViewData {
    private int row = -1;
    private int column = 0;
    private boolean enabled = true;
    public ApprovalItem(int row, int column){
        super(row, column);
    }

    public void setRow(int row){
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public String toKey(){
        return row + "-" + column;
    }

    public int getRow() {
        return row;
    }

    /**
     * Copies label, subtitle, title, memo, timestamp, state, selected and pinned flags; row,
     * column and enabled keep their current values.
     */
    public void copyFrom(BaseViewData src) {
        setLabel(src.getLabel());
        setSubtitle(src.getSubtitle());
        setTitle(src.getTitle());
        setMemo(src.getMemo());
        setTimestamp(src.getTimestamp());
        setState(src.getState());
        setSelected(src.isSelected());
        setPinned(src.isPinned());
    }

}
