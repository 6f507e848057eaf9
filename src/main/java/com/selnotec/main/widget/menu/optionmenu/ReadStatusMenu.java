/*
 * Shows a single-choice dialog with two read-permission options, keyed 0 and 1, preselects the row
 * for the caller's current value, and reports the chosen key to a ReadStatusListener. The options
 * live in a local HashList rather than in the inherited items, and the dialog is not stored, so
 * buildItems and onItemSelected are left empty.
 */
package com.selnotec.main.widget.menu.optionmenu;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class ReadStatusMenu extends BaseOptionMenu {

    public static ReadStatusMenu create(BaseActivity activity, int selected,
                                        ReadStatusListener listener) {
        return new ReadStatusMenu(activity, selected, listener);
    }

    public interface ReadStatusListener {
        void onSelected(int status);
    }

    private ReadStatusMenu(BaseActivity activity, int selected,
                           final ReadStatusListener listener) {
        super(activity);
        final HashList<Integer, String> items = buildOptions();
        // The position that valueIndex gives for selected becomes the preselected row of the
        // dialog.
        int index = items.valueIndex(selected);
        new CommonDialog.Builder(activity).
                setTitleRes(R.string.message_who_read).
                setSelectedItem(index, items.values().toArray(new String[0])).
                setSelectionListener(new CommonDialog.SelectionListener() {
                    @Override
                    public void onSelectionChanged(int[] selectedItems) {
                        // keyAt turns the first selected position back into its key, so picking
                        // the second row reports 1.
                        listener.onSelected(items.keyAt(selectedItems[0]));
                    }
                }).
                show();
    }

    /**
     * Insertion order sets row order: row 0 holds key 0 and row 1 holds key 1.
     */
    private HashList<Integer, String> buildOptions() {
        HashList<Integer, String> options = new HashList<>();
        options.putLast(0, activity.getStringRes(R.string.group_all_can_read));
        options.putLast(1, activity.getStringRes(R.string.only_group_owner_manager_send_read));
        return options;
    }

    @Override
    protected void buildItems() {

    }

    @Override
    protected void onItemSelected(int item) {

    }
}
