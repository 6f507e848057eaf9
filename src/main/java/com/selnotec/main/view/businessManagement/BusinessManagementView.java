/*
 * Shows a menu screen with department and staff management entries for one enterprise. The factory
 * binds the host, which must be a BusinessManagementActivity. getHeadLoader must then supply the
 * enterprise id: until it does, the id stays -1 and every click only shows an error message.
 * handleKey reports whether a key equals that id.
 */
package com.selnotec.main.view.businessManagement;

import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.BusinessManagementActivity;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.view.BaseView;

public class BusinessManagementView extends BaseView {

	public static BusinessManagementView newInstance(BaseActivity activity) {

		BusinessManagementView view = new BusinessManagementView();
		view.attachActivity(activity);
		return view;
	}

	private BusinessManagementActivity managementActivity = null;

	/**
	 * -1 marks that no enterprise id has been set yet; onClickView checks for it.
	 */
	private int enterpriseId = -1;
	
	public BusinessManagementView() {
		setLayoutRes(R.layout.act_business_management);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);

		this.managementActivity = (BusinessManagementActivity) activity;
	}

	public void getHeadLoader(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	@Override
	public boolean handleKey(int key) {

		return enterpriseId == key;
	}

	@Override
	public void onClickView(View v) {
		
		if (enterpriseId == -1) {
			managementActivity.showMessageRes(R.string.enterprise_data_error_exit_and_try_again);
			return;
		}
		
		switch (v.getId()) {
		case R.id.cvDepartMgr:

			// Department management opens only when the network monitor state is 3. State 0 shows
			// the network error message, and any other state shows the loading message.
			if (managementActivity.getMainApp().getNetworkMonitor().getState() == 3) {//数据已准备就绪，跳转
				StatisticsHelper.reportCount(10019, 0);
				ActivitySwitcher.switchToDepartmentManagement(managementActivity, enterpriseId);
			} else if (managementActivity.getMainApp().getNetworkMonitor().getState() == 0) {//数据未准备就绪，提示

				managementActivity.showMessageRes(R.string.net_error_please_check);
			} else {

				managementActivity.showMessageRes(R.string.msg_loading_please_hold_on);
			}

			break;
		case R.id.cvStaffMgr:
			// Staff management opens without a network state check, after the click is counted.
			StatisticsHelper.reportCount(10020, 0);
			ActivitySwitcher.switchToStaffManagement(managementActivity, enterpriseId);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onReleaseView() {

		super.onReleaseView();
		// The activity reference is cleared, so no clicks may reach this view after release.
		managementActivity = null;
	}
}
