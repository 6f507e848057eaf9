package com.selnotec.main.widget.label;

import android.support.annotation.NonNull;
import android.view.View;

import com.selnotec.main.misc.HashList;

import java.util.HashSet;

public abstract class TagAdapter<T> {
    private OnDataChangedListener listener;
    /**
     * Ids in this set are checked and selected on every populate. getPreselected hands out this
     * live set.
     */
    private HashSet<Integer> selected = new HashSet<>();

    private HashList<Integer, T> data;
    public TagAdapter(@NonNull HashList<Integer, T> data) {
        this.data = data;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    HashSet<Integer> getPreselected() {
        return selected;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public void notifyDataChanged() {
        // Call this only after TagFlowLayout.setAdapter has registered the listener, or listener
        // is null.
        listener.onDataChanged();
    }

    /**
     * Item ids are the HashList keys. This maps one back to its position.
     */
    public int getPositionOf(int tagId) {
        return data.indexOfKey(tagId);
    }

    public Integer getItemId(int position) {
        return data.keyAt(position);
    }

    public T getItem(int position) {
        return data.getAt(position);
    }

    /**
     * get the view to display
     *
     * @param parent    the parent view group
     * @param position  position
     * @param id        the tag ID
     * @param tag       the tag data
     * @return the tag view
     */
    public abstract View getView(FlowLayout parent, int position, Integer id, T tag);

    /**
     * by default, none of the tags is checked
     */
    public boolean isDefaultChecked(int position, T o) {
        // TagFlowLayout passes the item id here as position.
        return false;
    }

    interface OnDataChangedListener {
        void onDataChanged();
    }
}
