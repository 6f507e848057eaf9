/*
 * Backs a ListView of memo labels, showing each label's name and a count formatted into a
 * localized string. The HashList supplies both order and identity: getItem and getView read values
 * by position, while getItemId returns the key at that position. Row holders are attached to
 * recycled views through the view tag.
 */
package com.selnotec.main.adapter.memo;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.CounterItem;

public class MemoLabelAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Label key to its name-and-count item; positions follow the HashList's order.
     */
    private HashList<Integer, CounterItem> labels;

    private BaseActivity activity;

    public MemoLabelAdapter(BaseActivity activity, HashList<Integer, CounterItem> labels) {

        this.inflater = activity.getLayoutInflater();
        this.labels = labels;

        this.activity = activity;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.getAt(position);
    }

    /**
     * Using the key as the id ties ids to labels rather than rows, so a label keeps its id if its
     * position changes.
     */
    @Override
    public long getItemId(int position) {
        return labels.keyAt(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {

        MemoLabelViewHolder holder;
        // Rows are inflated without a parent and reused through the stored holder.
        if (view == null) {
            view = inflater.inflate(R.layout.item_memo_label, null);
            holder = new MemoLabelViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (MemoLabelViewHolder) view.getTag();
        }

        holder.bind(labels.getAt(position));
        return view;
    }

    class MemoLabelViewHolder {

        private TextView nameText;
        private TextView countText;

        MemoLabelViewHolder(View view) {

            nameText = (TextView)view.findViewById(R.id.labelNameTv);
            countText = (TextView)view.findViewById(R.id.labelNumTv);
        }

        void bind(CounterItem counterItem) {

            nameText.setText(counterItem.getName());
            // The label_num resource is a format string that takes the count as its argument, so a
            // count of 5 is substituted into that pattern.
            countText.setText(
                    String.format(
                            activity.getStringRes(R.string.label_num), counterItem.getCount()));
        }
    }
}
