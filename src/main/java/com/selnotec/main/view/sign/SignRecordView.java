/*
 * Shows a two-entry menu: one entry opens the department record screen for a company id, and the
 * other opens the current user's own records. The id arrives through getHeadLoader and stays -1
 * until then, and handleKey compares against it. Before opening anything, the department entry
 * looks up the user's position in that company through the friend group manager. When the position
 * is not yet known, it queues a request for it instead.
 */
package com.selnotec.main.view.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.sign.SignRecordActivity;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;

public class SignRecordView extends BaseView {
	private SignRecordActivity hostActivity = null;
	private RelativeLayout readDepartmentLayout = null;
	private RelativeLayout readMineLayout = null;

	/**
	 * -1 marks that no id has been given yet.
	 */
	private int companyId = -1;

	public SignRecordView() {
		setLayoutRes(R.layout.sign_record);
	}

	public static SignRecordView create(BaseActivity activity){
		SignRecordView signRecordView = new SignRecordView();
		signRecordView.attachActivity(activity);
		return signRecordView;
	}

	@Override
	public void attachActivity(BaseActivity brotherActivity) {
		hostActivity = (SignRecordActivity) brotherActivity;
		super.attachActivity(brotherActivity);
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup viewGroup, Bundle paramBundle) {
		super.onCreateView(paramLayoutInflater, viewGroup, paramBundle);
		readDepartmentLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_read_department_sign_record);
		readMineLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_read_my_sign_record);
		bindListeners();
		return rootView;
	}

	public void getHeadLoader(int reserved) {
		this.companyId = reserved;
	}

	@Override
	public boolean handleKey(int key) {
		return companyId == key;
	}

	private void bindListeners() {
		// 查看部门签到
		readDepartmentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (companyId == -1) {
					hostActivity
					        .showMessage(hostActivity.getStringRes(R.string.enterprise_data_error_exit_and_try_again));
					return;
				}
				// Position -1 means not yet fetched: a message is shown and an
				// EnterpriseGroupProcess with sub command 14, carrying the id at index 0, is
				// queued through addTask. Position 0 means no permission, and only a value above 0
				// opens the screen.
				int permissionId = hostActivity.getMainApp().getFriendGroupManager()
						.getPosition(companyId);
				if (permissionId == -1) { // 尚未获取到权限
					hostActivity.showMessage(hostActivity.getStringRes(R.string.data_not_init));
					EnterpriseGroupProcess message = EnterpriseGroupProcess.ofSubCmd(14);
					message.setEnterpriseIdAt(0, companyId);
				    hostActivity.addTask(message);
					return;
				} else if (permissionId == 0) { // 没有权限
					hostActivity.showMessage(hostActivity
							.getStringRes(R.string.not_have_limit_to_read_derecord));
					return;
				} else if (permissionId > 0) { // 有权限
					ActivitySwitcher.switchToSignReadDeRecord(hostActivity,
							companyId);
				}
			}
		});
		// 查看我的签到
		readMineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserViewData senderData = hostActivity.getMainApp()
						.getUserViewData();
				// The user's own view data must already be loaded; its key and the company id are
				// passed on to the per-user screen.
				if (senderData == null) {
					hostActivity.showMessage(hostActivity
							.getStringRes(R.string.msg_loading_please_hold_on));
					return;
				}
				ActivitySwitcher.switchToSignReadUserRecordToday(hostActivity,
						senderData.getKey(), companyId);
			}
		});
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
	}
}
