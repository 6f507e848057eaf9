/*
 * Supplies a two-entry text menu, sales target and product settings, which create shows under the
 * anchor. Position 0 opens the all-targets screen and position 1 opens the product list. The
 * entries have icon id 0 and never show a red hint.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.view.View;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;

public class TargetProductMenu extends ExpandMenuBase {

    //销售目标、商品设置
    private static final int[] TITLES = {R.string.target_setting, R.string.product_setting};

    public static TargetProductMenu create(BaseActivity activity, View anchor) {
        TargetProductMenu menu = new TargetProductMenu(activity);
        menu.showAtBottom(anchor);
        return menu;
    }

    private TargetProductMenu(BaseActivity activity) {
        super(activity);
    }

    @Override
    public boolean handleItemClick(int index) {
        switch (index) {
            case 0:
                ActivitySwitcher.switchToCRMAllTarget(activity);
                break;
            case 1:
                ActivitySwitcher.switchToCRMProductList(activity);
                break;
        }
        // Any click, including an unmatched index, is reported as handled.
        return true;
    }

    @Override
    public int getItemCount() {
        // The order of TITLES must match the cases in handleItemClick.
        return TITLES.length;//2
    }

    @Override
    public int getIconRes(int position) {
        return 0;
    }

    @Override
    public void bindLabel(TextView label, int position) {
        label.setText(TITLES[position]);
    }

    @Override
    public boolean isItemVisible(int index) {
        return false;
    }

    @Override
    public boolean hasRedHint(int position) {
        return false;
    }
}
