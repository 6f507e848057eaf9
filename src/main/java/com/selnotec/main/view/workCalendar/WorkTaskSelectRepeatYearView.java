/*
 * Keeps the yearly-repeat choice: a list of twelve month grids where one date of the year is
 * picked by tapping, plus a hint line. The selection is held in monthDays as twelve per-month
 * lists of 0-based day indexes, loaded by decoding each saved yearly day into a month and a day.
 * getSelectedDays turns it back into one list of encoded values. The constructor loads the data,
 * setActivity builds the adapter from the activity's inflater, and initView then attaches it, so
 * calls must come in that order. Each redraw tells the parent's setLoading whether the dates
 * differ from the saved ones.
 */
package com.selnotec.main.view.workCalendar;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.task.WorkTask;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.widget.CommonMonthView;

/*
* 选择重复日期界面的年重复数据管理显示类
*
* */
class WorkTaskSelectRepeatYearView {

    private WorkTaskSelectRepeatActivity
            activity = null; //上下文
    private WorkTaskSelectRepeatView
            repeatView = null; //父界面
    private View
            contentView = null; //重复日期年重复布局
    private TextView
            hintView = null; //重复日期年重复布局-提示文字
    private YearAdapter
            adapter = null; // 重复日期年重复布局-年重复月份适配器
    /**
     * The outer list has one entry per month, indexes 0–11; each inner list holds 0-based day
     * indexes for that month.
     */
    private UniqueList<UniqueList<Integer>>
            monthDays = null; //重复日期年重复布局-选择日期
    private RemindRepeatData taskData = null; // 任务数据


    /*
    * 构造函数
    *
    * */
    public WorkTaskSelectRepeatYearView(WorkTaskSelectRepeatView repeatView,
                                         RemindRepeatData taskData) {

        this.repeatView = repeatView;
        this.taskData = taskData;
        this.initData();
    }


    public void setActivity(WorkTaskSelectRepeatActivity activity) {

        this.activity = activity;
        this.adapter = new YearAdapter();
    }


    // 初始化界面
    public void initView() {

        this.contentView = View.inflate(this.activity, R.layout.act_work_task_select_repeat_year_view, null);

        this.hintView = (TextView)this.contentView.findViewById(R.id.tv_select_repeat_hint);
        ListView yearView = (ListView)this.contentView.findViewById(R.id.lv_select_repeat_year);

        yearView.setAdapter(this.adapter);
    }


    // 初始化数据
    public void initData() {

        UniqueList<Integer> monthDays;

        // The first call builds twelve empty month lists. Later calls clear them in place, so the
        // list objects already handed to the month grids stay the same.
        if (null == this.monthDays) {

            // 初始化月日期
            this.monthDays = new UniqueList<>();

            for (int i = 0; i < 12; i++) {

                monthDays = new UniqueList<>();
                this.monthDays.add(monthDays);
            }

        } else {

            int monthCount = this.monthDays.size();

            // A size other than 12 is only logged, and the clear still runs over whatever months
            // exist.
            if (12 != monthCount) {

                AppLogger.logError("workCalendar~", "WorkTaskSelectRepeatYearView, data is evver");
            }

            for (int i = 0; i < monthCount; i++) {

                monthDays = this.monthDays.get(i);
                monthDays.clear();
            }
        }

        //初始化已选择日期

        if (4 == this.taskData.getRepeatType()) { // 每年重复

            UniqueList<Integer> repeatDays = this.taskData.getDays();

            if (null != repeatDays) {

                int dayCount = repeatDays.size();
                int[] date;

                for (int i = 0; i < dayCount; i++) {

                    date = WorkTask.decodeMonthDay(repeatDays.get(i));

                    // A month index of 12 or more is logged and skipped, so one bad entry does not
                    // stop the rest from loading.
                    if (date[0] >= 12) {

                        AppLogger.logFatal("workCalendar~", "WorkTaskSelectRepeatYearView, day of year data error");

                        continue;
                    }

                    monthDays = this.monthDays.get(date[0]);
                    monthDays.add(date[1]);
                }
            }
        }
    }


    /*
    * 返回已选择的日期
    *
    * */
    public UniqueList<Integer> getSelectedDays() {

        // Builds a fresh list on each call, walking month by month and then day by day in stored
        // order, so the result is ordered by month first.
        UniqueList<Integer> result = new UniqueList<>();
        int monthCount = this.monthDays.size();
        UniqueList<Integer> days;
        int dayCount;

        for (int i = 0; i < monthCount; i++) {

            days = this.monthDays.get(i);
            dayCount = days.size();

            for (int j = 0; j < dayCount; j++) {

                result.add(WorkTask.encodeMonthDay(i, days.get(j)));
            }
        }

        return result;
    }


