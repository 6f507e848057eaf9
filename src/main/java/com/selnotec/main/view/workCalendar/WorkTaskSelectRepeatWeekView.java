/*
 * Keeps the weekly-repeat choice: a seven-row list of weekdays where any set of days can be
 * toggled, plus a hint line that lists them. Picks are row positions 0–6, kept in selectedDays in
 * ascending order. Removals drop a value, and additions go through insertDay, which keeps the
 * order. The constructor fills the selection from taskData, setActivity builds the adapter from
 * the activity's inflater, and initView must come after that to attach the adapter. Each change
 * rebuilds the hint and tells the parent's setLoading whether the days differ from the saved
 * weekly days.
 */
package com.selnotec.main.view.workCalendar;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.viewData.RemindRepeatData;

/*
* 选择重复日期界面的周重复数据管理显示类
*
* */
class WorkTaskSelectRepeatWeekView {

    private WorkTaskSelectRepeatActivity
            activity = null; //上下文
    private WorkTaskSelectRepeatView
            repeatView = null; //父界面
    private View
            contentView = null; //重复日期周重复布局
    private TextView
            hintView = null; //重复日期周重复布局-提示文字
    private WeekAdapter
            adapter = null; // 重复日期周重复布局-周重复星期几适配器
    /**
     * Ascending row positions 0–6; the order matters because change detection compares this list
     * position by position with the saved days.
     */
    private UniqueList<Integer>
            selectedDays = null; //重复日期周重复布局-已选择的日期
    private RemindRepeatData taskData = null; // 任务数据


    /*
    * 构造函数
    *
    * */
    public WorkTaskSelectRepeatWeekView(WorkTaskSelectRepeatView repeatView,
                                         RemindRepeatData taskData) {

        this.repeatView = repeatView;
        this.taskData = taskData;
        this.initData();
    }


    public void setActivity(WorkTaskSelectRepeatActivity activity) {

        this.activity = activity;
        // The adapter's constructor reads the activity's layout inflater, so it cannot be built
        // before the activity is set.
        this.adapter = new WeekAdapter();
    }


