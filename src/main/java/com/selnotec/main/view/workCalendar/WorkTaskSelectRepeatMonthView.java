/*
 * Keeps the monthly-repeat choice for the repeat picker: a 31-cell month grid where one day of the
 * month is picked, plus a hint line that spells the pick out. The caller builds it with the parent
 * view and the task's repeat data. It must then call setActivity before initView, because initView
 * inflates the layout from the activity and initSelectedDays feeds the grid. Picks live in
 * selectedDays as 0-based day indexes. The same list object is handed to the grid with setData and
 * is edited in place, and the grid is refreshed after each click. Every click compares the
 * selection with the saved days and passes the result to the parent's setLoading.
 */
package com.selnotec.main.view.workCalendar;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.widget.CommonMonthView;

/*
* 选择重复日期界面的月重复数据管理显示类
*
* */
class WorkTaskSelectRepeatMonthView {

    private WorkTaskSelectRepeatActivity
            activity = null; //上下文
    private WorkTaskSelectRepeatView
            repeatView = null; //父界面
    private View
            contentView = null; //重复日期月重复布局
    private TextView
                    hintView = null; //重复日期月重复布局-提示文字
    private CommonMonthView
                    monthView = null; //重复日期月重复布局-选择日期
    /**
     * Holds 0-based day-of-month indexes, so index 0 is the 1st; it stays null until
     * initSelectedDays first runs.
     */
    private UniqueList<Integer>
                    selectedDays = null; //重复日期月重复布局-选择日期-已选择的日期
    private RemindRepeatData taskData = null; // 任务数据


    /*
    * 构造函数
    *
    * */
    public WorkTaskSelectRepeatMonthView(WorkTaskSelectRepeatView repeatView,
                                          RemindRepeatData taskData) {

        this.repeatView = repeatView;
        this.taskData = taskData;
    }


    public void setActivity(WorkTaskSelectRepeatActivity activity) {

        this.activity = activity;
    }


    // 初始化界面
    public void initView() {

        this.contentView = View.inflate(this.activity, R.layout.act_work_task_select_repeat_month_view, null);

        this.hintView = (TextView)this.contentView.findViewById(R.id.tv_select_repeat_hint);
        this.monthView = (CommonMonthView)this.contentView.findViewById(R.id.mv_select_repeat_month);


        // Must run after monthView is found, since initSelectedDays ends by calling setData on it,
        // and before updateHint, which reads selectedDays.
        this.initSelectedDays(); //初始化已选择日期
        this.updateHint(); //更新提示文字

        // 初始化月重复自定义日历控件事件
        this.monthView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clearing before addFirst makes the pick single-choice: tapping cell 14 always
                // leaves exactly [14], which the hint shows as the 15th.
                selectedDays.clear();
                selectedDays.addFirst(position);

                // Stays true unless the saved task is already monthly with the same day list; a
                // task of any other repeat type always counts as changed.
                boolean isChanged = true;

                if (3 == taskData.getRepeatType()) { // 每月重复

                    UniqueList<Integer> repeatDays = taskData.getDays();
                    int dayCount = 0;

                    if (null != repeatDays) {

                        dayCount = repeatDays.size();
                    }

                    // Lists of different length count as changed at once; lists of the same length
                    // are compared position by position with equals.
                    if (dayCount == selectedDays.size()) {

                        isChanged = false;

                        for (int i = 0; i < dayCount; i++) {

                            if (!selectedDays.get(i).equals(repeatDays.get(i))) {

                                isChanged = true;
                                break;
                            }
                        }
                    }
                }

                repeatView.setLoading(isChanged);

                updateHint(); //更新提示文字
                monthView.refresh(); //刷新日历
            }

        });
    }


    //更新提示文字
    private void updateHint() {

        //设置界面提示语（每月几号重复几次）
        StringBuilder hint = new StringBuilder();
        // This is -1 on an empty selection, which selects the "please set" prompt instead of a day
        // list.
        int maxIndex = selectedDays.size() - 1;

        if (maxIndex >= 0) {

            hint.append(this.activity.getStringRes(R.string.task_will_every_month));

            // Every day but the last gets a trailing separator, so [4, 19] reads as 5 plus the day
            // suffix, a separator, 20 plus the day suffix, then the repeat suffix.
            for (int i = 0; i < maxIndex; i++) {

                hint.append(selectedDays.get(i) + 1);
                hint.append(this.activity.getStringRes(R.string.day_of_other_call));

                hint.append("，");
            }

            hint.append(selectedDays.get(maxIndex) + 1);
            hint.append(this.activity.getStringRes(R.string.day_of_other_call));

            hint.append(this.activity.getStringRes(R.string.repeat_a_time));

        } else {

            hint = new StringBuilder(this.activity.getStringRes(R.string.please_set_task_repeat_every_month));
        }

        this.hintView.setText(hint.toString());
    }


    // 初始化已选择日期
    public void initSelectedDays() {

        // 初始化已选择日期
        if (null == this.selectedDays) {

            // Later calls reuse the existing list object, so the grid, which was given this
            // object, sees the reset.
            this.selectedDays = new UniqueList<>();

        } else {

            this.selectedDays.clear();
        }

        // Saved days are copied only when the saved repeat type is 3 (monthly); for any other type
        // the grid starts with nothing picked.
        if (3 == this.taskData.getRepeatType()) { // 每月重复

            UniqueList<Integer> repeatDays = this.taskData.getDays();

            if (null != repeatDays) {

                int dayCount = repeatDays.size();

                for (int i = 0; i < dayCount; i++) {

                    this.selectedDays.add(repeatDays.get(i));
                }
            }
        }

        // 31 cells covers the longest month.
        this.monthView.setData(31, this.selectedDays);
    }


    /*
    * 返回已选择日期
    *
    * */
    public UniqueList<Integer> getSelectedDays() {

        // Returns the field itself, so callers see later clicks and any edit they make changes the
        // live selection.
        return this.selectedDays;
    }


    /*
    * 刷新界面
    *
    * */
    public void refresh() {

        // Redraws from the current selectedDays only; nothing is re-read from taskData.
        this.updateHint(); //更新提示文字
        this.monthView.refresh(); //刷新月历
    }


    /*
    * 返回重复日期月重复布局
    *
    * */
    public View getView() {

        return this.contentView;
    }
}
