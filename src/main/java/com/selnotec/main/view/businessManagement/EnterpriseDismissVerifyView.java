/*
 * Shows the screen for disbanding an enterprise after SMS-style verification. It puts the masked
 * phone number into a tip, lets the user request a code and type it, and sends the dismissal
 * request together with that code. Requests leave as EnterpriseProcess tasks through the owning
 * activity, and replies come back through the handler registered for message 41, where they are
 * split by sub-command. attachActivity must run before onCreateView, because view setup reads
 * strings and colours through the cast activity. setEnterpriseId should be called before the user
 * submits, because both the request and the reply filter use that id.
 */
package com.selnotec.main.view.businessManagement;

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
import android.widget.ImageButton;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.EnterpriseDetailActivity;
import com.selnotec.main.activity.businessManagement.EnterpriseDismissVerifyActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.utils.EditTextUtils;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CountdownButton;
import com.selnotec.main.widget.ConfirmDialogs.ActivityFilter;

public class EnterpriseDismissVerifyView extends BaseView {
	/**
	 * Attaches the activity right away, so dismissActivity is set before the framework calls
	 * onCreateView.
	 */
	static public EnterpriseDismissVerifyView create(BaseActivity ownerActivity) {
		EnterpriseDismissVerifyView view = new EnterpriseDismissVerifyView();
		view.attachActivity(ownerActivity);
		return view;
	}

	{
		// The instance initializer runs before create returns, so the layout is known before any
		// inflation.
		setLayoutRes(R.layout.act_enterprise_dismiss_verify);
	}

	private EnterpriseDismissVerifyActivity dismissActivity = null;
	private TextView tipsView = null;
	private EditText codeInput = null;
	private TextView failTipView = null;
	private ImageButton deleteButton = null;
	private CountdownButton countdownButton = null;
	private Button submitButton = null;
	/**
	 * Sent as the region of the dismissal request and compared with the region of each dismissal
	 * reply; it stays 0 until setEnterpriseId is called.
	 */
	private int enterpriseId;
	/**
	 * Set once the user presses submit, so the dismissal result messages are shown only for a
	 * request made from this screen.
	 */
	private boolean submitted;

	@Override
	public void attachActivity(BaseActivity ownerActivity) {
		super.attachActivity(ownerActivity);

		// The cast throws ClassCastException if this view is attached to any other activity type.
		dismissActivity = (EnterpriseDismissVerifyActivity) ownerActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		tipsView = rootView.findViewById(R.id.tv_verify_tips);
		codeInput = rootView.findViewById(R.id.et_verify_code);
		EditTextUtils.setupInput(codeInput);
		deleteButton = rootView.findViewById(R.id.ibtn_verify_delete);

		submitButton = rootView.findViewById(R.id.btn_dismiss_enterprise);
		// Wraps the layout's verify-code button with its idle label, the retry label and a white
		// colour, and later receives the countdown started by the sub-command 15 reply.
		countdownButton = new CountdownButton(rootView.findViewById(R.id.btn_verify_code),
				dismissActivity.getStringRes(R.string.get_verify_code),
				dismissActivity.getStringRes(R.string.minutes_can_retry),
				dismissActivity.getColorRes(R.color.white));
		failTipView = rootView.findViewById(R.id.tv_fail_tip);

		UserViewData user = dismissActivity.getMainApp().getUserViewData();
		if (user != null) {
			// Keeps the first three and last two characters and masks the rest, so "12345678901"
			// becomes "123******01". A number shorter than six characters does not match the
			// pattern and is shown unchanged.
			String tel = user.getPhoneNum().replaceFirst("(.{3}).+(.{2})", "$1******$2");
			tipsView.setText(String.format(dismissActivity.getStringRes(R.string.disband_enterprise_tips), tel));
		}

		bindListeners();

		return rootView;
	}

