/*
 * Builds a two-entry option list, with delete under key 0 and edit under key 1, and shows it at
 * once in a CommonDialog. The chosen index goes straight to the OnSelectListener given to create,
 * and a null listener makes a choice do nothing.
 */
package com.selnotec.main.widget.popup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.widget.menu.optionmenu.BaseOptionMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class EditDeleteMenu extends BaseOptionMenu {

    public static EditDeleteMenu create(BaseActivity activity, OnSelectListener listener) {
        return new EditDeleteMenu(activity, listener);
    }

    private EditDeleteMenu(BaseActivity activity, OnSelectListener listener) {
        super(activity);
        this.listener = listener;
        // Items must exist before the builder reads them through setListItems.
        buildItems();
        this.dialog = new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setListItems(items)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        if(EditDeleteMenu.this.listener!=null) {
                            EditDeleteMenu.this.listener.onSelect(index);
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onItemSelected(int id) {
        switch (id) {
            case 1: {
                // For id 1 the network monitor state must equal 3; otherwise an error message is
                // shown and nothing else happens.
                if (activity.getMainApp().getNetworkMonitor().getState() != 3) {
                    activity.showMessageRes(R.string.net_error_please_check);
                    return;
                }
            }
            break;
        }
    }

    @Override
    protected void buildItems() {
        items.putLast(0, activity.getStringRes(R.string.delete));
        items.putLast(1, activity.getStringRes(R.string.edit));
    }
}
