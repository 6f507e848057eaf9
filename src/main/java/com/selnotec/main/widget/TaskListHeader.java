/*
 * Inflates the task list header and exposes setters for its task type text, the filter row's click
 * listener and visibility, and the head row's visibility. Hiding uses GONE, so hidden rows take no
 * space. getView returns the inflated view for the caller to attach.
 */
package com.selnotec.main.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;

public class TaskListHeader {


    private View rootView = null;
    private RelativeLayout headView = null;
    private TextView taskTypeText = null;
    private RelativeLayout filterLayout = null;

    public TaskListHeader(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.work_task_list_head, null);
        headView = (RelativeLayout)rootView.findViewById(R.id.rlListHead);
        taskTypeText = (TextView)rootView.findViewById(R.id.tv_task_type);
        filterLayout = (RelativeLayout)rootView.findViewById(R.id.rl_filter);
    }

    public View getView() {
        return rootView;
    }

    public void setTaskType(String text){
        taskTypeText.setText(text);
    }

    public void setFilterClickListener(View.OnClickListener listener) {
        filterLayout.setOnClickListener(listener);
    }

    public void setFilterVisible(boolean visible) {
        filterLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeadVisible(boolean visible) {
        headView.setVisibility(visible? View.VISIBLE:View.GONE);
    }
}