	private void bindListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitted = true;
				// 解散企业
				EnterpriseProcess process = EnterpriseProcess.ofSubCmd(3);
				AppLogger.logFatal("debugTest", "YGD EnterpriseDismissVerifyView(onClick) : mEnterpriseId=" + enterpriseId);
				process.setRegion(enterpriseId);
				process.setExtra(codeInput.getText().toString());
				dismissActivity.addTask(process);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeInput.setText("");
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is hidden while the field is empty. Any failure tip is cleared
				// as soon as the user edits the code.
				deleteButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
				showFailTip("");
			}

			// For example, "123" keeps submit disabled and "1234" enables it.
			@Override
			public void afterTextChanged(Editable s) {
				// 输入的内容大于等于4个字符时按钮状态为可点击
				submitButton.setEnabled(!TextUtils.isEmpty(s) && s.length() >= 4);
			}
		});

		countdownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取验证码
				EnterpriseProcess process = EnterpriseProcess.ofSubCmd(15);
				// The reply comes back as sub-command 15 and decides whether the countdown starts.
				dismissActivity.addTask(process);
			}
		});
	}

	@Override
	protected void registerCallbacks() {
		// Message 41 carries an EnterpriseProcess bundle. Only sub-commands 15, 3 and 9 are
		// handled here, and any other sub-command is ignored.
		registerHandler(41, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				EnterpriseProcess process = EnterpriseProcess.fromBundle(msg.getData());
				switch (process.getSubCMD()) {
					// 获取验证码的结果
					case 15: {
						byte result = process.getMode();
						int remind = process.getModeInt();
						// The countdown starts only when the mode is 0 or 2, using the value from
						// getModeInt. The server's subtitle is shown whatever the mode is.
						if (result == 0 || result == 2) {
							if (countdownButton != null) {
								countdownButton.startCountdown(remind);
							}
						}
						String str = process.getSubtitle();
						dismissActivity.showMessage(str);
						AppLogger.logFatal("debugTest", "YGD EnterpriseDismissVerifyView(onBackGroundMsg) : result=" + result + " remind=" + remind+" message="+str);
						break;
					}
					// 解散企业的结果
					case 3: {
						// Ignores dismissal replies for any enterprise other than the one this
						// screen was opened for.
						if (enterpriseId != process.getRegion()) {
							break;
						}
						if (submitted) {
							dismissActivity.showMessage(dismissActivity.getStringRes(R.string.disband_enterprise_success));
						}
						// Whether or not this screen submitted the request, a matching reply
						// passes a filter matching only EnterpriseDetailActivity's class name to
						// showWidget, then goes to the enterprise main screen.
						dismissActivity.showWidget(new ActivityFilter() {
							@Override
							public boolean accept(String s) {
								return EnterpriseDetailActivity.class.getName().equals(s);
							}
						});
						ActivitySwitcher.switchToEnterpriseMain(dismissActivity);
						break;
					}
					case 9: {
						// Shown only after a submit from this screen. Kind 2 gets the "dismiss
						// after 7 days" message, and every other kind gets the generic failure
						// message.
						if (submitted) {
							int kind = process.getKind();
							String msg1;
							if (kind == 2) {
								msg1 = dismissActivity.getStringRes(R.string.enterprise_dismiss_7_day_after);
							} else {
								msg1 = dismissActivity.getStringRes(R.string.fail_to_opt);
							}
							dismissActivity.showMessage(msg1);
						}
						break;
					}
				}
			}
		});
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();

		// Stops the countdown when the view is released, so it does not keep ticking against views
		// that are gone.
		if (countdownButton != null) {
			countdownButton.stopCountdown();
		}
	}

	private void showFailTip(String tip) {
		failTipView.setText(tip);
		// INVISIBLE rather than GONE keeps the tip's space in the layout, so clearing it does not
		// shift the views below.
		failTipView.setVisibility(TextUtils.isEmpty(tip) ? View.INVISIBLE : View.VISIBLE);
	}

	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
		AppLogger.logFatal("debugTest", "YGD EnterpriseDismissVerifyView(setEnterpriseId) : mId=" + enterpriseId);
	}
}
