/*
 * Runs a two-tab footer in which each tab has a tinted icon and a label. A click maps the tapped
 * layout to slot 0 or 1, notifies the listener and then calls select. select paints the previous
 * slot in gray_blue and the new one in click_blue. selected holds the highlighted slot, so select
 * always repaints exactly two tabs, or one tab twice when the index is unchanged.
 */
package com.selnotec.main.widget.bar;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.widget.OnValueChangedListener2;
import com.selnotec.main.widget.TintImageView;

public class TimingFootBar {

    private RelativeLayout[] tabLayouts = null;
    private TintImageView[] icons = null;
    private TextView[] labels = null;

    private OnValueChangedListener2 listener = null;

    public TimingFootBar(View rootView) {
        // Assigned first because updateTab, reached through select at the end of this constructor,
        // reads it.
        this.rootView = rootView;

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = 0;
                // Any other view counts as slot 0.
                if (tabLayouts[0] == v) {
                    i = 0;
                } else if (tabLayouts[1] == v) {
                    i = 1;
                }

                if (listener != null) {
                    listener.onValueChanged(i);
                }
                select(i);
            }
        };

        tabLayouts = new RelativeLayout[2];
        tabLayouts[0] = (RelativeLayout) rootView.findViewById(R.id.timing_send);
        tabLayouts[1] = (RelativeLayout) rootView.findViewById(R.id.finished);
        for (RelativeLayout layout : tabLayouts) {
            layout.setOnClickListener(l);
        }

        icons = new TintImageView[2];
        icons[0] = (TintImageView) rootView.findViewById(R.id.fbtiming_send);
        icons[1] = (TintImageView) rootView.findViewById(R.id.fbfinished);

        labels = new TextView[2];
        labels[0] = (TextView) rootView.findViewById(R.id.tvtiming_send);
        labels[1] = (TextView) rootView.findViewById(R.id.tvfinished);

        // selected is already 0 from its initializer, so this unpaints and then repaints slot 0.
        select(selected);
    }

    private void updateTab(int index, boolean pressed) {
        // The icon receives a color resource id, while the label's color is resolved from its
        // resource through the root view's context.
        icons[index].setImageColor(pressed ? R.color.click_blue : R.color.gray_blue);

        View v = this.rootView;
        if (v != null) {

            labels[index].setTextColor(ContextCompat.getColor(v.getContext(), pressed ? R.color.click_blue : R.color.gray_blue));
        }
    }

    private final View rootView;
    private int selected = 0;

    public void setListener(OnValueChangedListener2 l) {
        listener = l;
    }

    public void select(int index) {
        updateTab(selected, false);
        selected = index;
        updateTab(selected, true);
    }
}
