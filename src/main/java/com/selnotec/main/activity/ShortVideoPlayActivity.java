/*
 * Shows one short video full screen with the screen kept on. The launching intent's extras supply
 * the video path, cover image path, key id, duration and mute flag, which are handed to the play
 * view before it is shown. While that view plays muted, volume key presses and releases are
 * swallowed. Back marks the screen for release and returns to the previous activity.
 */
package com.selnotec.main.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.selnotec.main.activity.base.BaseActivityProxy;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.ShortVideoPlayView;

// for short video play.
public class ShortVideoPlayActivity extends BaseActivityProxy {
    private ShortVideoPlayView playView = null;
    /**
     * -1 remains only when the intent has no extras at all; with extras but no "key_id" entry,
     * Bundle.getInt gives 0 instead.
     */
    private int keyId = -1;

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        setReleaseOnSwitchOut(true);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playView = ShortVideoPlayView.newInstance(this);
        // the video's paths are given before the view is inflated (showView inflates it at once)
        boolean shown = showProhibitDialog();
        showView(playView);
        // The view is shown whether or not the extras were usable; only the returned flag tells
        // the base class that the parameters reached the view.
        return shown;
    }

    private boolean showProhibitDialog() {
        Bundle data = getIntent().getExtras();
        if (data == null) {
            return false;
        }

        // Read before the path check, so keyId changes even when a path turns out empty and false
        // is returned.
        keyId = data.getInt("key_id");
        String videoPath = data.getString("video_path");
        String imagePath = data.getString("image_path");
        // Both paths are required: a valid video path with a null image path returns false, and
        // initParams is never called.
        if(TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(imagePath)) {
            return false;
        }
        // Missing entries fall back to Bundle defaults, duration 0 and mute false.
        long duration = data.getLong("video_duration");
        boolean mute = data.getBoolean("is_mute_play");

        playView.initParams(videoPath, imagePath, keyId, duration, mute);
        return true;
    }

    /**
     * 静音播放时拦截音量加减键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (playView != null && playView.isMutePlay()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                AppLogger.logInfo("shortVideo", "ShortVideoPlayActivity(onKeyDown) : ");
                // Returning true marks the key as handled, so the system leaves the volume
                // unchanged.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (playView != null && playView.isMutePlay()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                AppLogger.logInfo("shortVideo", "ShortVideoPlayActivity(onKeyUp) : ");
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the flags are applied again each time the screen returns. API 19
        // and up get sticky immersive mode, API 16 to 18 only hide the status bar, and older
        // versions keep just the window's fullscreen flag set at creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //Enable sticky immersive mode.
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //Hide the status bar.
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initViews() {
    }
    
    public int getKeyId() {
        return keyId;
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
