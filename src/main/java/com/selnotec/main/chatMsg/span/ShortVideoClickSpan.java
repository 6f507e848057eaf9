/*
 * Clickable span for a short video that opens the player from the top activity, passing the
 * video's URL, local path, duration and key id. updateDrawState is empty, so the text is not
 * styled as a link.
 */
package com.selnotec.main.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;

public class ShortVideoClickSpan extends ActionSpan {


    private int keyId = -1;
    private long duration = -1;
    private String videoUrl = "";
    private String videoPath = "";


    public ShortVideoClickSpan(MainApp app_, int keyId, String videoUrl, String  videoPath, long duration) {
        super(app_);
        this.keyId = keyId;
        this.duration = duration;
        this.videoUrl = videoUrl;
        this.videoPath = videoPath;
    }

    @Override
    public void updateDrawState(TextPaint ds) {

    }

    @Override
    public void onClick(View view) {
        // ActionSpan's own click handling runs first. The player opens only when an activity is on
        // top of the stack.
        super.onClick(view);
        AppLogger.logInfo("shortVideo", "ShortVideoClickSpan onClick keyId=" + keyId);

        BaseActivity act = app.getActivityStackManager().getTopActivity();
        if (act == null) return;


        // The tapped view goes to the switcher along with the stored fields, and the boolean
        // argument is always false here.
        ActivitySwitcher.switchToShortVideoPlayWithView(act, videoUrl, videoPath, duration, keyId, false, view);
    }
}
