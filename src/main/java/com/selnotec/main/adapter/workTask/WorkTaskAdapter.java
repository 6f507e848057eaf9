/*
 * Shows the tasks of the data source's current day, reading the count and each RemindRepeatData
 * from WorkTaskListManager on every call. Each row gets a done or doing icon, based on whether the
 * task holds a day value for the manager's group id and current date. It also shows the title,
 * start and end dates, a priority marker and a repeat marker. Binding a task that is neither
 * enabled nor dismissed dismisses it and queues one TopicRequest, so each such task is requested
 * at most once. setAllChecked only forwards the flag to the listener and redraws; it changes no
 * task itself.
 */
package com.selnotec.main.adapter.workTask;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.workCalendar.WorkTaskListManager;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.viewData.RemindRepeatData;

public class WorkTaskAdapter extends BaseAdapter
{
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    /**
     * Optional; notifyListener does nothing while it is null.
     */
    private WorkTaskListener listener = null;
    private WorkTaskListManager dataSource = null;

    public interface WorkTaskListener {
        void onChanged(boolean check);
    }

    public WorkTaskAdapter(BaseActivity activity, WorkTaskListManager dataSource) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.dataSource = dataSource;
    }

    public void setListener(WorkTaskListener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears the flag before the rows are redrawn.
     */
    public void setAllChecked(boolean check) {
        notifyListener(check);
        notifyDataSetChanged();
    }

    private void notifyListener(boolean check) {
        if (listener == null) return;
        listener.onChanged(check);
    }

    @Override
    public int getCount() {
        return dataSource.getCurrentDayTaskCount();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getDayTask(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkTaskHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.work_task_item,null);
            holder = new WorkTaskHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WorkTaskHolder)convertView.getTag();
        }
        // The current date is read on each bind, so rows follow the manager's day once the adapter
        // is notified.
        holder.bind(dataSource.getCurrentDate(), dataSource.getDayTask(position));
        return convertView;
    }

    private class WorkTaskHolder
    {
        private ImageView stateIcon = null;
        private TextView titleView = null;
        private TextView startDateView = null;
        private TextView endDateView = null;
        private View priorityView = null;

        private RelativeLayout repeatView = null;

        WorkTaskHolder(View itemView) {
            stateIcon = (ImageView)itemView.findViewById(R.id.iv_task_state);
            titleView = (TextView)itemView.findViewById(R.id.tv_task_title);
            startDateView = (TextView)itemView.findViewById(R.id.tv_task_start_date);
            endDateView = (TextView)itemView.findViewById(R.id.tv_task_end_date);
            priorityView = itemView.findViewById(R.id.rl_task_priority);
            repeatView = (RelativeLayout)itemView.findViewById(R.id.rl_task_repeat);
        }

        void bind(int selDate, RemindRepeatData detail) {
            if (detail == null) return;
            // A task counts as done for a day only if it holds that date under this manager's
            // group id.
            boolean done = detail.containsDayValue(dataSource.getGroupId(), selDate);
            stateIcon.setImageResource(done ? R.drawable.task_state_done : R.drawable.task_state_doing);
            titleView.setText(detail.getDisplayName());
            // A zero start limit shows "..." and a zero end limit shows the no-end-date text.
            // Other values go through TimeUtil.formatSeconds with a yyyy.MM.dd pattern.
            startDateView.setText(detail.getStartLimit() == 0 ? "..." : TimeUtil.formatSeconds(detail.getStartLimit(), "yyyy.MM.dd"));
            endDateView.setText(detail.getEndLimit() == 0 ? activity.getStringRes(R.string.no_end_date) : TimeUtil.formatSeconds(detail.getEndLimit(), "yyyy.MM.dd"));
            // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned whether
            // or not a task has priority 1.
            priorityView.setVisibility(detail.getOrderIndex() == 1 ? View.VISIBLE : View.INVISIBLE);
            // Repeat type 0 hides the repeat marker and frees its space.
            repeatView.setVisibility(detail.getRepeatType() == 0 ? View.GONE : View.VISIBLE);

            // Dismissing before queuing means a rebind of the same task sends no second request.
            if (detail.isEnabled() || detail.isDismissed()) return;
            detail.dismiss();
            activity.addTask(TopicRequest.ofIdAndCount(detail.getSelectedIndex(), detail.getRemindId()));
        }
    }
}
