/*
 * Shows the five repeat types (once, daily, weekly, monthly, yearly) as rows with a check mark and
 * tracks which one is chosen. The chosen type is an index 0–4 that matches the task's repeat type
 * codes. The constructor reads it from taskData at once, but the views exist only after
 * setActivity and then initView. Tapping once or daily switches the selection here, while tapping
 * weekly, monthly or yearly calls the parent's getHeadLoader with 1, 2 or 3 and leaves the
 * selection as it was. Each redraw writes the hint, fills the day summary of the selected type
 * from the saved days, and tells the parent through setLoading whether the type differs from the
 * saved one.
 */
package com.selnotec.main.view.workCalendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.task.WorkTask;
import com.selnotec.main.viewData.RemindRepeatData;

/*
* 选择重复日期界面的重复类型（重复一次、每天、每周、每月、每年）显示类
*
* */
class WorkTaskSelectRepeatTypeView implements View.OnClickListener {

    /**
     * Row count; layouts and icons are indexed by type code 0–4, while descViews holds only the
     * three types that carry days.
     */
    private static int typeCount = 5; // 重复类型数

    private WorkTaskSelectRepeatActivity
            activity = null; //上下文
    private WorkTaskSelectRepeatView
            repeatView = null; //父界面
    private View
            contentView = null; //重复日期布局
    private TextView
            hintView = null; //重复日期布局-提示文字
    private RelativeLayout[]
            layouts = null; // 重复日期布局-重复一次、每天、每周、每月、每年
    private ImageView[]
            icons = null; // 重复日期布局-重复一次、每天、每周、每月、每年对号
    private TextView[]
            descViews = null; // 重复日期布局-重复描述
    /**
     * Index 0–4 into layouts and icons, equal to the repeat type code; initData seeds it from
     * taskData.
     */
    private int
            selectedType = 0; // 重复日期布局-选择的类型
    private RemindRepeatData taskData = null; // 任务数据


    /*
    * 构造函数
    *
    * */
    public WorkTaskSelectRepeatTypeView(WorkTaskSelectRepeatView repeatView,
                                         RemindRepeatData taskData) {

        this.repeatView = repeatView;
        this.taskData = taskData;
        // Runs before any view exists, so selectedType is ready for the first refresh, which is
        // the call that sets the check marks; initView leaves every icon as the layout inflated
        // it.
        this.initData();
    }


    public void setActivity(WorkTaskSelectRepeatActivity activity) {

        this.activity = activity;
    }


    // 初始化界面
    public void initView() {

        this.contentView = View.inflate(this.activity, R.layout.act_work_task_select_repeat_type_view, null);

        this.layouts = new RelativeLayout[typeCount];
        this.icons = new ImageView[typeCount];
        // Entries 0, 1 and 2 belong to weekly, monthly and yearly, so the index is the type code
        // minus 2.
        this.descViews = new TextView[typeCount - 2];
        this.hintView = (TextView)this.contentView.findViewById(R.id.tv_select_repeat_hint);

        // 初始化重复类型布局
        this.layouts[0] = (RelativeLayout)contentView.findViewById(R.id.rl_select_repeat_never); // 重复一次
        this.icons[0] = (ImageView)contentView.findViewById(R.id.iv_select_repeat_never);

        this.layouts[1] = (RelativeLayout)contentView.findViewById(R.id.rl_select_repeat_every_day); // 每天
        this.icons[1] = (ImageView)contentView.findViewById(R.id.iv_select_repeat_every_day);

        this.layouts[2] = (RelativeLayout)contentView.findViewById(R.id.rl_select_repeat_every_week); // 每周
        this.icons[2] = (ImageView)contentView.findViewById(R.id.iv_select_repeat_every_week);
        this.descViews[0] = (TextView)contentView.findViewById(R.id.tv_select_repeat_every_week);

        this.layouts[3] = (RelativeLayout)contentView.findViewById(R.id.rl_select_repeat_every_month); // 每月
        this.icons[3] = (ImageView)contentView.findViewById(R.id.iv_select_repeat_every_month);
        this.descViews[1] = (TextView)contentView.findViewById(R.id.tv_select_repeat_every_month);

        this.layouts[4] = (RelativeLayout)contentView.findViewById(R.id.rl_select_repeat_every_year); // 每年
        this.icons[4] = (ImageView)contentView.findViewById(R.id.iv_select_repeat_every_year);
        this.descViews[2] = (TextView)contentView.findViewById(R.id.tv_select_repeat_every_year);

        // 初始化重复类型布局事件
        for (int i = 0; i < typeCount; i++) {

            // This one object serves as listener for all five rows; onClick tells the rows apart
            // by comparing view identity.
            this.layouts[i].setOnClickListener(this);
        }
    }


    // 处理重复类型布局事件
    @Override
    public void onClick(View view) {

        if (view == this.layouts[0]) { // 重复一次

            this.selectType(0);

        } else if (view == this.layouts[1]) { // 每天

            this.selectType(1);

        } else if (view == this.layouts[2]) { // 每周

            // The three types that carry days are not selected here; the parent's getHeadLoader is
            // called with 1, 2 or 3, and selectedType keeps its old value.
            this.repeatView.getHeadLoader(1);

        } else if (view == this.layouts[3]) { // 每月

            this.repeatView.getHeadLoader(2);

        } else if (view == this.layouts[4]) { // 每年

            this.repeatView.getHeadLoader(3);
        }
    }


