/*
 * A three-item ButtonsMenu for choosing how long a web file share stays saved: forever, 14 days or
 * 30 days. The constructor asks the web file list manager for the target's info, registers the
 * items, and marks the current choice with its choose icon; create then shows the menu. Picking an
 * item sends a share-time request for targetId, carrying an expire value and a day count derived
 * from the chosen index.
 */
package com.selnotec.main.widget.menu;

import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

public class SaveDurationMenu extends ButtonsMenu {

    /**
     * Identifies the web file whose info and share time are requested; it is passed unchanged to
     * both manager calls.
     */
    private int targetId = -1;

    private final int indexForever = 0;
    private final int index14Days = 1;
    private final int index30Days = 2;
    private final int[] indexes = {indexForever, index14Days, index30Days};
    private final int[] labels = {R.string.web_file_save_forever,
                                    R.string.web_file_save_14_days,
                                    R.string.web_file_save_30_days};

    private SaveDurationMenu(BaseActivity activity,
                            int targetId,
                            int saveDuration) {
        super(activity);

        this.targetId = targetId;
        updateBackgrounds();
        setItems(indexes, labels);
        // Has to follow setItems because updateSelection fetches each item through getItem.
        updateSelection(saveDuration);
    }

    public static SaveDurationMenu create(BaseActivity activity,
                                            int targetId,
                                            int saveDuration) {
        SaveDurationMenu menu = new SaveDurationMenu(activity, targetId, saveDuration);
        menu.showMenu();
        return menu;
    }

    private void updateBackgrounds() {
        activity.getMainApp().getWebFileListManager().requestInfo(activity, targetId, false);
    }

    private void updateSelection(int saveDuration) {
        // -1 leaves every item unmarked
        int index = saveDuration == -1 ? -1 :
                    saveDuration == 0 ? indexForever :
                    saveDuration == 1 ? index14Days :
                    saveDuration == 2 ? index30Days :
                    indexForever;

        // Comparing i with index works because indexes is {0, 1, 2}, so indexes[i] equals i.
        for (int i = 0; i < indexes.length; ++i) {
            boolean visible = i == index;
            getItem(indexes[i]).chooseIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onMenuItemSelected(int index) {
        // Example: choosing index30Days gives expireDuration 10 and saveDuration 30, and choosing
        // indexForever gives 1 and 0.
        int expireDuration =
                index == indexForever ? 1 :
                index == index14Days || index == index30Days ? 10 : 0;

        int saveDuration =
                index == index14Days ? 14 :
                index == index30Days ? 30 : 0;

        activity.getMainApp().getWebFileListManager().requestSetShareTime(activity, targetId, expireDuration, saveDuration);
    }
}
