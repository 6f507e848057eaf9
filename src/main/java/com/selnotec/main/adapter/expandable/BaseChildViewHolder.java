package com.selnotec.main.adapter.expandable;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of a child in a BaseExpandableAdapter; it knows its group and child position.
 */
public class BaseChildViewHolder extends RecyclerView.ViewHolder {

    int groupPosition = -1;
    int childPosition = -1;

    public BaseChildViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }
}