    //更新显示的内容
    private void updateDisplay() {

        boolean isChanged = false;

        //设置界面提示语（每年几月几日重复几次）
        int monthCount = this.monthDays.size();
        // The prefix is written up front, and the whole builder is replaced below if no month has
        // a day.
        StringBuilder hint = new StringBuilder(this.activity.getStringRes(R.string.task_will_every_year));
        int totalDayCount = 0;
        int dayCount;
        boolean hasData = false;
        UniqueList<Integer> days;
        int day;
        boolean isFirst = true;

        for (int i = 0; i < monthCount; i++) {

            days = this.monthDays.get(i);
            dayCount = days.size();

            if (dayCount > 0) {

                totalDayCount += dayCount;
                hasData = true;

                for (int j = 0; j < dayCount; j++) {

                    // A separator goes before every date but the first. For example, month index 2
                    // with day 4 followed by month 5 with day 0 reads as 3 month 5 day, then 6
                    // month 1 day.
                    if (!isFirst) {

                        hint.append(",");
                    }

                    isFirst = false;
                    day = days.get(j);
                    hint.append(i + 1);
                    hint.append(this.activity.getStringRes(R.string.month));
                    hint.append(day + 1);
                    hint.append(this.activity.getStringRes(R.string.day));
                }
            }
        }

        if (!hasData) {

            hint = new StringBuilder(this.activity.getStringRes(R.string.please_set_task_repeat_every_year));

        } else {

            hint.append(this.activity.getStringRes(R.string.repeat_a_time));
        }

        this.hintView.setText(hint.toString());

        // An empty selection always reports unchanged. A non-empty one counts as changed unless
        // the saved type is 4 and every encoded date matches the saved list in order.
        if (totalDayCount > 0) {

            isChanged = true;

            if (4 == this.taskData.getRepeatType()) { // 每年重复

                UniqueList<Integer> oldArray = this.taskData.getDays();
                int oldArrayCount = 0;

                if (null != oldArray) {

                    oldArrayCount = oldArray.size();
                }

                // Only lists of the same size are walked. dayCount counts the matching dates and
                // must reach oldArrayCount for no change.
                if (oldArrayCount == totalDayCount) {

                    dayCount = 0;

                    for (int i = 0; i < monthCount; i++) {

                        days = this.monthDays.get(i);
                        // totalDayCount is reused here as the size of the current month, since the
                        // total is no longer needed.
                        totalDayCount = days.size();

                        if (totalDayCount > 0) {

                            for (int j = 0; j < totalDayCount; j++) {

                                day = days.get(j);

                                if (WorkTask.encodeMonthDay(i, day) != oldArray.get(dayCount)) {

                                    break;
                                }

                                dayCount++;

                                hint.append(i + 1);
                                hint.append(this.activity.getStringRes(R.string.month));
                                hint.append(day + 1);
                                hint.append(this.activity.getStringRes(R.string.day));
                            }
                        }
                    }

                    if (dayCount == oldArrayCount) {

                        isChanged = false;
                    }
                }
            }
        }

        this.repeatView.setLoading(isChanged); //告知父界面数据是否已改变
    }


    /*
    * 刷新界面
    *
    * */
    public void refresh() {

        this.updateDisplay();

        if (null != this.adapter) {

            this.adapter.notifyDataSetChanged();
        }
    }


    /*
    * 返回重复日期年重复布局
    *
    * */
    public View getView() {

        return this.contentView;
    }


    // 返回某个月有多少天（年的2月按29天算）
    private static int daysInMonth(int month) {

        // Takes a 0-based month and shifts it to 1-based. February gives 29, so the 29th can
        // always be picked: 1 becomes 2 and gives 29, 3 becomes 4 and gives 30, 0 becomes 1 and
        // gives 31.
        month++;

        if (month == 2) {

            return 29;

        } else if (month == 4 || month == 6 || month == 9 || month == 11) {

            return 30;
        }

        return 31;
    }


    /*
    * 年重复月份适配器
    *
    * */
    private class YearAdapter extends BaseAdapter {

        private LayoutInflater inflater = null; // 布局填充引擎


        YearAdapter() {

            inflater = activity.getLayoutInflater();
        }


        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            YearItemHolder yearItemHolder;

            if (null == convertView) {

                convertView = inflater.inflate(R.layout.select_repeat_year_item, null);
                yearItemHolder = new YearItemHolder(convertView);
                convertView.setTag(yearItemHolder);

            } else {

                yearItemHolder = (YearItemHolder)convertView.getTag();
            }

            yearItemHolder.bind(position);

            return convertView;
        }

        @Override
        public int getCount() {

            // Twelve rows, one per month; the row position is the month index into monthDays.
            return 12;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }


        /*
        * 年重复月份封装类
        *
        * */
        private class YearItemHolder {

            /**
             * Set on each bind, so the click listener, which is created once per holder, writes
             * into the month the row currently shows even after the row is recycled.
             */
            private int monthIndex = 0; // 月份索引
            private TextView
                    titleView = null; // 年重复布局-月份-标题栏
            private CommonMonthView
                    monthView = null; // 年重复布局-月份-自定义日历控件


            /*
            * 构造函数
            *
            * */
            YearItemHolder(View itemView) {

                this.titleView = (TextView)itemView.findViewById(R.id.tv_month_title);
                this.monthView = (CommonMonthView)itemView.findViewById(R.id.mv_select_repeat_month);

                //初始化月重复自定义日历控件事件
                this.monthView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Clearing every month before adding makes the pick a single date for the
                        // whole year.
                        int monthCount = monthDays.size();

                        for (int i = 0; i < monthCount; i++) {

                            monthDays.get(i).clear();
                        }

                        monthDays.get(monthIndex).addFirst(position);

                        // updateDisplay rewrites the hint and the change state; refresh then
                        // redraws all month rows so the mark in the previous month disappears.
                        updateDisplay();

                        refresh();
                    }

                });
            }


            /*
            * 绑定数据到布局
            *
            * */
            void bind(int position) {

                this.monthIndex = position;
                // n_month is a format string that is given the 1-based month number.
                this.titleView.setText(String.format(activity.getStringRes(R.string.n_month), position + 1));

                // 更新日历
                this.monthView.setData(daysInMonth(position),
                        monthDays.get(position));
                // setData was given this month's own list from monthDays, so the grid redraws from
                // the live selection.
                this.monthView.refresh();
            }
        }
    }
}
