/*
 * Video call page. It calls the peer named by the "hashKey" extra and makes the volume keys
 * control the voice-call stream. It restores the saved stream on back. Each resume adds window
 * flags so the call can show over the lock screen.
 */
package com.selnotec.main.activity.realtimevoice;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.view.realtimevoice.VideoCallView;

public class VideoCallActivity extends BaseActivity
{
	private VideoCallView videoView;
	/**
	 * Holds the volume stream that was in effect before onCreate switched to STREAM_VOICE_CALL.
	 */
	private int savedVolumeStream;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(VideoCallActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		videoView=VideoCallView.newInstance(this);
		// The call starts before the view is shown; a missing extra passes null to callPeer.
		videoView.callPeer(getIntent().getStringExtra("hashKey"));
		savedVolumeStream=getVolumeControlStream();
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		showView(videoView);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Here the flags are added after super.onResume, unlike the voice call pages, which add
		// them before it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void onBackClicked()
	{
		// The stream is restored before switching away, so the next page's volume keys behave as
		// before the call.
		setVolumeControlStream(savedVolumeStream);
		switchToLastActivity();
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		videoView = null;
	}
}
