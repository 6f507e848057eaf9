/*
 * One-to-one voice call page, marked NotPushToActivityStack, that reads the shared RTVStateMgr on
 * every lifecycle step. In state 1 the volume keys drive the ring or system stream; otherwise they
 * drive the voice-call stream. Resume refreshes the view's layout and then queues voice
 * subcommands. It registers proximity wake unless the state is 1, and pause unregisters it only in
 * state -1. Back ends the call through the view, and setReleaseOnSwitchOut is forced to true.
 */
package com.selnotec.main.activity.realtimevoice;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.NotPushToActivityStack;
import com.selnotec.main.misc.DeviceConstants;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.realTimeVoice.RTVStateMgr;
import com.selnotec.main.view.realtimevoice.RTVSingleView;

import java.util.Arrays;

@NotPushToActivityStack
public class RTVSingleActivity extends BaseActivity
{
    /**
     * Cached in onCreate and read again in onResume and onPause, so the state is checked fresh
     * each time.
     */
    private RTVStateMgr voiceState=null;
    private RTVSingleView singleView=null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        isActivityOf(RTVSingleActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        voiceState=getMainApp().getRtvStateMgr();
        if (voiceState.getRtvState()== 1)
        {
            String model = Build.MODEL;
            // For example, a device whose Build.MODEL is listed in SPECIAL_MODELS uses
            // STREAM_SYSTEM in state 1, and any other model uses STREAM_RING.
            if (Arrays.asList(DeviceConstants.SPECIAL_MODELS).contains(model))
				setVolumeControlStream(AudioManager.STREAM_SYSTEM);
            else
                setVolumeControlStream(AudioManager.STREAM_RING);
        }
		else
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        singleView=RTVSingleView.create(this);
        showView(singleView);
    }

    /**
     * 唤醒屏幕
     */
    @Override
    public void onResume() {
		// The layout mode is updated before the view's own onResume.
		singleView.updateLayoutMode();
		// the view's own resume: the call's float button hides while its screen is in front
		singleView.onResume();
        // Subcommand 10 is queued on every resume, and subcommand 4 is added only when the state
        // is -1.
        addTask(RealTimeVoicePM.forSubCmd(10));
        if (voiceState.getRtvState()==-1)
            addTask(RealTimeVoicePM.forSubCmd(4));
        // Proximity wake is registered in every state but 1.
        if (voiceState.getRtvState()!=1)
            getMainApp().getProximityWakeUtil().register();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onResume();
    }

	@Override
	public void onPause()
	{
		if (voiceState.getRtvState()==-1)
			getMainApp().getProximityWakeUtil().unregister();
		super.onPause();
	}

	@Override
    protected boolean handleBackKey()
    {
        // Back always ends the call and reports the key as handled.
        singleView.finishCall();
        return true;
    }

    @Override
    protected boolean handleMenuKey()
    {
        return true;
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The view is released after the base class's onDestroy.
        singleView.release();
    }

    /**
     * The argument is ignored, so the false passed in onCreate still reaches the base class as
     * true.
     */
    @Override
    public void setReleaseOnSwitchOut(boolean release)
    {
        // This page is always released when switching out
        super.setReleaseOnSwitchOut(true);
    }
}
