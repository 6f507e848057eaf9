/*
 * Conference call page, marked NotPushToActivityStack. The RTV state decides how it behaves: in
 * states 0 and 1 the volume keys drive the voice-call stream and resume registers the proximity
 * wake utility. Pause unregisters the utility only in state -1. Each resume also queues
 * RealTimeVoicePM subcommand 10, sets screen-wake window flags and resumes the view before super.
 * Back passes a filter to showWidget, opens the most recent intent or the main default page, then
 * calls onBackPressed.
 */
package com.selnotec.main.activity.realtimevoice;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.AtActivity;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectMemberActivity;
import com.selnotec.main.annotation.NotPushToActivityStack;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.view.realtimevoice.RTVConferenceCallingView;
import com.selnotec.main.widget.ConfirmDialogs.ActivityFilter;

@NotPushToActivityStack
public class RTVConferenceCallingActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(RTVConferenceCallingActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);

		// Only states 1 and 0 change the stream; any other state keeps the activity's default
		// volume stream.
		if (getMainApp().getRtvStateMgr().getRtvState() == 1 || getMainApp().getRtvStateMgr().getRtvState() == 0)
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		showView(RTVConferenceCallingView.create(this));
	}

    /**
     * 唤醒屏幕
     */
    @Override
    public void onResume() {
		// Same 0-or-1 test as onCreate; in other states the proximity utility is not registered on
		// resume.
		if (getMainApp().getRtvStateMgr().getRtvState() == 1 || getMainApp().getRtvStateMgr().getRtvState() == 0)
			getMainApp().getProximityWakeUtil().register();
        // Subcommand 10 is queued on every resume, whatever the state.
        addTask(RealTimeVoicePM.forSubCmd(10));
        // These flags dismiss the keyguard, turn the screen on, keep it on and show the window
        // over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // the view's own resume: the call's float button hides while its screen is in front
        getBaseView().onResume();
        super.onResume();
    }

	@Override
	public void onPause()
	{
		// Proximity wake is unregistered only once the state is -1; in any other state it stays
		// registered while the page is paused.
		if (getMainApp().getRtvStateMgr().getRtvState() == -1)
			getMainApp().getProximityWakeUtil().unregister();
		super.onPause();
	}

	@Override
	protected void initViews()
	{

	}
	@Override
	public void onBackClicked()
	{
		// The filter accepts SelectMemberActivity and AtActivity by class name, with a limit of 2.
		showWidget(new ActivityFilter() {
			@Override
			public boolean accept(String activityName)
			{
				return SelectMemberActivity.class.getName().equals(activityName) ||
						AtActivity.class.getName().equals(activityName);
			}

			@Override
			public int getLimit()
			{
				return 2;
			}
		});
		Intent i= getRecentIntent();
		// When there is no recent intent, the page falls back to the main default page.
		if (i==null)
		{
			ActivitySwitcher.switchToMainDefault(this);
		}
		else
		{
			startSlideActivity(i);
		}
		// onBackPressed runs after the next page has been started.
		onBackPressed();
	}

	@Override
	protected boolean handleMenuKey()
	{
		return true;
	}
}
