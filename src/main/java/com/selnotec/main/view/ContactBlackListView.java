/*
 * Lists blacklisted contacts through a BlackListManager created in onCreateView. A data-change
 * listener redraws the list and toggles the empty hint. A tap opens the contact's details, and a
 * remove callback takes the contact off the blacklist. Each time the view resumes it queues a
 * GroupSettingProcess subcommand 7 task.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ContactBlackListActivity;
import com.selnotec.main.adapter.BlackListAdapter;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.objmgr.list.BlackListManager;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.widget.ConfirmDialogs;

public class ContactBlackListView extends BaseView {
	private BlackListManager dataManager;
	private RecyclerView recyclerView = null;
	private RelativeLayout loadingLayout = null;
	private BlackListAdapter adapter;
	private TextView nullHintText;

	public ContactBlackListView() {
		setLayoutRes(R.layout.act_contact_black_list);
	}

	public static ContactBlackListView newInstance(ContactBlackListActivity activity) {
		ContactBlackListView view = new ContactBlackListView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle saved) {
		super.onCreateView(inflater, group, saved);
		this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rvContactBlackList);
		this.loadingLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_loading);
		this.nullHintText = (TextView) this.rootView.findViewById(R.id.tvNullHint);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
		// A new manager is created and registered every time the view is created, and the adapter
		// reads from it.
		this.dataManager = new BlackListManager();
		this.dataManager.registerHandlers(this.activity);

		this.adapter = new BlackListAdapter(this.activity, this.dataManager);
		this.recyclerView.setAdapter(this.adapter);

		bindListeners();
		return this.rootView;
	}

	private void bindListeners() {
		this.dataManager.setListener("1/", new ConfirmDialogs.DataChangeListener() {
			@Override
			public void onDataChanged(boolean changed) {
				adapter.notifyDataSetChanged();
				// changed true hides the empty hint and false shows it.
				nullHintText.setVisibility(changed ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onItemChanged(int start, int count, String tag) {
			}
		});

		this.adapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// getMember can return null for the position, and such taps are ignored.
				HeadViewData member = dataManager.getMember(position);
				if (member == null) {
					return;
				}
				ActivitySwitcher.switchToFriendDetail(activity, member.getKey());
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});

		// This second setItemClickListener call passes a RemoveListener, which receives the
		// position of an item to remove.
		this.adapter.setItemClickListener(new BlackListAdapter.RemoveListener() {
			@Override
			public void onRemove(int position) {
				// Removal marks the member as not blacklisted. A null member is skipped, as with
				// taps.
				HeadViewData member = dataManager.getMember(position);
				if (member == null) {
					return;
				}
				//设置是否在黑名单中
				BlackListManager.setBlackListedFor(activity, member, false);
			}
		});
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		// Every resume re-queues the task, not only the first one.
		this.activity.addTask(GroupSettingProcess.ofSubCmd(7));
	}
}
