/*
 * Abstract base for drop-down menus laid out in a fixed layout of seven item slots. Subclasses
 * supply the item count, labels, icons, red hints, enabled state and click handling. showAtBottom
 * calls arrangeItems, which asks isItemEnabled about each slot, hides the disabled ones, and gives
 * the first and last enabled rows rounded backgrounds. It then drops the popup down with a height
 * of 80 per visible row. Each row stores its index as its tag, and onClick passes that index to
 * handleItemClick, dismissing the menu when that returns true.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.support.annotation.DrawableRes;
import android.support.annotation.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.widget.menu.BasePopupMenu;

/**
 * 弹窗的 Base 类
 */
public abstract class ExpandMenuBase extends BasePopupMenu implements View.OnClickListener {

    /**
     * Slot view ids in display order; item i binds to itemIds[i], so at most seven items fit.
     */
    private static final int[] itemIds = {
            R.id.iFirst,
            R.id.iSecond,
            R.id.iThird,
            R.id.iFourth,
            R.id.iFifth,
            R.id.iSixth,
            R.id.iLast
    };

    /**
     * The number of rows left after disabled ones are removed; arrangeItems computes it and
     * showAtBottom reads it to size the popup.
     */
    private int visibleCount = 0;

    ExpandMenuBase(BaseActivity activity) {
        super(activity, R.layout.menu_base_expand);
    }

    @Size(min=2, max=7)
    protected abstract int getItemCount();

    @DrawableRes
    protected abstract int getIconRes(int index);

    protected abstract void bindLabel(TextView label, int index);

    protected abstract boolean hasRedHint(int index);

    protected abstract boolean isItemVisible(int index);

    /**
     * A package-private default that enables every item; subclasses in this package may override
     * it.
     */
    boolean isItemEnabled(int index) {
        return true;
    }

    protected abstract boolean handleItemClick(int index);

    // 布局位置
    private void arrangeItems() {

        int count = getItemCount();
        // Clamping to seven keeps itemIds[index] in bindItem within range.
        if (count > 7) {
            count = 7;
        }

        visibleCount = count;
        boolean[] optionalItems = new boolean[count];

        // minIndex ends as the first enabled row and maxIndex as the last enabled row after it;
        // maxIndex stays -1 when only one row is enabled.
        int minIndex = -1, maxIndex = -1;
        for (int i = 0; i < count; ++i) {
            optionalItems[i] = isItemEnabled(i);
            if (optionalItems[i]) {
                if (minIndex < 0) {
                    minIndex = i;
                } else {
                    maxIndex = i;
                }
            } else {
                visibleCount --;
            }
        }

        // With no enabled rows nothing is bound and visibleCount is 0, so showAtBottom logs an
        // error and returns without showing.
        if (minIndex < 0) {
            return;
        }

        for (int i = 0; i < count; ++i) {
            // 背景判断， 菜单项高亮
            bindItem(i, optionalItems[i], computeBackgroundType(i, minIndex, maxIndex));
        }
    }

    private void bindItem(int index, boolean isVisible, int backgroundType) {

        View menuView = contentView.findViewById(itemIds[index]);
        RelativeLayout layout = menuView.findViewById(R.id.rlMenuItem);
        ImageView icon = layout.findViewById(R.id.ivMenuItem);
        TextView label = layout.findViewById(R.id.tvMenuItem);
        ImageView hint = layout.findViewById(R.id.ivMenuItemRedHint);

        // The tag carries the item index to onClick.
        layout.setTag(index);

        // Icons are set only for items the subclass marks visible; other icons keep what the
        // layout gives them.
        if (isItemVisible(index)) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(getIconRes(index));
        }
        bindLabel(label, index);
        hint.setVisibility(hasRedHint(index) ? View.VISIBLE : View.GONE);
        layout.setOnClickListener(this);

        // Disabled rows are hidden only after binding, so their label and click listener are still
        // set.
        if (!isVisible) {
            menuView.setVisibility(View.GONE);
            return;
        }

        menuView.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.vMenuItemSepLine).setVisibility(View.VISIBLE);

        int resId;
        // Type 1 rounds the top row, type 2 a lone row and type 3 the bottom row; types 2 and 3
        // also hide the separator line, since each is the last visible row.
        switch (backgroundType) {
        case 1:
            resId = R.drawable.menu_up_click;

            break;
        case 2:
            resId = R.drawable.menu_up_down_click;

            View sep = layout.findViewById(R.id.vMenuItemSepLine);
            sep.setVisibility(View.GONE);
            break;
        case 3:
            resId = R.drawable.menu_down_click;

            View sep2 = layout.findViewById(R.id.vMenuItemSepLine);
            sep2.setVisibility(View.GONE);
            break;
        default:
            resId = R.drawable.cc_layout_bg_white;
            break;
        }

        layout.setBackgroundResource(resId);
    }

    @Override
    public void showAtBottom(View parent) {

        arrangeItems();

        int height = visibleCount;
        if (height == 0) {
            AppLogger.logError("debugTest", "BaseExpandMenu(show) :height error ");
            return;
        }

        // Example: three visible rows give a height of 240, which is passed to showDropDown.
        height *= 80;
        showDropDown(parent, height, 0);
    }

    @Override
    public void onClick(View v) {

        Object tag = v.getTag();
        // Views without an Integer tag are ignored.
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }

        int index = (Integer)tag;
        if (handleItemClick(index)) {
            dismiss();
        }
    }

    private int computeBackgroundType(int index, int minIndex, int maxIndex) {
        int type = 0;

        // Example: if only row 2 is enabled, minIndex is 2 and maxIndex is -1, so row 2 gets type
        // 2 and every other row gets 0.
        if (maxIndex < 0) {
            return index == minIndex ? 2 : type; //只有一个
        }

        if (index == minIndex) {
            type = 1; //最上面的菜单的圆角
        } else if (index == maxIndex) {
            type = 3; //最下面的菜单的圆角
        }

        return type;
    }
}
