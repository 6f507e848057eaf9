/*
 * Plays a video through an IjkVideoView that the constructor adds to the host ViewGroup, and
 * implements the VideoRecorderBase player operations by delegating to that view. A static block
 * loads the native libraries, so a missing library makes the class fail to load. onLayoutReady
 * registers this object as the info listener. onInfo then routes the view's info codes to the
 * inherited callback: code 336 either restarts from 0 when playLooped set mPlayFromStart, or
 * rewinds and reports completion. stop and start work as a pair: stop records the position and
 * whether playback was paused, and start restores both.
 */
package com.jallenia.videolib.player;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jallenia.videolib.base.VideoRecorderBase;
import com.jallenia.videolib.util.LogUtil;
import com.jallenia.videolib.util.RecordListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * @Description: IJK播放器
 */

public class IjkVideoPlayer extends VideoRecorderBase implements IMediaPlayer.OnInfoListener {
    /**
     * Set by playLooped and cleared by release; it decides how onInfo handles code 336.
     */
    private boolean mPlayFromStart = false;
    /**
     * True when playback was already paused at stop(), so start() pauses again after seeking
     * instead of leaving the video playing.
     */
    private boolean mIsOnPauseStopPlay = false;
    /**
     * Position in ms that stop() captures and start() seeks to.
     */
    private int mSavePlayTime = 0;
    private IjkVideoView videoView;


    /**
     * 初始化ijk
     */
    static {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            // Profiling starts once per class load, while native_profileEnd runs on every
            // stopPlayback.
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (UnsatisfiedLinkError e) {
            LogUtil.logError("SHORT_VIDEO", e.toString());
            // The original error is logged and a new one is thrown with a fixed message, so
            // loading the class fails.
            throw new UnsatisfiedLinkError("can't find ijk so!!!");
        }
    }


    public IjkVideoPlayer(Context context, ViewGroup viewGroup, RecordListener listener) {
        super(context, viewGroup, listener);
        // Match-parent params make the video view fill the container it is added to.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        videoView = new IjkVideoView(context);
        videoView.setLayoutParams(lp);
        viewGroup.addView(videoView);
    }

    @Override
    public void onLayoutReady() {
        // Until this runs, onInfo receives nothing, so the callback gets no start, pause,
        // completion or error events.
        videoView.setOnInfoListener(this);
    }


    @Override
    public void setFilePath(String path) {
        super.setFilePath(path);
        // The path is also kept in the base class, so replay can set it on the view again.
        videoView.setVideoPath(path);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // The current playback position in ms is returned here. The total length comes from
        // getDuration.
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public void setVideoVisibility(int visibility) {
        if (videoView != null)
            videoView.setVisibility(visibility);
    }

    @Override
    public void play(int seek_position) {
        super.play(seek_position);
        // The seek comes before the playing check, so a video that is already playing jumps to
        // seek_position without a second start.
        videoView.seekTo(seek_position);
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }


    /**
     * 重新播放
     */
    @Override
    public void playLooped() {
        super.playLooped();
        // Set before play(0), so later onInfo code 336 loops back through replay instead of
        // stopping.
        mPlayFromStart = true;
        play(0);
    }

    @Override
    public void replay(int seekPosition) {
        // Render mode 2 is set and the stored path is set on the view again before seeking to
        // seekPosition and starting.
        videoView.setRender(2);
        videoView.setVideoPath(filePath);
        videoView.seekTo(seekPosition);
        videoView.start();
    }


    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        videoView.pause();
    }


    /**
     * 继续播放
     */
    @Override
    public void resume() {
        videoView.start();
    }

    @Override
    public void stop() {
        // Captured before onPause, while isPlaying and the position still reflect the state the
        // user left.
        mIsOnPauseStopPlay = !videoView.isPlaying();
        mSavePlayTime = videoView.getCurrentPosition();
        videoView.onPause();
    }

    @Override
    public void start() {
        videoView.setRender(2);
        videoView.onResume();
        // Example: stop() at 4200 ms while paused leaves mSavePlayTime at 4200 and
        // mIsOnPauseStopPlay true, so start seeks to 4200 and then calls pause().
        videoView.seekTo(mSavePlayTime);
        LogUtil.logInfo("SHORT_VIDEO", "ShortVideoIjkPlayer(onResume) : mIsOnPauseStopPlay=" + mIsOnPauseStopPlay);
        if (mIsOnPauseStopPlay) {
            pause();
        }
    }


    @Override
    public void stopPlayback() {
        super.stopPlayback();
        if (null != videoView) {
            videoView.stopPlayback();
            videoView.release(true);
            IjkMediaPlayer.native_profileEnd();
        }
    }

    @Override
    public void release() {
        stopPlayback();
        // Clears replay mode, so a later 336 pauses, rewinds and calls onPlaybackCompleted.
        mPlayFromStart = false;
    }


    /**
     * ijk播放监听
     */

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        LogUtil.logInfo("SHORT_VIDEO", "ShortVideoIjkPlayer(onInfo) : status=" + what + ",extra=" + extra);
        switch (what) {
            case -1010:
            case -1007:
            case -1004:
            case -110:
            case 1:
            case 100:
            case 331:
                // These codes are only forwarded as (what, extra) to callback.onError.
                callback.onError(what, extra);
                break;
            case 333:
                callback.onPlaybackStarted();
                break;
            case 335:
                callback.onPlaybackPaused();
                break;
            case 336:
                // While mPlayFromStart is true, code 336 calls replay(0). Otherwise the view is
                // paused at 0 and the callback is told playback completed.
                if (mPlayFromStart) {
                    replay(0);
                } else {
                    videoView.pause();
                    videoView.seekTo(0);
                    callback.onPlaybackCompleted();
                }
                break;
            default:
                break;

        }
        return false;
    }
}
