package com.selnotec.main.adapter.crm;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yun.qiao.iminc.R;

import java.util.List;

/**
 * Option rows of a filter panel: one string each, the selected row highlighted and checked. The
 * list is held by reference, so callers change it and then notify.
 */
public class SelectableStringAdapter extends ArrayAdapter<String> {
    private final int layoutRes;
    private int selectedPosition = -1;
    private PositionListener listener;

    /** Told of each row as it is shown, so a list can grow while it is scrolled. */
    public interface PositionListener {
        void onItemShown(int position);
    }

    public SelectableStringAdapter(Context context, int layoutRes, List<String> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    /** -1 selects nothing. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        boolean selected = position == selectedPosition;
        TextView text = (TextView) view.findViewById(R.id.tvOption);
        text.setText(getItem(position));
        text.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.screen_title_select : R.color.black));
        view.findViewById(R.id.ivOptionSelected).setVisibility(selected ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onItemShown(position);
        }
        return view;
    }
}
