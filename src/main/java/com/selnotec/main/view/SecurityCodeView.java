/*
 * Shows the lock-code settings screen: a switch for the security code, rows to change or recover
 * it, and a fingerprint unlock switch. onShow copies per-user preferences into the switches and
 * hides the fingerprint row when FingerprintHelper reports none. It runs on every resume and after
 * a successful command-25 reply. The code rows open the set-code screen with request 0, 1 or 2.
 * The fingerprint row flips a local flag and sends a settings task with sub-command 7. The
 * forgotten-code row checks the login password before allowing a new code.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SecurityCodeActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FingerprintHelper;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class SecurityCodeView extends BaseView
{
	private SecurityCodeActivity securityActivity = null;
	private TextView hintText = null;
	private LinearLayout codeSettingLayout = null;

	private CommonViewRL securityCodeView;
	private CommonViewRL changeCodeView;
	private CommonViewRL forgetCodeView = null;
	private CommonViewRL fingerprintView;
	private boolean isSecurityCodeSet = false;
	private boolean isFingerprintUnlockSet = false;
	private HistoryLoginUser m_userAccount = null;
	private FingerprintManagerCompat fingerprintManager;

	public SecurityCodeView()
	{
		setLayoutRes(R.layout.security_code_view);
	}

	public static SecurityCodeView create(SecurityCodeActivity activity)
	{
		SecurityCodeView view = new SecurityCodeView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Re-attaching the same activity returns early, so super.attachActivity runs once per
		// activity.
		if (securityActivity == activity)
		{
			return;
		}
		super.attachActivity(activity);
		securityActivity = (SecurityCodeActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Relies on super.onCreateView storing the inflated layout in rootView, because its return
		// value is not kept here.
		super.onCreateView(inflater, container, savedInstanceState);
		hintText = (TextView) rootView.findViewById(R.id.hintTv);
		codeSettingLayout = (LinearLayout) rootView.findViewById(R.id.codeSettingLl);
		securityCodeView = (CommonViewRL) rootView.findViewById(R.id.securityCodeCV);
		forgetCodeView = (CommonViewRL) rootView.findViewById(R.id.forgetSecurityCodeCV);
		fingerprintView = (CommonViewRL) rootView.findViewById(R.id.fingerprintUnlockCV);
		changeCodeView = (CommonViewRL) rootView.findViewById(R.id.changeSecurityCodeCV);
		fingerprintManager = FingerprintManagerCompat.from(activity.getApplicationContext());
		// When this is null, onShow leaves the switches and hint at their defaults and only sets
		// the fingerprint row's visibility.
		m_userAccount = securityActivity.getMainApp().getHistoryUserData();

		bindListeners();
		return rootView;
	}

	@Override
	public void onShow()
	{
		if(m_userAccount!=null)
		{
			// Preferences are looked up per user by digit id; a null result also leaves the
			// switches untouched.
			CcSettingPrefs settings = CcSettingPrefs.getInstance(securityActivity.getMainApp(),m_userAccount.getDigitId(),false);
			if(settings!=null)
			{
				// The deadline defaults to -1 when unset and is formatted through
				// TimeUtil.formatSeconds into the service deadline text.
				int deadline = settings.getSecurityDeadLine(-1);
				String timeStr = String.format(securityActivity.getString(R.string.service_dead_line),TimeUtil.formatSeconds(deadline,"yyyy-MM-dd"));
				hintText.setText(timeStr);

				isSecurityCodeSet = settings.isSecurityCodeOpen(false);
				securityCodeView.setIsChecked(isSecurityCodeSet);
				// The change and forgot-code rows only show while a code is on.
				codeSettingLayout.setVisibility(isSecurityCodeSet ? View.VISIBLE : View.GONE);
				// Fingerprint unlock reads as on when the preference has never been written.
				isFingerprintUnlockSet = settings.isSecurityFingerCode(true);
				fingerprintView.setIsChecked(isFingerprintUnlockSet);
			}
		}
		if (FingerprintHelper.isFingerprintAvailable(securityActivity))
		{
			fingerprintView.setVisibility(View.VISIBLE);
		}
		else
		{
			fingerprintView.setVisibility(View.GONE);
		}
	}

	private void bindListeners()
	{
		securityCodeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AppLogger.logTrace("dev_log", "SecurityCodeView:onClick:88:mIsSetSecurityCode=" + isSecurityCodeSet);
				// request 2: cancel the code, request 0: set a new code
				if (isSecurityCodeSet)
				{
					ActivitySwitcher.switchToSetCode(securityActivity, 2);
				}
				else
				{
					ActivitySwitcher.switchToSetCode(securityActivity, 0);
				}
			}
		});

		fingerprintView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The switch shows the new value at once, without waiting for a reply to the
				// settings task.
				isFingerprintUnlockSet = !isFingerprintUnlockSet;
				SettingsProcessMessage spm = SettingsProcessMessage.create(7);
				spm.setOption17(isFingerprintUnlockSet);
				securityActivity.addTask(spm);
				fingerprintView.setIsChecked(isFingerprintUnlockSet);
			}
		});

		changeCodeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ActivitySwitcher.switchToSetCode(securityActivity, 1);
			}
		});

		forgetCodeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new CommonDialog.Builder(securityActivity)
						.setCancelType(2).setTitleRes(R.string.input_duo_yi_yun_login_code)
						.setInput(securityActivity.getStringRes(R.string.duo_yi_yun_login_password),
								null, null, null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
						.setBottomTipRes(R.string.cancel)
						.setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener()
						{
							@Override
							public boolean onClick(CommonDialog dialog)
							{
								// The typed text is hashed with HashUtil.md5 and compared with the
								// password stored under the MISC directory. A match opens the
								// set-code screen with request 0, the same as turning the code on.
								String input = HashUtil.md5(dialog.getInputText());
								HistoryLoginUser loginUser = HistoryLoginUser.load(securityActivity.getMainApp().getPathConfig().
										getDirPath("MISC"));
								if(loginUser.getPassword().equals(input))
								{
									ActivitySwitcher.switchToSetCode(securityActivity, 0);
									return true;
								}
								else
								{
									securityActivity.showMessageRes(R.string.login_psw_error_please_input_again);
									return false;
								}
							}
						}).show();
			}
		});
	}

	@Override
	public void onResumeView()
	{
		super.onResumeView();
		// Re-reads preferences on every resume, so changes made on the set-code screen appear on
		// return.
		onShow();
	}

	@Override
	protected void registerCallbacks()
	{
		registerHandler(25, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				Bundle data = msg.getData();
				SettingsProcessMessage spm = SettingsProcessMessage.fromBundle(data);
				// Only sub-command 6 is handled: isOption16 true refreshes the screen from
				// preferences, otherwise a close-failure message is shown.
				if (spm.getSubCMD() == 6)
				{
					if(spm.isOption16())
					{
						onShow();
					}
					else
					{
						securityActivity.showMessageRes(R.string.close_psw_fail_please_retry);
					}
				}
			}
		});
	}
}
