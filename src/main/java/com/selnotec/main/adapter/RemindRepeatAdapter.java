/*
 * Lists a fixed array of repeat options in a ListView and marks one of them as selected with an
 * icon. The selection starts at the first option and moves through setSelectedPosition, which
 * redraws the list. Rows get rounded top or bottom backgrounds so the options read as one grouped
 * block.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

public class RemindRepeatAdapter extends BaseAdapter {
    private String[] items;
    private LayoutInflater inflater;
    /**
     * Index of the option showing the check icon; it defaults to the first option and is not
     * checked against the array length.
     */
    private int selectedPosition = 0;

    public RemindRepeatAdapter(BaseActivity activity, String[] items) {
        this.inflater = activity.getLayoutInflater();
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Redraws every visible row so the old selection loses its icon and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepeatViewHolder viewHolder = null;
        // Recycled rows keep their holder in the view tag, so inflating and finding views happen
        // only for new rows.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.remind_detail_repeat_item, null);
            viewHolder = new RepeatViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RepeatViewHolder) convertView.getTag();
        }
        viewHolder.bind(items[position], position, position == selectedPosition);
        return convertView;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class RepeatViewHolder {

        private RelativeLayout layout;
        private TextView nameView;
        private ImageView selectedIcon ;
        private int position = 0;

        RepeatViewHolder(View layoutView) {
            layout = layoutView.findViewById(R.id.rl_leave_type);
            nameView = layoutView.findViewById(R.id.repeat_name);
            selectedIcon = layoutView.findViewById(R.id.is_selected);
        }

        void bind(String name, int position, boolean isSelected) {
            nameView.setText(name);
            // Position 0 is tested first, so a one-item list gets the top background; with four
            // items, row 0 is top, rows 1 and 2 are normal and row 3 is bottom.
            if (position == 0) {
                layout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_top);
            } else if (position == (items.length - 1)) {
                layout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_bottom);
            } else {
                layout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_normal);
            }
            if (isSelected) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }
            this.position = position;
        }

    }
}
