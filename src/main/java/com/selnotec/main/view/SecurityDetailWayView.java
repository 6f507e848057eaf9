/*
 * Builds the privacy and security settings screen: switches for how others may add the user,
 * friend and group-invite verification modes, new-device authentication, a roaming-message
 * password and a security grade. onResume queues requests through the activity, and the handlers
 * in registerCallbacks fill the switches and hints from the replies. A security-grade change is a
 * multi-step flow: the selected grade waits in securityGrade while other screens turn device
 * authentication or the roam password on or off. When this view is resumed with a "from" extra of
 * 0, the flow continues. It ends in sendSecurityGrade, whose reply updates the stored
 * friend-verify mode.
 */
package com.selnotec.main.view;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SecurityDetailActivity;
import com.selnotec.main.bus.EventBus;
import com.selnotec.main.bus.Subscriber;
import com.selnotec.main.bus.ThreadMode;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.processPM.ResultLevelPM;
import com.selnotec.main.processPM.EnterpriseSettingsMessage;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.processPM.UserListMessage;
import com.selnotec.main.processPM.GroupInviteMessage;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.bubble.BubblePopup;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.core.CmdRouter;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityDetailWayView extends BaseView implements View.OnClickListener
{
	/**
	 * The attached activity, cast to its concrete type; it is the same object as the inherited
	 * activity field.
	 */
	private SecurityDetailActivity activity51;
	private CommonViewRL privacyModeView = null;
	private CommonViewRL phoneView = null;
	private CommonViewRL digitIdView = null;
	private CommonViewRL groupView = null;
	private CommonViewRL discussView = null;
	private CommonViewRL carteView = null;
	private CommonViewRL qrCodeView = null;
	private CommonViewRL newDeviceAuthView = null;
	private CommonViewRL accountDeviceManagementView = null;
	private CommonViewRL roamMessagePasswordView = null;
	private CommonViewRL changeRoamPasswordView = null;
	private CommonViewRL forgetRoamPasswordView = null;
	private CommonViewRL settingSecurityView;
	/**
	 * Taken from the user data's admin flag on each reusable resume, and from the sub-command 41
	 * reply in the command 8 handler.
	 */
	private boolean deviceAuthEnabled;
	/**
	 * Mirrors the user data's R flag; the command 53 handler writes it back there as well.
	 */
	private boolean roamPasswordEnabled;
	/**
	 * Grade chosen in the dialog but not yet sent. It is 0 when nothing is pending;
	 * sendSecurityGrade resets it to 0 once a request is queued.
	 */
	private byte securityGrade;
	/**
	 * Stays -1 until a group-invite reply succeeds. It is also the preselected row in the
	 * group-invite dialog.
	 */
	private int groupInviteMode = -1;
	private TextView externalAddHint;
	private CommonViewRL groupInviteView = null;
	private CommonViewRL closeFriendView = null;
	/**
	 * Grade of the last request sent. It is read when the reply arrives, because securityGrade has
	 * already been cleared by then.
	 */
	private int pendingGrade;

	public SecurityDetailWayView()
	{
		super();
		setLayoutRes(R.layout.activity_security_detail_way);
	}

	/**
	 * Attaches the activity right away, so activity51 is set before any lifecycle callback uses
	 * it.
	 */
	public static SecurityDetailWayView create(SecurityDetailActivity activity)
	{
		SecurityDetailWayView aboutWeView = new SecurityDetailWayView();
		aboutWeView.attachActivity(activity);
		return aboutWeView;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		activity51 = (SecurityDetailActivity) activity;
	}

	@Override
	public void onResumeView()
	{
		super.onResumeView();
		// Local prefs and the two flags are only reloaded when the base view reports it can be
		// reused.
		if(isReusable())
		{
			initLocalData();
			onShow();
			UserViewData userViewData = activity51.getMainApp().getUserViewData();
			if(userViewData != null)
			{
				deviceAuthEnabled = userViewData.isAdmin();
				roamPasswordEnabled = userViewData.isFlagR();
				updateRoamPasswordViews();
				// The roam-password switch is refreshed before the device-auth switch, and both
				// come from the same user data object.
				newDeviceAuthView.setIsChecked(deviceAuthEnabled);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Each request queued here is answered in registerCallbacks: sub-command 0 to command 51,
		// group invite sub 1 to 54, the user list to 55, and the phone lookup to 8.
		EnterpriseSettingsMessage msg0 = EnterpriseSettingsMessage.ofSubCmd(0);
		activity51.addTask(msg0);

		GroupInviteMessage msg1 = GroupInviteMessage.createWithSubCmd(1);
		activity51.addTask(msg1);

		requestPrivacyInfo();

		// the account's own phone (CellPhoneProtocol), which the roam password and phone steps need
		activity51.addTask(ProcessMessage.create(32));

		// Runs after the requests are queued, so it acts on the flags already held and does not
		// wait for their replies.
		handleFromIntent();
	}

	private void handleFromIntent()
	{
		Intent intent = activity51.getIntent();
		// Only a return from one of the verify screens carries this extra; a normal resume stops
		// here.
		if(!intent.hasExtra("from")) return;

		int from = intent.getIntExtra("from", -1);
		// The extra is removed from the intent the activity stack manager keeps for this
		// activity's name, so a later resume reading that intent finds nothing to continue.
		activity51.getMainApp().getActivityStackManager().getIntentByName(activity51.getActivityName()).removeExtra("from");
		if(from == 0)
		{
			// Grade 3 is continued once device auth is on. Grades 1 and 2 are continued once it is
			// off. For example, with securityGrade 2 and deviceAuthEnabled false,
			// applySecurityGrade runs.
			if(deviceAuthEnabled && securityGrade == 3)
			{
				requestRoamPasswordSetting();
			}
			else if(!deviceAuthEnabled && securityGrade != 0 && securityGrade != 3)
			{
				applySecurityGrade();
			}
		}
	}

	private void requestPrivacyInfo()
	{
		UserListMessage msg51 = UserListMessage.create(1);
		activity51.addTask(msg51);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// No grade is pending when the view is first built.
		securityGrade = 0;
		settingSecurityView = (CommonViewRL)rootView.findViewById(R.id.cvSettingSecurity);

		privacyModeView = (CommonViewRL) rootView.findViewById(R.id.cvPrivacyMode);
		phoneView = (CommonViewRL) rootView.findViewById(R.id.cvPhone);
		digitIdView = (CommonViewRL) rootView.findViewById(R.id.cvDigitId);
		groupView = (CommonViewRL) rootView.findViewById(R.id.cvGroup);
		discussView = (CommonViewRL) rootView.findViewById(R.id.cvDiscuss);
		// The temporary-group switch is hidden but still wired and updated, so its replies do not
		// fail on a missing view.
		discussView.setVisibility(View.GONE);
		carteView = (CommonViewRL) rootView.findViewById(R.id.cvCarte);
		qrCodeView = (CommonViewRL) rootView.findViewById(R.id.cvQrCode);
		newDeviceAuthView = (CommonViewRL) rootView.findViewById(R.id.newDeviceAuthCRL);
		accountDeviceManagementView = (CommonViewRL) rootView.findViewById(R.id.cvAccountDeviceManagement);
		roamMessagePasswordView = (CommonViewRL) rootView.findViewById(R.id.roamMessagePasswordRL);
		changeRoamPasswordView = (CommonViewRL) rootView.findViewById(R.id.changeRoamPasswordRL);
		forgetRoamPasswordView = (CommonViewRL) rootView.findViewById(R.id.forgetRoamPasswordRL);
		groupInviteView = (CommonViewRL) rootView.findViewById(R.id.groupInviteManage);
		closeFriendView = (CommonViewRL) rootView.findViewById(R.id.closeFriendManage);
		externalAddHint = (TextView)rootView.findViewById(R.id.tvExternalAdd);

		// Called after the view lookups because the delayed tip anchors its bubble on
		// settingSecurityView.
		showSecurityTip();
		setClickListeners();

		return rootView;
	}

	private void setClickListeners()
	{
		roamMessagePasswordView.setOnClickListener(this);
		changeRoamPasswordView.setOnClickListener(this);
		forgetRoamPasswordView.setOnClickListener(this);

		phoneView.setOnClickListener(this);
		digitIdView.setOnClickListener(this);
		groupView.setOnClickListener(this);
		discussView.setOnClickListener(this);
		carteView.setOnClickListener(this);
		qrCodeView.setOnClickListener(this);
		newDeviceAuthView.setOnClickListener(this);
		privacyModeView.setOnClickListener(this);
		accountDeviceManagementView.setOnClickListener(this);
		groupInviteView.setOnClickListener(this);
		closeFriendView.setOnClickListener(this);
		settingSecurityView.setOnClickListener(this);
	}

	@Override
	public void onShow()
	{
		super.onShow();
	}

	@Override
	protected void registerCallbacks()
	{
		registerHandler(54, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				// Sub-command 1 answers the request from onResume; 2 answers a choice made in
				// showGroupInviteDialog.
				GroupInviteMessage message = GroupInviteMessage.fromBundle(msg.getData());
				switch(message.getSubCMD())
				{
					default:
						break;
					case 2:
						activity.showMessageRes(R.string.setting_success);
						// falls through to refresh the hint
					case 1:
						// A state of 0 means success; any other state leaves the mode and hint
						// unchanged.
						boolean success = message.getState() == 0;
						if(success)
						{
							groupInviteMode = message.getType();
							updateGroupInviteHint(groupInviteMode);
						}
						break;
				}
			}
		});
		registerHandler(51, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				EnterpriseSettingsMessage message = EnterpriseSettingsMessage.fromBundle(msg.getData());
				int subCMD = message.getSubCMD();
				switch(subCMD)
				{
					default:
						break;
					case 0:
					{
						// A value of 1 means the switch is on; any other value shows it off.
						int cellphoneViewStatus = message.getCellphoneStatus();
						int digitidViewStatus = message.getDigitidStatus();
						int groupViewStatus = message.getGroup();
						int discussViewStatus = message.getTmpGroup();
						int carteViewStatus = message.getNamecard();
						int qrViewStatus = message.getQrcode();
						int label0 = message.getEnterpriseProtect();
						// An enterprise-protect value of 0 hides the external-add hint; any other
						// value shows it.
						externalAddHint.setVisibility(label0 == 0 ? View.GONE : View.VISIBLE);
						phoneView.setIsChecked(cellphoneViewStatus == 1);
						digitIdView.setIsChecked(digitidViewStatus == 1);
						groupView.setIsChecked(groupViewStatus == 1);
						discussView.setIsChecked(discussViewStatus == 1);
						carteView.setIsChecked(carteViewStatus == 1);
						qrCodeView.setIsChecked(qrViewStatus == 1);
					}
					break;
					case 1:
					{
						// These types match those sent by sendPrivacySetting from onClick, so the
						// reply re-applies the switch that was already flipped locally. Type 3
						// with switcher 1, for example, checks the group switch.
						int viewType = message.getAddType();
						int viewStatus = message.getSwitcher();
						boolean isOn = viewStatus == 1;
						switch(viewType)
						{
							case 1:
								phoneView.setIsChecked(isOn);
								break;
							case 2:
								digitIdView.setIsChecked(isOn);
								break;
							case 3:
								groupView.setIsChecked(isOn);
								break;
							case 4:
								discussView.setIsChecked(isOn);
								break;
							case 5:
								carteView.setIsChecked(isOn);
								break;
							case 6:
								qrCodeView.setIsChecked(isOn);
								break;
						}
						ToastHelper.showMessageRes(activity.getMainApp(), R.string.setting_success);
					}
					break;
					case 2:
						// Friend-verify mode; updateFriendVerifyHint maps it to the hint text.
						int type = message.getFriendVerify();
						updateFriendVerifyHint(type);
						break;
				}
			}
		});
		registerHandler(8, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				Bundle bundle = msg.getData();
				ProcessMessage message = ProcessMessage.fromBundle(bundle);
				int cmdSub = message.getSubCMD();
				// The phone number is stored only when the reply concerns the logged-in user's own
				// index.
				if(cmdSub == 32 && message.getUserId() == activity51.getMainApp().getUserViewData().getIndex())
				{
					activity51.getMainApp().getUserViewData().setPhoneNum(message.getPhone());
				}
				if(cmdSub == 41)
				{
					String resultStrForGetVerifyCode = message.getData();
					try
					{
						// The reply body is JSON. Only a result of 0 updates the device-auth flag,
						// from its switch field. Parse errors are logged and leave the switch as
						// it was.
						JSONObject resultJson = new JSONObject(resultStrForGetVerifyCode);
						int result = resultJson.optInt("result");
						if(result == 0)
						{
							deviceAuthEnabled = resultJson.optInt("switch") == 1;
							newDeviceAuthView.setIsChecked(deviceAuthEnabled);
						}
					}
					catch(JSONException e)
					{
						AppLogger.logError("mirror_zh", "PhoneVeifyView:onBackGroundMsg:168:resultStrForGetVerifyCode="
								+ resultStrForGetVerifyCode);
						e.printStackTrace();
					}
				}
			}
		});
		registerHandler(53, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				NetChatPasswordPM netChatPasswordPM = NetChatPasswordPM.fromBundle(msg.getData());
				int subCMD = netChatPasswordPM.getSubCMD();
				switch(subCMD)
				{
					case 1:
						if(netChatPasswordPM.isState())
						{
							int passwdOpenStateValue = netChatPasswordPM.getPasswdOpenState();
							roamPasswordEnabled = passwdOpenStateValue == 1;
							activity51.getMainApp().getUserViewData().setFlagR(roamPasswordEnabled);
							updateRoamPasswordViews();
							// A nonzero securityGrade means a grade flow was waiting for the roam
							// password, so the grade is sent now. If that grade is 3 and device
							// auth is still off, sendSecurityGrade keeps it pending.
							if(securityGrade != 0)
							{
								sendSecurityGrade(securityGrade);
							}
						}
						else
						{
							activity.showMessageRes(R.string.deal_fail_please_try_letter);
						}
						break;
				}
			}
		});
		registerHandler(52, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				ResultLevelPM message = ResultLevelPM.fromBundle(msg.getData());
				// Only sub-command 1, the grade set by sendSecurityGrade, is handled. A result of
				// 0 shows a success message and syncs the verify mode; any other result shows a
				// failure message.
				if(message.getSubCMD() == 1)
				{
					if(message.getResult() == 0)
					{
						activity51.showMessage("安全等级设置成功");
						syncDeviceVerifyMode();
					}
					else
					{
						activity51.showMessage("安全等级设置失败");
					}
				}
			}
		});
		registerHandler(55, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				UserListMessage message = UserListMessage.fromBundle(msg.getData());
				int subCMD = message.getSubCMD();
				switch(subCMD)
				{
					default:
						break;
					case 3:
					case 4:
						// Sub-commands 3 and 4 trigger a fresh sub-command 1 request, which
						// refreshes the close-friend count.
						requestPrivacyInfo();
						break;
					case 1:
						if(message.isState())
						{
							int number = message.getLength();
							// The close-friend row shows the list length returned by sub-command
							// 1; a failed state shows the reply's description instead.
							closeFriendView.setRightContentHint(activity51.getString(R.string.set_some_person, String.valueOf(number)));
						}
						else
						{
							activity.showMessage(message.getDesc());
						}
						break;
				}
			}
		});
	}

	/**
	 * Stores the friend-verify mode that matches the grade just set: 1 becomes 0, 2 stays 2, and 3
	 * stays 3. Any other pendingGrade writes nothing, as does a missing user or prefs object.
	 */
	private void syncDeviceVerifyMode()
	{
		HistoryLoginUser loginUser = activity51.getMainApp().getHistoryUserData();
		if(loginUser != null)
		{
			CcSettingPrefs settingPrefs = CcSettingPrefs.getInstance(activity51.getMainApp(), loginUser.getDigitId(), false);
			if(settingPrefs != null)
			{
				switch(pendingGrade)
				{
					case 1:
						settingPrefs.setFriendVerifyMode(0);
						break;
					case 2:
						settingPrefs.setFriendVerifyMode(2);
						break;
					case 3:
						settingPrefs.setFriendVerifyMode(3);
						break;
				}
			}
		}
	}

	/**
	 * Modes outside 0 to 2 leave the current hint unchanged.
	 */
	private void updateGroupInviteHint(int mode)
	{
		int hintResId = -1;
		switch(mode)
		{
			case 0:
				hintResId = R.string.all_group_invite_not_need_verify;
				break;
			case 1:
				hintResId = R.string.all_group_invite_need_verify;
				break;
			case 2:
				hintResId = R.string.close_friend_group_invite_not_need_verify;
				break;
		}
		if(hintResId == -1) return;
		groupInviteView.setRightContentHint(hintResId);
	}

	/**
	 * Change and forget rows are only visible while the roam password is on.
	 */
	private void updateRoamPasswordViews()
	{
		roamMessagePasswordView.setIsChecked(roamPasswordEnabled);
		forgetRoamPasswordView.setVisibility(roamPasswordEnabled ? View.VISIBLE : View.GONE);
		changeRoamPasswordView.setVisibility(roamPasswordEnabled ? View.VISIBLE : View.GONE);
	}

	private void showSecurityGradeDialog()
	{
		HashList<Integer, String> levelList = new HashList<>();
		// Entries are added from high to low grade; selectSecurityGrade receives whatever index
		// the dialog reports.
		levelList.putLast(3, activity51.getStringRes(R.string.high_security_grade));
		levelList.putLast(2, activity51.getStringRes(R.string.normal_security_grade));
		levelList.putLast(1, activity51.getStringRes(R.string.low_security_grade));
		new CommonDialog.Builder(activity51).setCancelType(2)
				.setListItems(levelList).setIndexListener(new CommonDialog.IndexListener()
		{
			@Override
			public void onIndexSelected(int index)
			{
				selectSecurityGrade(index);
			}
		}).show();
	}

	/**
	 * Grades 1 and 2 need device auth off, and grade 3 needs it on. When device auth is in the
	 * wrong state, the matching verify screen opens with request 0, and handleFromIntent continues
	 * the flow on return.
	 */
	private void selectSecurityGrade(int index)
	{
		switch(index)
		{
			case 1:
				securityGrade = 1;
				if(deviceAuthEnabled)
				{
					ActivitySwitcher.switchToPhoneVerify(activity51, false, 0);
				}
				else
				{
					applySecurityGrade();
				}
				break;
			case 2:
				securityGrade = 2;
				if(deviceAuthEnabled)
				{
					ActivitySwitcher.switchToPhoneVerify(activity51, false, 0);
				}
				else
				{
					applySecurityGrade();
				}
				break;
			case 3:
				securityGrade = 3;
				if(!deviceAuthEnabled)
				{
					ActivitySwitcher.switchToDeviceConfirm(activity51, 0);
				}
				else
				{
					requestRoamPasswordSetting();
				}
				break;
		}
	}

	/**
	 * If the roam password is off, the user must set one first. That needs a phone number on
	 * record; otherwise the web page of type 4 opens. If the password is already on, grade 3 is
	 * sent directly.
	 */
	private void requestRoamPasswordSetting()
	{
		if(!roamPasswordEnabled)
		{
			UserViewData loginUserData = activity51.getMainApp().getUserViewData();
			if(loginUserData != null && !TextUtils.isEmpty(loginUserData.getPhoneNum()))
			{
				ActivitySwitcher.switchToRoamPasswordSet(activity51, 2);
			}
			else
			{
				ActivitySwitcher.switchToWebBrowserType(activity51, 4, false);
			}
		}
		else
		{
			sendSecurityGrade((byte)3);
		}
	}

	/**
	 * With the roam password on, the user must verify it before a grade is sent. A lock state of 5
	 * or more chooses the code-verify route; lower states use the password route.
	 */
	private void applySecurityGrade()
	{
		if(roamPasswordEnabled)
		{
			if(activity51.getMainApp().getLockState() >= 5)
			{
				ActivitySwitcher.switchToRoamPasswordCodeVerifyWay(activity51, 3);
			}
			else
			{
				ActivitySwitcher.switchToRoamPasswordVerifyMode(activity, 4);
			}
		}
		else
		{
			sendSecurityGrade(securityGrade);
		}
	}

	/**
	 * Grade 3 is sent only when both the roam password and device auth are on. Otherwise the
	 * method returns and securityGrade stays pending, so the command 53 handler can retry it
	 * later.
	 */
	private void sendSecurityGrade(byte grade)
	{
		if(grade == 3)
		{
			if(!roamPasswordEnabled || !deviceAuthEnabled) return;
		}
		securityGrade = 0;
		pendingGrade = grade;
		ResultLevelPM resultLevelPM = ResultLevelPM.forSubCmd(1);
		resultLevelPM.setLevel(grade);
		activity51.addTask(resultLevelPM);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.cvPrivacyMode:
				showFriendVerifyDialog();
				break;
			case R.id.cvPhone:
				// Each switch is flipped locally first, then its new value is sent with types 1 to
				// 6. The command 51 reply sets it again and shows a toast.
				phoneView.setIsChecked(!phoneView.isChecked());
				sendPrivacySetting(1, phoneView.isChecked() ? 1 : 0);
				break;
			case R.id.cvDigitId:
				digitIdView.setIsChecked(!digitIdView.isChecked());
				sendPrivacySetting(2, digitIdView.isChecked() ? 1 : 0);
				break;
			case R.id.cvGroup:
				groupView.setIsChecked(!groupView.isChecked());
				sendPrivacySetting(3, groupView.isChecked() ? 1 : 0);
				break;
			case R.id.cvDiscuss:
				discussView.setIsChecked(!discussView.isChecked());
				sendPrivacySetting(4, discussView.isChecked() ? 1 : 0);
				break;
			case R.id.cvCarte:
				carteView.setIsChecked(!carteView.isChecked());
				sendPrivacySetting(5, carteView.isChecked() ? 1 : 0);
				break;
			case R.id.cvQrCode:
				qrCodeView.setIsChecked(!qrCodeView.isChecked());
				sendPrivacySetting(6, qrCodeView.isChecked() ? 1 : 0);
				break;
			case R.id.newDeviceAuthCRL:
				toggleNewDeviceAuth();
				break;
			case R.id.cvAccountDeviceManagement:
				ActivitySwitcher.switchToAccountAndSecurity(activity51);
				break;
			case R.id.roamMessagePasswordRL:
				// A checked switch must be verified before it can be turned off, routed by lock
				// state as in applySecurityGrade. An unchecked one opens the set-password screen
				// when a phone number exists, and the web page otherwise.
				if(roamMessagePasswordView.isChecked())
				{
					if(activity51.getMainApp().getLockState() >= 5)
					{
						ActivitySwitcher.switchToRoamPasswordCodeVerifyWay(activity51, 2);
					}
					else
					{
						ActivitySwitcher.switchToRoamPasswordVerifyMode(activity, 3);
					}
				}
				else
				{
					UserViewData loginUserData = activity51.getMainApp().getUserViewData();
					if(loginUserData != null && !TextUtils.isEmpty(loginUserData.getPhoneNum()))
					{
						ActivitySwitcher.switchToRoamPasswordSet(activity51, 0);
					}
					else
					{
						ActivitySwitcher.switchToWebBrowserType(activity51, 4, false);
					}
				}
				break;
			case R.id.changeRoamPasswordRL:
				if(activity51.getMainApp().getLockState() >= 5)
				{
					ActivitySwitcher.switchToRoamPasswordCodeVerifyWay(activity51, 1);
				}
				else
				{
					ActivitySwitcher.switchToRoamPasswordVerifyMode(activity51, 0);
				}
				break;
			case R.id.forgetRoamPasswordRL:
				ActivitySwitcher.switchToRoamPasswordCodeVerifyWay(activity51, 1);
				break;
			case R.id.groupInviteManage:
				showGroupInviteDialog();
				break;
			case R.id.closeFriendManage:
				ActivitySwitcher.switchToSetCloseFriend(activity);
				break;
			case R.id.cvSettingSecurity:
				showSecurityGradeDialog();
				break;
		}
	}

	private void showGroupInviteDialog()
	{
		String[] items = new String[]{
				activity51.getStringRes(R.string.all_group_invite_not_need_verify),
				activity51.getStringRes(R.string.all_group_invite_need_verify),
				activity51.getStringRes(R.string.close_friend_group_invite_not_need_verify)
		};
		new CommonDialog.Builder(activity51).setCancelType(2)
				.setTitleRes(R.string.set_group_invite).setItemsWithSelection(items, groupInviteMode)
				.setSelectionListener(new CommonDialog.SelectionListener()
		{
			@Override
			public void onSelectionChanged(int[] indexArray)
			{
				AppLogger.logTrace("debugTest", "PrivacySettingView:onListSelection:94:indexArray=" + Arrays.toString(indexArray));
				// The dialog allows one selection; any other count is logged and nothing is sent.
				if(indexArray.length == 1)
				{
					GroupInviteMessage msg = GroupInviteMessage.createWithSubCmd(2);
					msg.setType(indexArray[0]);
					activity51.addTask(msg);
				}
				else
				{
					AppLogger.logError("debugTest", "PrivacySettingView:onListSelection:99:indexArray error");
				}
			}
		}).show();
	}

	/**
	 * Sends sub-command 1 with the switch type, 1 to 6, and its value, 1 for on or 0 for off.
	 */
	private void sendPrivacySetting(int type, int switcherValue)
	{
		EnterpriseSettingsMessage msg1 = EnterpriseSettingsMessage.ofSubCmd(1);
		msg1.setAddType(type);
		msg1.setSwitcher(switcherValue);
		activity51.addTask(msg1);
	}

	private void showFriendVerifyDialog()
	{
		String[] items = new String[]{
				activity51.getStringRes(R.string.all_agree),
				activity51.getStringRes(R.string.only_external_contact_need_check),
				activity51.getStringRes(R.string.all_need_check),
				activity51.getStringRes(R.string.refuse_any_one_add_me)
		};

		new CommonDialog.Builder(activity51).setCancelType(2)
				.setTitleRes(R.string.friend_verify_mode).setSelectedItem((int)privacyModeView.getTag(), items)
				.setSelectionListener(new CommonDialog.SelectionListener()
		{
			@Override
			public void onSelectionChanged(int[] indexArray)
			{
				AppLogger.logTrace("debugTest", "PrivacySettingView:onListSelection:94:indexArray=" + Arrays.toString(indexArray));
				if(indexArray.length == 1)
				{
					// The choice is sent and the hint updated at once, without waiting for a
					// reply.
					getHeadLoader(indexArray[0]);
					updateFriendVerifyHint(indexArray[0]);
				}
				else
				{
					AppLogger.logError("debugTest", "PrivacySettingView:onListSelection:99:indexArray error");
				}
			}
		}).show();
	}

	/**
	 * Values 0, 2 and 3 have their own text, and anything else shows the external-contact text.
	 * The raw value is kept in the tag, so a type of 1 shows that text and the dialog preselects
	 * row 1.
	 */
	private void updateFriendVerifyHint(int type)
	{
		int resourceId;
		switch(type)
		{
			case 0:
				resourceId = R.string.all_agree;
				break;
			case 2:
				resourceId = R.string.all_need_check;
				break;
			case 3:
				resourceId = R.string.refuse_any_one_add_me;
				break;
			default:
				resourceId = R.string.only_external_contact_need_check;
				break;
		}
		privacyModeView.setTag(type);
		privacyModeView.setRightContentHint(resourceId);
	}

	/**
	 * Needs a phone number: without one, the web page opens with a notice. With one, the view
	 * registers on the event bus so refreshDeviceVerify gets the result. Turning auth off goes
	 * through phone verify, and turning it on goes through device confirm, both with request 1.
	 */
	private void toggleNewDeviceAuth()
	{
		UserViewData loginUserData = activity.getMainApp().getUserViewData();
		if(loginUserData == null) return;
		if(!TextUtils.isEmpty(loginUserData.getPhoneNum()))
		{
			EventBus.getInstance().register(this);
			if(newDeviceAuthView.isChecked())
			{
				ActivitySwitcher.switchToPhoneVerify(activity, false, 1);
			}
			else
			{
				ActivitySwitcher.switchToDeviceConfirm(activity, 1);
			}
		}
		else
		{
			ActivitySwitcher.switchToWebBrowserType(activity51, 4, false);
			activity.showMessageRes(R.string.open_this_function_need_phone_num);
		}
	}

	/**
	 * Receives label 2 events on the main thread while registered, from toggleNewDeviceAuth until
	 * onReleaseView.
	 */
	@Subscriber(label = 2, threadMode = ThreadMode.MainThread)
	public void refreshDeviceVerify(Boolean enable)
	{
		newDeviceAuthView.setIsChecked(enable);
	}

	private void initLocalData()
	{
		// A mode of 1 is used when there is no login user or prefs object, and it is also the
		// default passed to the prefs read.
		int friendVerifyMode = 1;
		HistoryLoginUser loginUser = activity51.getMainApp().getHistoryUserData();
		if(loginUser != null)
		{
			CcSettingPrefs settingPrefs = CcSettingPrefs.getInstance(activity51.getMainApp(), loginUser.getDigitId(), false);
			if(settingPrefs != null)
			{
				friendVerifyMode = settingPrefs.getFriendVerifyMode(1);
			}
		}
		AppLogger.logTrace("debugTest", "PrivacySettingView:initLocalData:111:verifyMode=" + friendVerifyMode);
		updateFriendVerifyHint(friendVerifyMode);
	}

	/**
	 * Queues a settings sub-command 0 that changes key 16 to the given friend-verify level,
	 * carried in value13.
	 */
	public void getHeadLoader(int privacyLevel)
	{
		AppLogger.logTrace("debugTest", "PrivacySettingView:notifyBGModifyInfo mode=" + privacyLevel);

		SettingsProcessMessage message = SettingsProcessMessage.create(0);
		int[] changeKeyArray = new int[]{16};

		message.setIntArray(changeKeyArray);
		message.setValue13(privacyLevel);

		activity51.addTask(message);
	}

	private void showSecurityTip(){
		MainApp mainApp = MainApp.getInstance();
		// The tip is shown only while the guide manager says guide "9/" is still needed.
		if (!mainApp.getGuideBubbleManager().isNeedShowGuide(mainApp, "9/")){
			return;
		}

		Handler handler = new Handler();
		// The bubble is shown after a 50 ms delay. The guide is marked as shown before the bubble
		// appears.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				activity51.getMainApp().getGuideBubbleManager()
						.setShownGuideBubble(activity51, "9/");
				BubblePopup.createFromResource(activity, R.string.tips_fast_security_grade_set,
						settingSecurityView, new BubblePopup.ArrowPointProvider()
				{
					@Override
					public void computeArrowPoint(Rect rect, Point point)
					{
						// The arrow points 50 units right of the anchor's left edge, at its bottom
						// edge.
						point.x = rect.left + 50;
						//箭头图片尖点Y坐标
						point.y = rect.bottom;
					}
				}).setArrowMarginLeft(ScreenInfo.dpToPx(10.0F, activity))
				.show();

			}
		}, 50);

	}


	@Override
	public void onReleaseView()
	{
		super.onReleaseView();

		// Matches the registration made in toggleNewDeviceAuth, so no events reach the view once
		// it is released.
		EventBus.getInstance().unregister(this);
	}

}
