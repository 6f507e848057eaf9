/*
 * Creates row views and adds them to a LinearLayout for one activity. Common rows and attendance
 * rows go just before the container's last child, which keeps that child at the bottom. Checkbox
 * rows are appended at the end.
 */
package com.selnotec.main.view.factory;

import android.view.View;
import android.widget.LinearLayout;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.attendance.WorkTimeData;
import com.selnotec.main.view.attendance.AttendanceClassesView;
import com.selnotec.main.widget.CommonViewRL;

public class ItemViewFactory {

    private BaseActivity activity = null;

    private ItemViewFactory(BaseActivity activity){
        this.activity = activity;
    }

    public static ItemViewFactory create(BaseActivity activity){
       return new ItemViewFactory(activity);
    }

    public CommonViewRL addCommonView(String typeIndex, LinearLayout layoutContainer, String title, String subTitle, String content, View.OnClickListener clickListener){
        CommonViewRL commonViewRL = new CommonViewRL(activity.getBaseContext());
        // Inserts at childCount - 1: with 3 children the row lands at index 2, ahead of the last
        // one. An empty container gives -1, which addView treats as append.
        layoutContainer.addView(commonViewRL, layoutContainer.getChildCount() - 1);
        commonViewRL.setTag(typeIndex);
        commonViewRL.setTitleText(title);
        commonViewRL.setSubTitleText(subTitle);
        commonViewRL.setRightContentHint(content);
        commonViewRL.setOnClickListener(clickListener);
        return commonViewRL;
    }

    public CheckBoxItemView addCheckBoxView(String typeIndex, LinearLayout layoutContainer, String title, boolean isChecked, CheckBoxItemView.CheckedChangeListener listener){
        // Null attributes give the default unchecked row; the values below then overwrite it.
        CheckBoxItemView checkBoxView = new CheckBoxItemView(activity.getBaseContext(), null);
        layoutContainer.addView(checkBoxView);
        checkBoxView.setTypeIndex(typeIndex);
        checkBoxView.setTitleText(title);
        // The listener is attached after the initial state is set, so passing true here does not
        // notify it.
        checkBoxView.setCheckBoxChecked(isChecked);
        checkBoxView.setCheckedBoxChangeListener(listener);
        return checkBoxView;
    }

    public AttendanceClassesView addAttendanceView(LinearLayout container, WorkTimeData data, AttendanceClassesView.DeleteListener deleteListener){
        // Unlike the other rows, this view is built with the activity itself rather than its base
        // context.
        AttendanceClassesView attendanceView = new AttendanceClassesView(activity);
        container.addView(attendanceView, container.getChildCount() - 1);
        attendanceView.setDeleteListener(deleteListener);
        attendanceView.setWorkTimeDataAndUpdateView(data);
        return attendanceView;
    }

}
