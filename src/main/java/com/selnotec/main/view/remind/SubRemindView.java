/*
 * One page of the reminder pager, listing either the main (type 0) or secondary (type 1) list of
 * the shared ChatObjectManager through a RemindItemAdapter. On resume it registers itself under
 * the key "1/" for data changes and refreshes the list; release removes that listener. Tapping a
 * row looks up the same list by position and opens that reminder's detail screen.
 */
package com.selnotec.main.view.remind;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.remind.RemindMainActivity;
import com.selnotec.main.adapter.remind.RemindItemAdapter;
import com.selnotec.main.objmgr.list.ChatObjectManager;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.ReminderData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

@SuppressLint("ValidFragment")
public class SubRemindView extends BaseView implements DataChangeListener {

	private RemindMainActivity remindActivity = null;
	private	ChatObjectManager remindData = null;

	private int type = 0;
	
	private ListView listView = null;
	private RemindItemAdapter listAdapter = null;
	
	/**
	 * Private, so instances come only from newInstance, which attaches the activity right away.
	 */
	private SubRemindView(int type){
		setLayoutRes(R.layout.sub_remind_view_layout);
		this.type = type;
	}
	
	public static SubRemindView newInstance(BaseActivity activity, int type){
		SubRemindView view = new SubRemindView(type);
		view.attachActivity(activity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity activity) {
		if(remindActivity == activity){
			return;
		}
		super.attachActivity(activity);
		remindActivity = (RemindMainActivity)activity;
		remindData = remindActivity.getMainApp().getChatObjectManager();
		// The adapter is built here with the page type, so it already exists when onCreateView
		// assigns it to the list.
		listAdapter = new RemindItemAdapter(remindActivity, type);
		inflateView();
	}

	/**
	 * Registers the change listener on every resume under a fixed key, then redraws the current
	 * data.
	 */
	@Override
	public void onResumeView() {
		// 注册数据变化监听
		remindData.setListener("1/", this);
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		listView = (ListView) rootView.findViewById(R.id.finished_pull_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index,
					long id) {
				ReminderData data = null;
				// A type other than 0 or 1 leaves data null, and the tap is ignored.
				if(type == 0){
					data = remindData.getMain(index);
				}else if(type == 1){
					data = remindData.getSecondary(index);
				}
				if(data == null){
					return;
				}
				// 点击事件进入事件详情界面
				ActivitySwitcher.switchToRemindDetail(remindActivity, data.getRemindId());
			}
		});
		listView.setAdapter(listAdapter);
		return rootView;
	}

	@Override
	public void onDataChanged(boolean clearAll) {
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
		// A clear-all change also shows the activity's prohibit dialog, besides the redraw.
		if(clearAll && remindActivity != null){
			remindActivity.showProhibitDialog();
		}
	}

	@Override
	public void onItemChanged(int what, int key, String obj) {}
	
	@Override
	public void onReleaseView() {
		super.onReleaseView();
		// Nulling remindData after removing the listener makes a repeated release a no-op.
		if(remindData != null){
			remindData.removeListener("1/");
			remindData = null;
		}
	}

}