    //更新显示的内容
    private void updateDisplay() {

        // All three descriptions start empty and only the one for the selected type is filled, so
        // the other two rows are cleared on every redraw.
        String hint = "";
        StringBuilder weekDescription = new StringBuilder();
        StringBuilder monthDescription = new StringBuilder();
        StringBuilder yearDescription = new StringBuilder();

        // The saved days are read whatever their type, but they are only interpreted in the switch
        // case that matches selectedType.
        UniqueList<Integer> days = this.taskData.getDays();

        int dayCount;

        switch (this.selectedType) {

            case 0: // 重复一次

                hint = this.activity.getStringRes(R.string.this_work_will_no_repeat_ever);

                break;

            case 1: // 每天

                hint = this.activity.getStringRes(R.string.task_will_repeat_every_day);

                break;

            case 2: // 每周

                hint = this.activity.getStringRes(R.string.task_will_repeat_every_week_for_select);

                if (null != days) {

                    dayCount = days.size();

                    if (dayCount > 0) {

                        // dayCount becomes the last index, so the loop writes every day but the
                        // last with a separator and the last is written alone: [0, 2] gives
                        // text(0), separator, text(2).
                        dayCount--;

                        for (int i = 0; i < dayCount; i++) {

                            weekDescription.append(RemindRepeatData.getWeekDayText(this.activity, days.get(i)));
                            weekDescription.append("，");
                        }

                        weekDescription.append(RemindRepeatData.getWeekDayText(this.activity, days.get(dayCount)));
                    }
                }

                break;

            case 3: // 每月

                hint = this.activity.getStringRes(R.string.task_will_repeat_every_month_for_select);

                if (null != days) {

                    dayCount = days.size();

                    if (dayCount > 0) {

                        dayCount--;

                        for (int i = 0; i < dayCount; i++) {

                            // Days are stored 0-based, so a stored 0 prints as 1.
                            monthDescription.append(days.get(i) + 1);
                            monthDescription.append(this.activity.getStringRes(R.string.day_of_other_call));

                            monthDescription.append("，");
                        }

                        monthDescription.append(days.get(dayCount) + 1);
                        monthDescription.append(this.activity.getStringRes(R.string.day_of_other_call));
                    }
                }

                break;

            case 4: // 每年

                hint = this.activity.getStringRes(R.string.task_will_repeat_every_year_for_select);

                if (null != days) {

                    dayCount = days.size();

                    if (dayCount > 0) {

                        dayCount--;
                        int[] date;

                        for (int i = 0; i < dayCount; i++) {

                            // Yearly days are packed values; decodeMonthDay gives [month index,
                            // day index], both 0-based, so a decoded [1, 13] prints as 2 plus the
                            // month suffix, then 14 plus the day suffix.
                            date = WorkTask.decodeMonthDay(days.get(i));

                            yearDescription.append(date[0] + 1);
                            yearDescription.append(this.activity.getStringRes(R.string.month));

                            yearDescription.append(date[1] + 1);
                            yearDescription.append(this.activity.getStringRes(R.string.day));

                            yearDescription.append("，");
                        }

                        date = WorkTask.decodeMonthDay(days.get(dayCount));

                        yearDescription.append(date[0] + 1);
                        yearDescription.append(this.activity.getStringRes(R.string.month));

                        yearDescription.append(date[1] + 1);
                        yearDescription.append(this.activity.getStringRes(R.string.day));
                    }
                }

                break;
        }

        this.hintView.setText(hint);
        this.descViews[0].setText(weekDescription.toString());
        this.descViews[1].setText(monthDescription.toString());
        this.descViews[2].setText(yearDescription.toString());

        // Only the type is compared here, not the days, so choosing the saved type again reports
        // no change.
        boolean isChanged = false;

        if (this.selectedType != this.taskData.getRepeatType()) {

            isChanged = true;
        }

        this.repeatView.setLoading(isChanged);
    }


    public void initData() {

        this.selectedType = this.taskData.getRepeatType();
        AppLogger.logFatal("workCalendar~", "WorkTaskSelectRepeatTypeView(initData) : " + this.selectedType);
    }


    private void selectType(int selectedType) {

        // Tapping the row that is already selected does nothing: no redraw and no setLoading call.
        if (selectedType == this.selectedType) {

            return;
        }

        int oldSelectedType = this.selectedType;

        this.selectedType = selectedType;

        // Only the old and new icons are touched, which relies on the icons already matching
        // selectedType as refresh leaves them.
        this.icons[oldSelectedType].setVisibility(View.INVISIBLE);
        this.icons[this.selectedType].setVisibility(View.VISIBLE);

        this.updateDisplay();
    }


    /*
    * 刷新界面
    *
    * */
    public void refresh() {

        this.updateDisplay();

        for (int i = 0; i < typeCount; i++) {

            // Sets every icon from selectedType, so this is the call that first shows the check
            // mark and it also corrects any stale icon.
            this.icons[i].setVisibility((this.selectedType == i) ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /*
    * 返回重复类型
    *
    * */
    public int getSelectedType() {

        return this.selectedType;
    }


    /*
    * 返回重复日期布局
    *
    * */
    public View getView() {

        return this.contentView;
    }
}
