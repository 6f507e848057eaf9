/*
 * Shows a three-button menu (transmit, delete, save to wangpan) for a file. Some buttons are
 * hidden depending on the page and on whether the file came from a chat. Choices go to the
 * ItemSelectListener given to create, which is set before the menu is shown.
 */
package com.selnotec.main.widget.menu;

import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

public class FileOptionMenu extends ButtonsMenu {
    private static final int[] menuIds = {0, 1, 2};
    private static final int[] labels = {R.string.transmit, R.string.delete, R.string.save_to_wangpan};
    private int mode = 0;
    private boolean fromChat = false;


    private FileOptionMenu(BaseActivity activity, int whichPage,
                           boolean isForChatFile) {
        super(activity);
        mode = whichPage;
        fromChat = isForChatFile;
        setItems(menuIds, labels);
        updateVisibility();
    }

    public static FileOptionMenu create(BaseActivity activity, int whichPage,
                                        boolean isForChatFile,
                                        ItemSelectListener listener) {
        FileOptionMenu menu = new FileOptionMenu(activity, whichPage, isForChatFile);
        menu.setListener(listener);
        menu.showMenu();
        return menu;
    }

    private void updateVisibility() {
        // Page 2 always hides saving and also hides transmit for chat files. Other pages hide
        // delete for files that did not come from a chat.
        if (mode == 2) {
            if (fromChat) getItem(menuIds[0]).root.setVisibility(View.GONE);
            getItem(menuIds[2]).root.setVisibility(View.GONE);
        } else {
            if (!fromChat)getItem(menuIds[1]).root.setVisibility(View.GONE);
        }
    }

    /**
     * This is empty because selections reach the listener. ButtonsMenu calls this only when no
     * listener is set.
     */
    @Override
    protected void onMenuItemSelected(int menuId) {
    }
}
