package com.jallenia.videolib.playViewGroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jallenia.videolib.player.SystemVideoPlayer;
import com.jallenia.videolib.util.ActionCallback;
import com.jallenia.videolib.util.LogUtil;
import com.jallenia.videolib.util.MediaUtils;
import com.jallenia.videolib.util.RecordListener;

/**
 * Plays one short video full screen: while the file is still downloading it shows the download
 * progress, then plays it over and over. A tap closes the player (the done callback).
 */
public class PlayVideoView extends LinearLayout implements RecordListener {
    private final FrameLayout videoLayout;
    private final ProgressBar progressBar;
    private final SystemVideoPlayer player;
    private String videoPath;
    private ActionCallback doneCallback;

    public PlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoLayout = new FrameLayout(context);
        addView(videoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.BOTTOM;
        addView(progressBar, barParams);
        player = new SystemVideoPlayer(context, videoLayout, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }
        });
    }

    /**
     * The local file of the video (played when it is there, else when the download finishes),
     * its address, the position the chat had reached (ms; it plays from the start) and what to do when the user closes it.
     */
    public void setVideo(String path, String url, int startOffsetMs, ActionCallback callback) {
        this.videoPath = path;
        this.doneCallback = callback;
        LogUtil.logInfo("SHORT_VIDEO", "PlayVideoView(setVideo) : " + path + " " + url);
        if (MediaUtils.isFileExists(path)) {
            play();
        } else {
            setProcess(0);
        }
    }

    private void play() {
        progressBar.setVisibility(View.GONE);
        player.setFilePath(videoPath);
        // looped from the start
        player.playLooped();
    }

    /** Download progress in percent. */
    public void setProcess(int percent) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(percent);
    }

    public void onDownloadFinished() {
        if (videoPath != null) {
            play();
        }
    }

    /** The view is being dragged away: playback stops. */
    public void onDragStarted() {
        player.stop();
    }

    public void resume() {
        player.start();
    }

    public void pause() {
        player.stop();
    }

    public void release() {
        player.stopPlayback();
    }

    @Override
    public void onError(int what, int extra) {
    }

    /** Playback reached the end (not when looping). */
    @Override
    public void onPlaybackCompleted() {
        player.replay(0);
    }

    @Override
    public void onPlaybackStarted() {
    }

    @Override
    public void onPlaybackPaused() {
    }
}
