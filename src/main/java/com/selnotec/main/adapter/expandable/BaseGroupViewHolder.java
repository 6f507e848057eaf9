package com.selnotec.main.adapter.expandable;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of a group header in a BaseExpandableAdapter. A tap on an expandable header folds or
 * unfolds its children.
 */
public class BaseGroupViewHolder extends RecyclerView.ViewHolder {

    private boolean expanded = true;

    public BaseGroupViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isExpandable() {
        return true;
    }

    /** Whether a tap on the header is reported to the item click listener. */
    public boolean isSelectable() {
        return true;
    }

    public boolean isSticky() {
        return true;
    }
}
