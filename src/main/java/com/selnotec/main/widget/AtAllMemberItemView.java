/*
 * Builds the "all members" row of a mention picker by reusing the group member row layout: the
 * avatar area is hidden, the name shows a fixed all-members string with a 16 dp left inset, and
 * check state and clicks are passed through to the row's checkbox and item container.
 */
package com.selnotec.main.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;

/**
 * 艾特全体成员的视图，RelativeLayout.
 */
public class AtAllMemberItemView {
    private View rootView = null;  // inflate结果(RelativeLayout)
    private RelativeLayout itemContainer = null;
    private BaseImageCheckBox checkBox = null;

    public AtAllMemberItemView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root's own layout_ attributes are not applied here
        // and only the params given when a caller adds the view to a container take effect.
        this.rootView = inflater.inflate(R.layout.at_cogroup_member_item, null);
        this.checkBox = (BaseImageCheckBox) this.rootView.findViewById(R.id.imageCheckBox);
        this.itemContainer = (RelativeLayout) this.rootView.findViewById(R.id.at_item);
        RelativeLayout headContainer = (RelativeLayout) this.rootView.findViewById(R.id.head_container);
        TextView nameView = (TextView) this.rootView.findViewById(R.id.name);
        headContainer.setVisibility(View.GONE);
        nameView.setText(inflater.getContext().getString(R.string.all_members));
        nameView.setPadding(ScreenInfo.dpToPx(16.0f, inflater.getContext()), 0, 0, 0);
    }

    public View getRootView() {
        return this.rootView;
    }

    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.checkBox.setOnCheckChangeListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // The listener goes on the whole row container, not the checkbox, so a tap anywhere on the
        // row reaches it; the check state itself is not changed here.
        this.itemContainer.setOnClickListener(listener);
    }
}
