/*
 * Shows a two-row bottom popup for a group-settings screen; tapping a row opens the
 * screenshot-group selection screen, passing 0 for the first label or 1 for the second. The menu
 * is built through create, which constructs it and shows it below the anchor at once, and the
 * other methods answer the base class's per-row queries.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SettingGroupNotifyActivity;

public class AddGroupMenu extends ExpandMenuBase {
    private static final int[] labels = {
            R.string.add_normal_group,
            R.string.add_department_group
    };
    private SettingGroupNotifyActivity groupNotifyActivity = null;

    private AddGroupMenu(BaseActivity activity) {
        super(activity);
        // The cast means the menu can only be created from a SettingGroupNotifyActivity; any other
        // BaseActivity throws ClassCastException here.
        groupNotifyActivity = (SettingGroupNotifyActivity)activity;
    }

    /**
     * 在指定位置显示弹出菜单
     *
     * @param activity 主活动
     * @param anchor   参考尺寸锚点
     * @return 创建的弹出菜单
     */
    public static AddGroupMenu create(BaseActivity activity, View anchor) {
        AddGroupMenu menu = new AddGroupMenu(activity);
        menu.showAtBottom(anchor);
        return menu;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @Override
    public void bindLabel(TextView view, int position) {
        view.setText(labels[position]);
        view.setGravity(Gravity.CENTER);
    }

    @Override
    public boolean handleItemClick(int position) {
        // Positions other than 0 and 1 match no case and do nothing, yet the method still returns
        // true.
        switch (position) {
            case 0:{
                ActivitySwitcher.switchToSelectScreenShotGroup(groupNotifyActivity,0);
                break;
            }
            case 1:{
                ActivitySwitcher.switchToSelectScreenShotGroup(groupNotifyActivity,1);
                break;
            }
        }
        return true;
    }

    @Override
    public boolean isItemVisible(int position) {
        return false;
    }

    @Override
    protected int getIconRes(int position) { return 0; }

    @Override
    protected boolean hasRedHint(int position) {
        return false;
    }

    @Override
    protected boolean isItemEnabled(int position) {
        return true;
    }
}
