/*
 * Shows privacy settings in three rows: one opens a single-choice dialog for the friend
 * verification mode, and the other two switch to other activities. The current mode is kept as an
 * Integer tag on modeRow. onResumeView loads it from the per-user settings preferences, a choice
 * in the dialog overwrites it, and syncModeToServer reads it back to queue a settings message on
 * the activity. Modes 0 to 3 match the order of the dialog's items, so the dialog index is stored
 * as the mode.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.PrivacySettingActivity;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.Arrays;

public class PrivacySettingView extends BaseView
{
	private PrivacySettingActivity privacySettingActivity = null;

	private CommonViewRL modeRow = null;
	private CommonViewRL addMeRow = null;
	private CommonViewRL blackListRow = null;

	public PrivacySettingView()
	{
		setLayoutRes((R.layout.privacy_setting));
	}
	
	public static PrivacySettingView create(final PrivacySettingActivity activity)
	{
		PrivacySettingView view = new PrivacySettingView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		modeRow = (CommonViewRL) rootView.findViewById(R.id.cvPrivacyMode);

		addMeRow = (CommonViewRL) rootView.findViewById(R.id.cvAddme);
		blackListRow = (CommonViewRL) rootView.findViewById(R.id.cvBlackList);
		bindClickListeners();
		return rootView;
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Attaching the same activity again does nothing.
		if (privacySettingActivity == activity)
			return;
		super.attachActivity(activity);
		privacySettingActivity = (PrivacySettingActivity) activity;
	}

	private void bindClickListeners()
	{
		// 同意加好友模式
		modeRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showVerifyModeDialog();
			}
		});

		// 添加我的方式
		addMeRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivitySwitcher.switchToSecurityDetail(activity);
			}
		});

		// 黑名单
		blackListRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivitySwitcher.switchToContactBlackList(activity);
			}
		});
	}

	private void showVerifyModeDialog()
	{
		// Item order must match the mode numbers in getHeadLoader: index 0 is all_agree, up to
		// index 3, refuse_any_one_add_me.
		String[] items = new String[] {
				privacySettingActivity.getStringRes(R.string.all_agree),
				privacySettingActivity.getStringRes(R.string.only_external_contact_need_check),
				privacySettingActivity.getStringRes(R.string.all_need_check),
				privacySettingActivity.getStringRes(R.string.refuse_any_one_add_me) };

		// The row tag is unboxed to pick the preselected item, so loadLocalData or an earlier
		// choice must already have set it; a null tag would throw.
		new CommonDialog.Builder(privacySettingActivity)
				.setCancelType(2)
				.setTitleRes(R.string.friend_verify_mode) //标题
				.setSelectedItem((Integer)modeRow.getTag(), items)
				.setSelectionListener(new CommonDialog.SelectionListener()
				{
					@Override
					public void onSelectionChanged(int[] indexArray)
					{
						AppLogger.logTrace("debugTest", "PrivacySettingView:onListSelection:94:indexArray=" + Arrays.toString(indexArray));
						// Only a single selected index is applied, and only to the row; nothing
						// reaches the server until syncModeToServer is called.
						if (indexArray.length == 1)
						{
							getHeadLoader(indexArray[0]);
						} else
						{
							AppLogger.logError("debugTest", "PrivacySettingView:onListSelection:99:indexArray error");
						}
					}
				}).show();
	}

	private void loadLocalData()
	{
		// Uses mode 1 when there is no history user or no preferences; getFriendVerifyMode also
		// gets 1 as its default.
		int verifyMode = 1;
		HistoryLoginUser histUser = privacySettingActivity.getMainApp().getHistoryUserData();
		if (histUser != null)
		{
			CcSettingPrefs settingPerf = CcSettingPrefs.getInstance(privacySettingActivity.getMainApp(), histUser.getDigitId(), false);
			if (settingPerf != null)
			{
				verifyMode = settingPerf.getFriendVerifyMode(1);
			}
		}
		AppLogger.logTrace("debugTest", "PrivacySettingView:initLocalData:111:verifyMode=" + verifyMode);
		getHeadLoader(verifyMode);
	}

	/**
	 * Maps a mode to its hint string and stores the raw mode as the row tag. A value outside 0 to
	 * 3 keeps the mode-1 string but is stored as given: 7 shows only_external_contact_need_check
	 * with tag 7.
	 */
	private void getHeadLoader(int verifyMode)
	{
		int resId = R.string.only_external_contact_need_check;

		switch (verifyMode)
		{
		case 0:
			resId = R.string.all_agree;
			break;
		case 1:
			resId = R.string.only_external_contact_need_check;
			break;
		case 2:
			resId = R.string.all_need_check;
			break;
		case 3:
			resId = R.string.refuse_any_one_add_me;
			break;
		}

		modeRow.setTag(verifyMode);
		modeRow.setRightContentHint(resId);
	}

	public void syncModeToServer()
	{
		// Reads the tag set by getHeadLoader, which must have run first, then queues a settings
		// message carrying this mode through the activity's addTask.
		int mode = (Integer)modeRow.getTag();
		AppLogger.logTrace("debugTest","PrivacySettingView:notifyBGModifyInfo mode="+mode);
		SettingsProcessMessage processMessage = SettingsProcessMessage.create(0);
		processMessage.setIntArray(new int[] { 16 });
		processMessage.setValue13(mode);
		privacySettingActivity.addTask(processMessage);
	}

	@Override
	public void onResumeView()
	{
		// The local mode is reloaded only when isReusable returns true.
		if(isReusable())
		{
			loadLocalData();
		}
	}
}
