/*
 * Shows a single-choice dialog of the three entry policies for a group, with the current policy
 * preselected, and reports the key of the tapped row. The constructor builds the map, looks up
 * selType's row and shows the dialog at once.
 */
package com.selnotec.main.widget.menu.optionmenu;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class NorgroupTypeMenu extends BaseOptionMenu {
    public interface TypeSelectListener {
        void onSelect(int type);
    }

    public static NorgroupTypeMenu show(BaseActivity activity, int selType, TypeSelectListener listener) {
        return new NorgroupTypeMenu(activity, selType, listener);
    }

    private NorgroupTypeMenu(BaseActivity activity, int selType, final TypeSelectListener listener) {
        super(activity);

        final HashList<Integer, String> typeList = buildTypeItems();
        int selIndex = typeList.valueIndex(selType);
        new CommonDialog.Builder(activity)
                .setTitleRes(R.string.apply_norgroup_type)
                .setSelectedItem(selIndex, typeList.values().toArray(new String[0]))
                .setSelectionListener(new CommonDialog.SelectionListener() {
                    @Override
                    public void onSelectionChanged(int[] positions) {
                        // Keys go in as 0, 1, 2 in order, so row position and key coincide:
                        // tapping the second row gives positions[0] = 1 and reports keyAt(1) = 1.
                        listener.onSelect(typeList.keyAt(positions[0]));
                    }
                }).show();
    }

    private HashList<Integer, String> buildTypeItems() {
        // Reads activity from the base class, which super(activity) has set before this runs.
        HashList<Integer, String> typeList = new HashList<>();
        //0-允许任何人进入， 1-需要验证方式进入 ,2-禁止任何人进入
        typeList.putLast(0, activity.getStringRes(R.string.allow_anyone));
        typeList.putLast(1, activity.getStringRes(R.string.need_id_verify_to_enter));
        typeList.putLast(2, activity.getStringRes(R.string.not_allow_anyone));
        return typeList;
    }

    @Override
    protected void onItemSelected(int position) {
//do nothing
    }

    @Override
    protected void buildItems() {
//do nothing
    }
}
