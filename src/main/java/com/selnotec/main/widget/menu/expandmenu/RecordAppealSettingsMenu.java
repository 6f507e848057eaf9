/*
 * An abstract three-item expand menu for records, appeals management and settings, with a fixed
 * label and icon for each row; subclasses still supply handleItemClick. The red hint shows only on
 * the appeals row, and only when the constructor's showHint flag was true.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

/**
 * 记录、申诉管理以及设置 菜单栏
 */
public abstract class RecordAppealSettingsMenu extends ExpandMenuBase {

    /**
     * labelIds and iconIds are parallel by index, and the length of labelIds sets the item count.
     */
    private static final int[] labelIds = {
            R.string.recorded,
            R.string.appeals_mgr,
            R.string.settings
    };

    private static final int[] iconIds = {
            R.drawable.menu_record,
            R.drawable.menu_appeals,
            R.drawable.menu_setting
    };

    private boolean showAppealHint = false;

    public RecordAppealSettingsMenu(BaseActivity activity, boolean showHint) {
        super(activity);
        this.showAppealHint = showHint;
    }

    @Override
    public int getItemCount() {
        return labelIds.length;
    }

    @Override
    public int getIconRes(int index) {
        return iconIds[index];
    }

    @Override
    public void bindLabel(TextView label, int index) {
        label.setText(labelIds[index]);
    }

    @Override
    public boolean hasRedHint(int index) {
        return index == 1 && showAppealHint;
    }

    @Override
    public boolean isItemVisible(int index) {
        // Returning true makes the base class set every row's icon from iconIds.
        return true;
    }
}