    // 初始化界面
    public void initView() {

        this.contentView = View.inflate(this.activity, R.layout.act_work_task_select_repeat_week_view, null);

        this.hintView = (TextView)this.contentView.findViewById(R.id.tv_select_repeat_hint);
        ListView weekView = (ListView)this.contentView.findViewById(R.id.lv_select_week_type);

        weekView.setAdapter(this.adapter);

        // 初始化周重复列表事件
        weekView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggles the tapped day: a selected day is removed and an unselected one is
                // inserted in order.
                if (selectedDays.contains(position)) {

                    // Integer.valueOf makes this remove the value itself rather than the element
                    // at index position.
                    selectedDays.remove(Integer.valueOf(position));

                } else {

                    insertDay(position);
                }

                updateDisplay();
                adapter.notifyDataSetChanged();
            }

        });
    }


    // 插入星期
    private void insertDay(int weekDay) {

        // Inserts before the first larger value or else appends, which keeps the list sorted. For
        // example, [1, 3, 5] plus 4 stops at i = 2 and gives [1, 3, 4, 5], while plus 6 runs off
        // the end and is appended. The caller passes only days that are not yet present.
        int dayCount = this.selectedDays.size();
        int i;

        for (i = 0; i < dayCount; i++) {

            if (weekDay < this.selectedDays.get(i)) {

                this.selectedDays.insert(i, weekDay);
                break;
            }
        }

        if (i == dayCount) {

            this.selectedDays.add(weekDay);
        }
    }


    //更新显示的内容
    private void updateDisplay() {

        //设置界面提示语（每周几重复几次）
        StringBuilder hint = new StringBuilder();
        int hintCount = this.selectedDays.size();

        if (hintCount > 0) {

            hint.append(this.activity.getStringRes(R.string.task_will_every_week));

            // hintCount becomes the last index, so the last day is written without a trailing
            // separator.
            hintCount--;

            for (int i = 0; i < hintCount; i++) {

                hint.append(RemindRepeatData.getWeekDayText(this.activity, this.selectedDays.get(i)));
                hint.append("，");
            }

            hint.append(RemindRepeatData.getWeekDayText(this.activity, this.selectedDays.get(hintCount)));

            hint.append(this.activity.getStringRes(R.string.remind_repeat));

            this.hintView.setText(hint.toString());

        } else {

            this.hintView.setText(this.activity.getStringRes(R.string.please_set_task_repeat_every_week));
        }

        boolean isChanged = false;
        int newArrayCount = this.selectedDays.size();

        // An empty selection always reports unchanged, whatever was saved. A non-empty one counts
        // as changed unless it matches the saved weekly days.
        if (newArrayCount > 0) {

            isChanged = true;

            if (this.taskData.getRepeatType() == 2) { // 每周重复

                UniqueList<Integer> oldArray = this.taskData.getDays();
                int oldArrayCount = 0;

                if (null != oldArray) {

                    oldArrayCount = oldArray.size();
                }

                // Only lists of the same length are compared. The loop leaves hintCount equal to
                // oldArrayCount only when no position differed.
                if (oldArrayCount == newArrayCount) {

                    for (hintCount = 0; hintCount < oldArrayCount; hintCount++) {

                        if (this.selectedDays.get(hintCount) != oldArray.get(hintCount)) {

                            break;
                        }
                    }

                    if (hintCount == oldArrayCount) {

                        isChanged = false;
                    }
                }
            }
        }

        this.repeatView.setLoading(isChanged);
    }


    // 初始化数据
    public void initData() {

        // 初始化已选择日期
        if (null == this.selectedDays) {

            this.selectedDays = new UniqueList<>();

        } else {

            this.selectedDays.clear();
        }

        // Saved days are copied only for type 2 (weekly); any other saved type starts with
        // positions 0–4 selected.
        if (2 == this.taskData.getRepeatType()) { // 每周重复

            UniqueList<Integer> repeatDays = this.taskData.getDays();

            if (null != repeatDays) {

                int dayCount = repeatDays.size();

                for (int i = 0; i < dayCount; i++) {

                    this.selectedDays.add(repeatDays.get(i));
                }
            }

        } else {

            // 默认选中前5项
            for (int i = 0; i < 5; i++) {

                this.selectedDays.add(i);
            }
        }
    }


    /*
    * 返回已选择的日期
    *
    * */
    public UniqueList<Integer> getSelectedDays() {

        // Returns the field itself, so the caller sees later toggles.
        return this.selectedDays;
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
    * 返回重复日期周重复布局
    *
    * */
    public View getView() {

        return this.contentView;
    }


    /*
    * 周重复星期几适配器
    *
    * */
    private class WeekAdapter extends BaseAdapter {

        private LayoutInflater inflater = null; // 布局填充引擎


        WeekAdapter() {

            inflater = activity.getLayoutInflater();
        }


        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            WeekItemHolder weekItemHolder;

            // Recycled rows are reused, and the holder is kept in the view's tag so each row looks
            // up its icon and label only once.
            if (null == convertView) {

                convertView = inflater.inflate(R.layout.select_repeat_week_item, null);
                weekItemHolder = new WeekItemHolder(convertView);
                convertView.setTag(weekItemHolder);

            } else {

                weekItemHolder = (WeekItemHolder)convertView.getTag();
            }

            weekItemHolder.bind(position);

            return convertView;
        }

        @Override
        public int getCount() {

            // Seven fixed rows; the row position is the weekday index passed to getWeekDayText and
            // stored in selectedDays.
            return 7;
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
		 *  星期封装类
		 */
        private class WeekItemHolder {

            private ImageView
                    icon = null; // 周重复布局-星期-对号
            private TextView
                    label = null; // 周重复布局-星期-标签


            /*
            * 构造函数
            *
            * */
            WeekItemHolder(View itemView) {

                this.icon = (ImageView)itemView.findViewById(R.id.iv_select_repeat);
                this.label = (TextView)itemView.findViewById(R.id.tv_select_repeat);
            }


            /*
            * 绑定数据到布局
            *
            * */
            void bind(int position) {

                // The label is the week string followed by the weekday text for this position.
                this.label.setText(String.format("%s%s", activity.getStringRes(R.string.week),
                        RemindRepeatData.getWeekDayText(activity, position)));

                // The check mark shows only for positions in selectedDays, and a null list hides
                // it.
                this.icon.setVisibility((selectedDays != null && selectedDays.contains(position)) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
