/*
 * Shows a single-choice dialog of the groups in which the current user may create a group,
 * colouring each label black or grey, and reports the choice as the group's day number and title.
 * All the work happens in the constructor: it reads the user's data, builds a label map keyed by
 * day number in iteration order, finds the row of the current selection and shows the dialog.
 */
package com.selnotec.main.widget.menu.optionmenu;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

public class GroupBelongMenu extends BaseOptionMenu {
    public interface GroupSelectListener {
        void onSelect(int flag, String name);
    }

    public static GroupBelongMenu show(BaseActivity activity, int selFlag, GroupSelectListener listener) {
        return new GroupBelongMenu(activity, selFlag, listener);
    }

    private GroupBelongMenu(BaseActivity activity, int selFlag, final GroupSelectListener listener) {
        super(activity);

        UserViewData user = activity.getMainApp().getUserViewData();
        // With no user data the constructor returns before building anything, so no dialog
        // appears, though show still returns an object.
        if (user == null) {
            return;
        }

        final HashList<Integer, String> groupList = new HashList<>();
        final List<ColorType> colorList = new LinkedList<>();
        colorList.add(ColorType.COLOR_BLACK);
        for (DayViewData group : user.getDayValues()) {
            // Only groups whose create limit is BooleanExtended.TRUE are listed; any other value
            // skips the group.
            if (user.getCreateGroupLimit(activity, group.getDayNumber()) == BooleanExtended.TRUE) {
                int oldFlag = group.getDayNumber();
                groupList.putLast(oldFlag, group.getDetailTitle());
                // Enterprises that are frozen, or where the user is, are listed grey.
                if (user.getHumanType(oldFlag) == 1 || user.getHumanStatus(oldFlag) == 1) {
                    colorList.add(ColorType.COLOR_GRAY);
                } else {
                    colorList.add(ColorType.COLOR_BLACK);
                }
            }
        }

        // selIndex is -1 when selFlag is not among the listed groups.
        int selIndex = groupList.containsKey(selFlag) ? groupList.valueIndex(selFlag) : -1;
        new CommonDialog.Builder(activity)
                .setTitleRes(R.string.group_belong)
                .setCancelType(2)
                .setColoredItems(selIndex, groupList.values().toArray(new String[0]),
                        colorList.toArray(new ColorType[0]))
                .setSelectedPosition(1)
                .setSelectionListener(new CommonDialog.SelectionListener() {
                    @Override
                    public void onSelectionChanged(int[] positions) {
                        // The row position is mapped back through the same map, so a tap on row 2
                        // reports keyAt(2) and getAt(2), that group's day number and title.
                        listener.onSelect(groupList.keyAt(positions[0]), groupList.getAt(positions[0]));
                    }
                }).show();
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
