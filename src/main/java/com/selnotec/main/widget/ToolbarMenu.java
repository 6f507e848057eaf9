package com.selnotec.main.widget;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The buttons at the right of a screen's toolbar: the items of R.menu.head_menu_buttons, set up by
 * their position (0, 1, 2). A screen sets them up before the menu exists; the states are applied
 * when the menu is bound and on every change after that. Items never set up stay hidden.
 */
public class ToolbarMenu {

    public interface ItemClickListener {
        void onItemClick(MenuItem item);
    }

    private static final int MAX_ITEMS = 3;

    private final ItemClickListener listener;
    private Menu menu = null;
    private final boolean[] used = new boolean[MAX_ITEMS];
    private final boolean[] icon = new boolean[MAX_ITEMS];
    private final int[] resId = new int[MAX_ITEMS];
    private final String[] title = new String[MAX_ITEMS];
    private final boolean[] visible = new boolean[MAX_ITEMS];
    private final boolean[] enabled = new boolean[MAX_ITEMS];
    private final int[] showAsAction = new int[MAX_ITEMS];

    public ToolbarMenu(ItemClickListener listener) {
        this.listener = listener;
        for (int i = 0; i < MAX_ITEMS; i++) {
            enabled[i] = true;
            showAsAction[i] = MenuItem.SHOW_AS_ACTION_ALWAYS;
        }
    }

    /** Binds the inflated menu and applies the states set so far. */
    public void setMenu(Menu menu) {
        this.menu = menu;
        for (int i = 0; i < MAX_ITEMS; i++) {
            apply(i);
        }
    }

    /** Shows item index as an icon (isIcon) or as a text, from the resource. */
    public void setItem(int index, boolean isIcon, int res) {
        used[index] = true;
        visible[index] = true;
        icon[index] = isIcon;
        resId[index] = res;
        title[index] = null;
        apply(index);
    }

    public void setItemTitle(int index, String text) {
        used[index] = true;
        visible[index] = true;
        icon[index] = false;
        title[index] = text;
        apply(index);
    }

    public void setItemVisible(int index, boolean isVisible) {
        visible[index] = isVisible;
        apply(index);
    }

    public void setItemEnabled(int index, boolean isEnabled) {
        enabled[index] = isEnabled;
        apply(index);
    }

    public void setShowAsAction(int index, int action) {
        showAsAction[index] = action;
        apply(index);
    }

    /** The view that shows item index, when the menu has one for it. */
    public View getItemView(int index) {
        MenuItem item = itemAt(index);
        return item == null ? null : item.getActionView();
    }

    private MenuItem itemAt(int index) {
        if (menu == null || index < 0 || index >= menu.size()) {
            return null;
        }
        return menu.getItem(index);
    }

    private void apply(int index) {
        final MenuItem item = itemAt(index);
        if (item == null) {
            return;
        }
        item.setVisible(used[index] && visible[index]);
        item.setEnabled(enabled[index]);
        item.setShowAsAction(showAsAction[index]);
        if (title[index] != null) {
            item.setIcon(null);
            item.setTitle(title[index]);
        } else if (used[index] && icon[index]) {
            item.setIcon(resId[index]);
        } else if (used[index]) {
            item.setIcon(null);
            item.setTitle(resId[index]);
        }
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem clicked) {
                if (listener != null) {
                    listener.onItemClick(clicked);
                }
                return true;
            }
        });
    }
}
