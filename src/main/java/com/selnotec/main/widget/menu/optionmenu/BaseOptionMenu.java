/*
 * Base for menus shown as a CommonDialog list: it holds the activity, an ordered id-to-label item
 * map that subclasses fill in buildItems, and the dialog, which dismiss closes only when it is set
 * and still showing. Subclasses may route a tapped row to onItemSelected.
 */
package com.selnotec.main.widget.menu.optionmenu;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.widget.newDialog.CommonDialog;

public abstract class BaseOptionMenu {
    protected BaseActivity activity;
    protected CommonDialog dialog;
    protected HashList<Integer, String> items = null;
    HashList<Integer,Integer> selectedItems = null;
    protected OnSelectListener listener = null;

    protected BaseOptionMenu(BaseActivity activity) {
        this.activity = activity;
        this.items = new HashList<>();
    }
    protected abstract void buildItems();
    protected abstract void onItemSelected(int position);

    public enum ColorType {
        COLOR_BLACK,
        COLOR_GRAY
    }

    public interface OnSelectListener {
        void onSelect(int id);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            (dialog).dismiss();
    }

}
