/*
 * Lists the user's devices in a ListView and lets a tapped device be removed. The
 * DeviceListManager owns the data, and the ClientMemberAdapter is built over the manager's device
 * map, so changes in the manager appear after notifyDataSetChanged. On resume a loading dialog
 * opens and the list is requested; a handler 8 reply with sub-command 22 closes it. Confirming a
 * delete sends ProcessMessage 23 with the device name, and names delivered on event-bus label 3
 * are then removed from the manager and the list is redrawn.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.AccountAndSecurityActivity;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ClientMemberAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.bus.EventBus;
import com.selnotec.main.bus.Subscriber;
import com.selnotec.main.bus.ThreadMode;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.list.DeviceListManager;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.viewData.MemberInfo;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.LinkedList;

@ViewLayoutId(R.layout.account_and_security)
public class AccountAndSecurityView extends BaseView {
	/**
	 * The same activity as the base class's activity, kept with its concrete type.
	 */
	private AccountAndSecurityActivity activity3;
	private ListView deviceListView;
	private ClientMemberAdapter deviceAdapter;
	private DeviceListManager deviceManager;
	private WaitDialog loadingDialog;
	/**
	 * Taken from the user's admin flag on resume; it picks which prompt the delete dialog shows.
	 */
	private boolean passwordRequiredNextTime;

	public AccountAndSecurityView() {
		deviceListView = null;
		activity3 = null;
		loadingDialog = null;
		deviceManager = new DeviceListManager();
		// The adapter wraps the manager's own map, so both always refer to the same device data.
		deviceAdapter = new ClientMemberAdapter(deviceManager.getDeviceMap());
	}

	public static AccountAndSecurityView newInstance(AccountAndSecurityActivity activity) {
		AccountAndSecurityView fragment = new AccountAndSecurityView();
		fragment.attachActivity(activity);
		return fragment;
	}

	@Override
	public void attachActivity(BaseActivity baseActivity) {
		// Attaching the same activity again returns early, so the manager's message handler is not
		// registered twice.
		if(activity3 == baseActivity){
			return;
		}
		super.attachActivity(baseActivity);
		this.activity3 = (AccountAndSecurityActivity) baseActivity;
		deviceAdapter.setActivity(this.activity3);
		deviceManager.registerMessageHandler(activity3);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		deviceListView = rootView.findViewById(R.id.lv_equipments);

		// The adapter needs the list view before bindDeviceList sets it as the list's adapter.
		deviceAdapter.setListView(deviceListView);

		bindDeviceList();

		return rootView;
	}

	private void bindDeviceList() {
		deviceManager.setListener("device_list", new ConfirmDialogs.DataChangeListener() {
			@Override
			public void onDataChanged(boolean value) {
				if (deviceAdapter != null) {
					deviceAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onItemChanged(int index, int scrollPosition, String key) {
			}
		});
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long which) {
				// Taps on row 0 are ignored, and so are rows the manager has no device for.
				if (position == 0) {
					return;
				}
				MemberInfo device = deviceManager.getDevice(position);
				if (device == null) {
					return;
				}
				showDeleteDialog(device);
			}
		});
		deviceListView.setAdapter(deviceAdapter);
	}

	private void showDeleteDialog(final MemberInfo item) {
		final String name = item.getName();
		int promptResId = passwordRequiredNextTime ? R.string.delc_to_input_pass_next_time : R.string.delc_to_input_pass_next_time1;
		new CommonDialog.Builder(activity3)
				.setCancelType(2)
				.setTitle(String.format(activity3.getStringRes(R.string.delete_str), item.getNickname()))
				.setMessageRes(promptResId)
				.setConfirmButtonResColor(R.string.delete, R.color.red, new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {
						StatisticsHelper.reportCount(10007, 0);
						// The device is named by its name in slot 0 of the message.
						ProcessMessage m = ProcessMessage.create(23);
						m.setDeviceInfo(0, name);
						activity3.addTask(m);
						return true;
					}
				})
				.setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {
						return true;
					}
				})
				.show();
	}

	@Subscriber(label = 3, threadMode = ThreadMode.MainThread)
	public void refreshDeviceList(LinkedList<String> deviceNames) {
		// A null or empty list changes nothing and skips the redraw.
		if (deviceNames == null || deviceNames.size() == 0) {
			return;
		}
		for (String name : deviceNames) {
			deviceManager.onMemberDelete(name);
		}
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		// Only when the view can be reused is the list reloaded and the admin flag refreshed; a
		// null user keeps the previous flag.
		if (isReusable()) {
			setLoadingVisible(true);
			deviceManager.requestDeviceList(activity3);
			UserViewData userViewData = activity3.getMainApp().getUserViewData();
			if (userViewData != null) {
				passwordRequiredNextTime = userViewData.isAdmin();
			}
		}
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();
		EventBus.getInstance().unregister(this);
	}

	/**
	 * One dialog is created lazily and reused; showing it while it is already visible does
	 * nothing.
	 */
	private void setLoadingVisible(boolean visible) {
		if (visible) {
			if (loadingDialog == null) {
				loadingDialog = new WaitDialog(activity3);
			}
			if (loadingDialog.isShowing()) {
				return;
			}
			// After 30000 ms the dialog times out; if the network monitor reports state 0 a
			// network error is also shown.
			loadingDialog.showTimed(activity3.getStringRes(R.string.company_contacts_loading), 30000, new WaitDialog.TimeoutCallback() {
				@Override
				public boolean shouldDismiss() {
					if (activity3.getMainApp().getNetworkMonitor().getState() == 0) {
						activity3.showMessage(activity3.getStringRes(R.string.net_error_please_check));
					}
					return true;
				}
			});
		} else {
			if (loadingDialog == null) {
				return;
			}
			if (!loadingDialog.isShowing()) {
				return;
			}
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void registerCallbacks() {
		// Sub-command 22 is the reply that ends the loading started in onResumeView; other
		// sub-commands are ignored.
		registerHandler(8, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message message) {
				ProcessMessage request = ProcessMessage.fromBundle(message.getData());
				switch (request.getSubCMD()) {
					case 22:
						setLoadingVisible(false);
						break;
					default:
						break;
				}
			}
		});
	}
}
