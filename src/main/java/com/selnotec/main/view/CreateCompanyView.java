/*
 * Collects a company name and sends a subcommand 5 EnterpriseProcess to create the company. onShow
 * binds the clear button, a text watcher and the submit button, which checks for a non-blank name,
 * network state 3 and no pending request. On submit it shows a 5000 ms wait dialog, records
 * pendingRequestId and queues the task. The command 41 reply hides the dialog. On success it
 * updates the stored user data, opens the enterprise main page and passes a filter naming the
 * personal index and create-company activities to showWidget. On failure it clears
 * pendingRequestId and shows the returned text or a default message.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.CreateCompanyActivity;
import com.selnotec.main.activity.PersonalIndexActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.viewData.DayDetail;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.WaitDialog;

public class CreateCompanyView extends BaseView {
	private static final String TAG = "CreateCompanyView";

	private EditText companyNameEdit = null;
	private ImageView clearButton = null;
	private Button operationButton = null;

	private WaitDialog loadingDialog = null;
	/**
	 * 0 means no request is pending. Any other value blocks new submissions until a failure reply
	 * or the dialog timeout resets it, and a success reply leaves it set.
	 */
	private int pendingRequestId = 0;
	private TextWatcher textWatcher;

	public CreateCompanyView() {
		setLayoutRes(R.layout.act_create_company);
	}

	public static CreateCompanyView newInstance(BaseActivity activity) {
		CreateCompanyView view = new CreateCompanyView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.companyNameEdit = (EditText) rootView.findViewById(R.id.et_company_name);
		this.clearButton = (ImageView) rootView.findViewById(R.id.iv_del);
		this.operationButton = (Button) rootView.findViewById(R.id.btn_operation);
		return rootView;
	}

	@Override
	public void onShow() {
		super.onShow();
		this.clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				companyNameEdit.setText("");
			}
		});
		this.textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The whole field is checked rather than the changed part. Empty hides the clear
				// icon and disables submit, while before the first edit the layout's initial state
				// applies.
				boolean isEmpty = TextUtils.isEmpty(companyNameEdit.getText());
				clearButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
				operationButton.setEnabled(!isEmpty);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		this.companyNameEdit.addTextChangedListener(this.textWatcher);

		this.operationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = companyNameEdit.getText().toString();
				// A name of only spaces such as "   " is rejected, but a valid title is sent
				// untrimmed.
				if (title.trim().length() == 0) {
					activity.showMessageRes(R.string.company_name_cannot_with_all_blank);
					return;
				}

				int socketState = activity.getMainApp().getNetworkMonitor().getState();
				// Any network monitor state other than 3 stops the request before the dialog
				// shows.
				if (socketState != 3) {
					activity.showMessageRes(R.string.net_error_please_check);
					return;
				}

				if (pendingRequestId != 0) {
					activity.showMessageRes(R.string.company_is_creating);
					return;
				}
				toggleCreatingDialog(true);
				activity.closeSoftInput(companyNameEdit);

				// The elapsed seconds mark a request as in flight until a failure or a timeout
				// resets the value.
				pendingRequestId = TimeUtil.getElapsedSeconds();

				EnterpriseProcess process = EnterpriseProcess.ofSubCmd(5);
				process.setTitle(title);
				activity.addTask(process);
			}
		});
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(41, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				EnterpriseProcess process = EnterpriseProcess.fromBundle(msg.getData());
				switch (process.getSubCMD()) {
					case 5: {
						toggleCreatingDialog(false);
						// The reply carries its results in general-purpose fields: isVisible holds
						// success, getReturnString the message, getRegion the day id, getTitle the
						// key, getDescription the note and getPageIndex the count.
						boolean result = process.isVisible();
						String title = process.getReturnString();
						int id = process.getRegion();
						String hashKey = process.getTitle();
						String info = process.getDescription();
						int size = process.getPageIndex();
						process.getLimit();
						process.getCount();
						if (result) {
							HistoryLoginUser lastUser = activity.getMainApp().getHistoryUserData();
							if (lastUser != null) {
								AppLogger.logDebug("personalAccount", TAG + "(onBackGroundMsg): Create");
								lastUser.setPersonalIndex(false);
							}

							UserViewData userViewData = activity.getMainApp().getUserViewData();
							if (userViewData != null) {
								DayDetail dayDetail = userViewData.findDay(id).getDetail();
								dayDetail.setTitle(hashKey);
								dayDetail.setNote(info);
								dayDetail.setCount(size);
								dayDetail.setFlag((byte) 0);
							}

							// The selected index is set to 0 before switching to the enterprise
							// main page.
							activity.getMainApp().setSelectedIndex(0);

							activity.showMessageRes(R.string.success_to_create_company);
							ActivitySwitcher.switchToEnterpriseMain(activity);
							activity.showWidget(new ConfirmDialogs.ActivityFilter() {
								@Override
								public boolean accept(String name) {
									return PersonalIndexActivity.class.getName().equals(name) ||
											CreateCompanyActivity.class.getName().equals(name);
								}
							});
						} else {
							// An empty failure text falls back to the default
							// fail_to_create_company message.
							if (TextUtils.isEmpty(title)) {
								title = activity.getStringRes(R.string.fail_to_create_company);
							}
							pendingRequestId = 0;
							activity.showMessage(title);
						}
						break;
					}

					default: {
						break;
					}
				}
			}
		});
	}

	/**
	 * true shows the wait dialog unless it is already showing, so a second call does not restart
	 * the timer. After 5000 ms the timeout callback shows a message, clears pendingRequestId and
	 * returns true. false dismisses the dialog only if it exists and is showing.
	 */
	private void toggleCreatingDialog(boolean isRequest) {
		if (isRequest) {		//发起创建企业请求时显示等待对话框
			if (this.loadingDialog == null) {
				this.loadingDialog = new WaitDialog(activity);
			}
			if (this.loadingDialog.isShowing()) {
				return;
			}
			String text = this.activity.getStringRes(R.string.company_is_creating_wait);
			this.loadingDialog.showTimedCancelable(text, 5000, null, new WaitDialog.TimeoutCallback() {
				@Override
				public boolean shouldDismiss() {		//创建企业超时
					activity.showMessageRes(R.string.timeout_creating_company);
					pendingRequestId = 0;
					return true;
				}
			});
		} else {
			if (this.loadingDialog == null) {
				return;
			}
			if (!this.loadingDialog.isShowing()) {
				return;
			}
			this.loadingDialog.dismiss();
		}
	}
}
