/*
 * Two-button menu offering camera or album; it is built and shown only through show, which
 * attaches the caller's listener first.
 */
package com.selnotec.main.widget.popup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.widget.menu.ButtonsMenu;

public class PhotoSourceMenu extends ButtonsMenu {

    private static final int[] ACTION_IDS = { 0, 1 };
    private static final int[] LABEL_IDS = { R.string.take_photo, R.string.album };

    public static void show(BaseActivity activity, ItemSelectListener listener) {
        PhotoSourceMenu menu = new PhotoSourceMenu(activity);
        menu.setListener(listener);
        menu.showMenu();
    }

    private PhotoSourceMenu(BaseActivity activity) {
        super(activity);
        setItems(ACTION_IDS, LABEL_IDS);
    }

    /**
     * Does nothing; a choice is not acted on in this class.
     */
    @Override
    protected void onMenuItemSelected(int actionId) {
        // nothing to do
    }
}
