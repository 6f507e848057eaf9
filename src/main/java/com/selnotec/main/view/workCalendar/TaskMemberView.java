/*
 * Lists the work's attachments through a WorkTaskAttachAdapter built from the shared member list
 * and the remind data. The constructor registers a data-change listener under the key "2/", so
 * changes to the member list re-notify the adapter. setActivity must come before initView, which
 * inflates the layout and binds the adapter to its ListView. refresh triggers the same notify on
 * demand.
 */
package com.selnotec.main.view.workCalendar;

import android.view.View;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.workCalendar.WorkTaskActivity;
import com.selnotec.main.adapter.workTask.WorkTaskAttachAdapter;
import com.selnotec.main.objmgr.workCalendar.WorkTaskMemberList;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.widget.ConfirmDialogs;

class TaskMemberView
{
	private WorkTaskActivity        activity = null;
	private View                    rootView = null;
	private WorkTaskAttachAdapter   attachAdapter = null;

	/*******************************************************************************************
	 Public methods
	 *******************************************************************************************/
	public TaskMemberView(WorkTaskView workTaskView, RemindRepeatData remindRepeatData)
	{
		WorkTaskMemberList memberList = workTaskView.getMemberManager();
		attachAdapter = new WorkTaskAttachAdapter(memberList, remindRepeatData);

		// refresh the attachments when the list is changed
		memberList.setListener("2/", new ConfirmDialogs.DataChangeListener()
		{
			@Override
			public void onDataChanged(boolean scrollToBottom)
			{
				attachAdapter.notifyDataSetChanged();
			}

			@Override
			public void onItemChanged(int index, int count, String obj)
			{

			}
		});
	}

	public void setActivity(WorkTaskActivity activity)
	{
		this.activity = activity;
		// The adapter receives the activity here, so this call must come before initView binds it
		// to the list.
		attachAdapter.setActivity(this.activity);
	}

	public void initView()
	{
		rootView = View.inflate(activity, R.layout.act_work_task_attach, null);
		ListView attachList = rootView.findViewById(R.id.lv_attach);
		attachList.setAdapter(attachAdapter);
	}

	public View getView()
	{
		return rootView;
	}

	/**
	 * Only re-notifies the adapter; the list's data still comes from the shared member list and
	 * remind data.
	 */
	public void refresh()
	{
		// notify to update the list item view
		if(attachAdapter != null)
		{
			attachAdapter.notifyDataSetChanged();
		}
	}

	public void clear()
	{
	}
}
