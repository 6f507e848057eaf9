/*
 * Stand-in for the draggable list library (com.ctrlb.draggablelist; not served).
 * Binds each row's texts into a row layout (the texts under the keys "from" go to the views
 * "into") and lets a subclass react to drags and dress the rows.
 */
package com.ctrlb.draggablelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

public abstract class DraggableListAdapter extends BaseAdapter {
    protected final Context AppContext;
    protected DraggableListData data;
    private final int rowLayout;
    private final String[] from;
    private final int[] into;

    /** The two drawables are the subclass's to use (a drag placeholder and an edit button). */
    public DraggableListAdapter(Context context, DraggableListData data, int rowLayout, String[] from, int[] into,
                                int backgroundResId, int buttonBackgroundResId) {
        this.AppContext = context;
        this.data = data;
        this.rowLayout = rowLayout;
        this.from = from;
        this.into = into;
    }

    @Override
    public int getCount() {
        return data.getCount();
    }

    @Override
    public Object getItem(int position) {
        return data.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return data.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean reused = convertView != null;
        View row = reused ? convertView : LayoutInflater.from(AppContext).inflate(rowLayout, parent, false);
        Map<String, String> texts = data.getItem(position);
        for (int n = 0; n < from.length && n < into.length; n++) {
            View view = row.findViewById(into[n]);
            if (view instanceof TextView) {
                ((TextView) view).setText(texts != null ? texts.get(from[n]) : null);
            }
        }
        return customizeView(position, row, reused);
    }

    /** Dresses a bound row; isActive is true when the row view was used before. */
    protected View customizeView(int position, View row, boolean isActive) {
        return row;
    }

    /** A drag of the row at startPosition begins. */
    public void onDragStart(int startPosition) {
    }

    /** The dragged row is over newPosition. */
    public void onDragTo(int newPosition) {
    }

    /** The dragged row was let go. */
    public void onDrop() {
    }

    public void setEditMode(boolean editMode) {
    }

    /** Width of the drag handle at the right end of a row: a touch there starts a drag at once. */
    public int getButtonWidth() {
        return 0;
    }

    public boolean isDraggable(int position) {
        return true;
    }

    /** Asked when a drag would start; true refuses it. */
    public boolean isDragDisabled() {
        return false;
    }
}
