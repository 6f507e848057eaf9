/*
 * Shows group members in a ListView with a checkbox each, reading them by position from a HashList
 * of RankedItem. A row is checked when its key is in the given list of selected names. Check
 * changes are passed with the row position to an optional OnMemberCheckListener; this class does
 * not change the list of selected names. As rows bind, items that are neither selected nor dirty
 * are marked dirty and an ObjectInfoMessage is queued for their key.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.SelectConfRecordMemberActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.RankedItem;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;

import java.util.List;

public class SelectConfRecordMemberAdapter extends BaseAdapter {

    private SelectConfRecordMemberActivity activity;
    private HashList<Integer, RankedItem> data;
    /**
     * Holds item keys, not titles: a row is checked when this list contains its item's key.
     */
    private List<String> selectedNames;
    private OnMemberCheckListener listener;

    public SelectConfRecordMemberAdapter(SelectConfRecordMemberActivity activity
            , HashList<Integer, RankedItem> data
            , List<String> names) {
        this.activity = activity;
        this.data = data;
        this.selectedNames = names;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableMemberViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.at_cogroup_member_item, null);
            holder = new CheckableMemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheckableMemberViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    private class CheckableMemberViewHolder {

        private BaseImageCheckBox checkBox;
        private ImageView headView;
        private TextView nameView;

        CheckableMemberViewHolder(View view) {
            this.checkBox = view.findViewById(R.id.imageCheckBox);
            this.headView = view.findViewById(R.id.head);
            this.nameView = view.findViewById(R.id.name);
        }

        private void bind(final int position) {
            RankedItem item = data.getAt(position);
            item.loadImage(activity, headView);
            String name = item.getTitle();
            // An item with an empty title is set to not selected, which makes it eligible for the
            // info request below unless it is already dirty.
            if (TextUtils.isEmpty(name)) {
                item.setSelected(false);
            }
            nameView.setText(name);
            checkBox.setChecked(selectedNames.contains(item.getKey()));
            // A fresh listener on every bind ties the callback to this row's current position
            // after recycling.
            checkBox.setOnCheckChangeListener(new OnCheckChangeListener() {
                @Override
                public void onCheckChanged(BaseImageCheckBox view, boolean isChecked) {
                    // The listener is read when the check changes, so a listener set after binding
                    // still receives events.
                    if (listener != null) {
                        listener.onCheckChanged(position, isChecked);
                    }
                }
            });
            if (!item.isSelected() && !item.isDirty()) {
                item.markDirty();
                String key = item.getKey();
                activity.addTask( ObjectInfoMessage.createWithText(0, key));
            }
        }
    }


    public void setListener(OnMemberCheckListener listener) {
        this.listener = listener;
    }

    public interface OnMemberCheckListener {
        void onCheckChanged(int position, boolean isChecked);
    }
}
