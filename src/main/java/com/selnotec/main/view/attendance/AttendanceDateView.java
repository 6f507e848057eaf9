/*
 * Shows seven weekday check boxes for the attendance rule and keeps a working copy of the selected
 * days, keyed by weekday index 0–6. The copy is seeded from the rule's date map and changed by
 * each check box. It is written back to the rule only when item_first runs and at least one day is
 * selected; otherwise a message is shown and the screen stays. The home action leaves without
 * saving.
 */
package com.selnotec.main.view.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.attendance.AttendanceDateActivity;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.view.factory.CheckBoxItemView;
import com.selnotec.main.view.factory.ItemViewFactory;
import com.selnotec.main.widget.divider.DividerLinearLayout;

import java.util.TreeMap;

public class AttendanceDateView extends BaseView {

    private DividerLinearLayout dividerLayout;
    private ItemViewFactory dayPicker;
    private AttendanceRuleData ruleData;
    private AttendanceDateActivity dateActivity;
    /**
     * The order fixes the weekday index: position i labels box i and is the key stored in
     * selectedDates.
     */
    private static final int[] weekDayStrings = new int[] {
            R.string.week_day1,
            R.string.week_day2,
            R.string.week_day3,
            R.string.week_day4,
            R.string.week_day5,
            R.string.week_day6,
            R.string.week_day7
    };

    private TreeMap<Integer, String> selectedDates;

    public static AttendanceDateView create(BaseActivity baseActivity) {
        AttendanceDateView view = new AttendanceDateView();
        view.attachActivity(baseActivity);
        return view;
    }

    public AttendanceDateView() {
        super();
        setLayoutRes(R.layout.act_attendance_date);
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        super.attachActivity(baseActivity);
        dateActivity = (AttendanceDateActivity) baseActivity;
        dayPicker = ItemViewFactory.create(dateActivity);
        ruleData = dateActivity.getMainApp().getAttendanceMgr().getRuleData();
        // A separate map, so check box edits do not reach the rule's date map until setDateMap is
        // called.
        selectedDates = new TreeMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dividerLayout = (DividerLinearLayout) rootView.findViewById(R.id.dl_date);
        fillDayItems();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case R.id.item_first:
                if(selectedDates.isEmpty()) {
                    dateActivity.showMessageRes(R.string.attendance_data_not_null);
                } else {
                    // Hands this working map itself to the rule, not a copy.
                    ruleData.setDateMap(selectedDates);
                    dateActivity.onBackClicked();
                }
                break;
            case android.R.id.home:
                dateActivity.onBackClicked();
                break;
        }
        return true;
    }

    private void fillDayItems() {
        int i = 0;
        TreeMap<Integer, String> tempDates = ruleData.getDateMap();
        for(int index : tempDates.keySet()) {
            // Copies every saved key, including any outside 0–6. Such keys get no box but are
            // saved back unchanged.
            selectedDates.put(index, tempDates.get(index));
        }
        for(i = 0; i < weekDayStrings.length; ++i) {
            // The final copy lets the anonymous listener capture the loop index.
            final int index = i;
            String day = dateActivity.getStringRes(weekDayStrings[i]);
            dayPicker.addCheckBoxView("", dividerLayout, day,
                    selectedDates.containsKey(i), new CheckBoxItemView.CheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            if(isChecked) {
                                // The stored value comes from AttendanceRuleData.DATA_ARR at the
                                // same index, not from the previously saved value.
                                selectedDates.put(index, AttendanceRuleData.DATA_ARR[index]);
                            } else if(selectedDates.containsKey(index)) {
                                selectedDates.remove(index);
                            }
                        }
                    });
        }
    }
}
