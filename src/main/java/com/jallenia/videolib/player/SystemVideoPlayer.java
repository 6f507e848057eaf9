/*
 * Plays a local video file with the platform MediaPlayer and draws it onto a TextureView that the
 * constructor adds to the host ViewGroup. Playback is gated by four flags: video size known, media
 * prepared, surface available and a play request. Every event that sets one of them calls
 * startPlayback, so whichever arrives last actually starts the video. setFilePath has to run first
 * to reset the player and prepare it asynchronously; play and playLooped then check that the file
 * exists and set the request flag. resizeVideo fits the video inside the view while keeping its
 * aspect ratio. stopPlayback and release tear down the player and view state, and the callback
 * receives started, paused, completed and error events.
 */
package com.jallenia.videolib.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jallenia.videolib.base.VideoRecorderBase;
import com.jallenia.videolib.util.LogUtil;
import com.jallenia.videolib.util.RecordListener;
import com.jallenia.videolib.util.MediaUtils;

import java.io.IOException;

/**
 * @Description: 视频播放器
 */

public class SystemVideoPlayer extends VideoRecorderBase implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    /**
     * Video size comes from onVideoSizeChanged and view size from the surface callbacks;
     * resizeVideo does nothing while any of them is 0.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    /**
     * These are the four gate flags for startPlayback. stopPlayback clears all of them except
     * mIsSurfaceCreated, which only release clears.
     */
    private boolean mIsVideoSizeMeasured = false;
    private boolean mIsMediaPrepared = false;
    private boolean mIsSurfaceCreated = false;
    private boolean mIsUserWantToPlay = false;
    /**
     * Set only when playback really starts, so onCompletion ignores completions that did not
     * follow a start.
     */
    private boolean mIsVideoStart = false;
    private SurfaceTexture surfaceTexture;
    private Surface mSurface;
    /**
     * Position in ms to resume from. pausePlayback saves it, setFilePath and onCompletion reset it
     * to 0, and start, resume and the async callbacks pass it to startPlayback.
     */
    private int mSavePlayTime;


    public SystemVideoPlayer(Context context, ViewGroup viewGroup, RecordListener listener) {
        super(context, viewGroup, listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textureView = new TextureView(context);
        textureView.setLayoutParams(lp);
        viewGroup.addView(textureView);
    }

    @Override
    public void onLayoutReady() {
        textureView.setSurfaceTextureListener(this);
        //有可能surface已经被创建
        if (textureView.isAvailable()) {
            // The listener only fires when a surface is created later, so a texture that is
            // already available is handed to onSurfaceTextureAvailable directly.
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }


    /**
     * Creates the player lazily, using the music audio stream and this object as its size,
     * completion, prepared and error listener; repeated calls keep the existing instance.
     */
    private void createPlayerIfNeeded() {
        if (mediaPlayer == null) {
            LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(createPlayerIfNeed) : ");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
    }

    private void startPlayback(int position) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(playStart) : "
                + "mIsVideoSizeMeasured=" + mIsVideoSizeMeasured
                + ",mIsMediaPrepared=" + mIsMediaPrepared
                + ",mIsSurfaceCreated=" + mIsSurfaceCreated
                + ",mIsUserWantToPlay=" + mIsUserWantToPlay);
        // All four flags must hold. A call missing any of them just returns, and a later event
        // tries again.
        if (mIsVideoSizeMeasured && mIsMediaPrepared && mIsSurfaceCreated && mIsUserWantToPlay) {
            if (!mediaPlayer.isPlaying()) {
                // Each start wraps the current surfaceTexture in a new Surface and releases the
                // previous one, since onSurfaceTextureAvailable may have supplied a different
                // texture.
                if (mSurface != null) mSurface.release();
                mSurface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(mSurface);
                // The seek comes before start, so playback begins at position, for example 4200 ms
                // after a stop at that point.
                mediaPlayer.seekTo(position);
                mediaPlayer.start();
                mIsVideoStart = true;
                LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(playStart) : " + "视频开始播放");
                // callback.onPlaybackStarted is sent only here, when playback actually starts.
                callback.onPlaybackStarted();
            }
        }
    }

    private void pausePlayback() {
        // The position is saved only if the player was actually playing, so a second pause keeps
        // the first pause point. The paused callback fires in either case.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mSavePlayTime = mediaPlayer.getCurrentPosition();
        }
        callback.onPlaybackPaused();
    }


    @Override
    public int getCurrentPosition() {
        // Both this getter and getDuration return 0 when no player exists, for example after
        // stopPlayback.
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }


    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public void setVideoVisibility(int visibility) {
        if (textureView != null)
            textureView.setVisibility(visibility);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }


    private void resizeVideo() {
        // Skipped until both view and video sizes are known; each later size event calls it again.
        if (mViewWidth == 0 || mViewHeight == 0) return;
        if (mVideoWidth == 0 || mVideoHeight == 0) return;
        float widthScale = mViewWidth / (float) mVideoWidth;
        float heightScale = mViewHeight / (float) mVideoHeight;
        final Matrix matrix = new Matrix();
        // Maps the stretched texture back to the video's own pixel size centred in the view, then
        // scales uniformly by the smaller view/video ratio. Example: with view 1000x500 and video
        // 2000x1000, translate (-500,-250) and scale (2,2) give a 2000x1000 image, then postScale
        // 0.5 about (500,250) fits it to 1000x500.
        matrix.preTranslate((mViewWidth - mVideoWidth) / 2, (mViewHeight - mVideoHeight) / 2);
        matrix.preScale(mVideoWidth / (float) mViewWidth, mVideoHeight / (float) mViewHeight);
        // Using the smaller ratio keeps the whole video visible and leaves empty bands along the
        // other axis.
        if (widthScale >= heightScale)
            matrix.postScale(heightScale, heightScale, mViewWidth / 2, mViewHeight / 2);
        else
            matrix.postScale(widthScale, widthScale, mViewWidth / 2, mViewHeight / 2);
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(resizeVideo) :"
                + "mViewWidth=" + mViewWidth
                + ",mViewHeight=" + mViewHeight
                + ",mVideoWidth=" + mVideoWidth
                + ",mVideoHeight=" + mVideoHeight);
        if (null != textureView)
            textureView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again here because release() can null textureView before the posted
                    // task runs.
                    if (null != textureView) {
                        textureView.setTransform(matrix);
                        textureView.postInvalidate();
                    }
                }
            });
    }


    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(pause) : ");
        // Clearing the request flag stops any later prepare, size or surface event from restarting
        // playback until play or resume runs.
        mIsUserWantToPlay = false;
        pausePlayback();
    }


    /**
     * 从暂停位置继续播放
     */
    @Override
    public void resume() {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(resume) : ");
        // Resumes from the position saved by the last pausePlayback, or from 0 after a new file.
        play(mSavePlayTime);
    }

    @Override
    public void stop() {
        super.stop();
        // Unlike pause, this leaves the request flag set, so start() continues from mSavePlayTime.
        // A stop that follows pause() stays paused on start, because the flag is already false.
        pausePlayback();
    }

    @Override
    public void start() {
        super.start();
        startPlayback(mSavePlayTime);
    }


    @Override
    public void stopPlayback() {
        super.stopPlayback();
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // The next play or setFilePath creates a fresh player through createPlayerIfNeeded. The
        // surface flag is kept because the TextureView and its texture still exist.
        mediaPlayer = null;
        mIsVideoSizeMeasured = false;
        mIsMediaPrepared = false;
        mIsUserWantToPlay = false;
    }


    @Override
    public void release() {
        stopPlayback();
        // From here on, resizeVideo and setVideoVisibility skip the view, and with the surface
        // flag false startPlayback can no longer start.
        textureView = null;
        mIsSurfaceCreated = false;
    }

    @Override
    public void play(int seek_position) {
        super.play(seek_position);
        // A missing file or empty path returns without touching player state, although super.play
        // has already run.
        if (!MediaUtils.isFileExists(filePath)) {
            LogUtil.logError("SHORT_VIDEO", "VideoMediaPlayer(play) : error");
            return;
        }
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(play) : position=" + seek_position);
        createPlayerIfNeeded();
        mIsUserWantToPlay = true;
        startPlayback(seek_position);
    }

    @Override
    public void playLooped() {
        super.playLooped();
        if (!MediaUtils.isFileExists(filePath)) {
            LogUtil.logError("SHORT_VIDEO", "VideoMediaPlayer(play) : error");
            return;
        }
        createPlayerIfNeeded();
        // Looping is set only on the current player, so a player created later by
        // createPlayerIfNeeded does not loop.
        mediaPlayer.setLooping(true);
        mIsUserWantToPlay = true;
        startPlayback(0);
    }

    @Override
    public void replay(int seekPosition) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(rePlay) : ");
        // Setting the same path again resets and re-prepares the player, so the video starts only
        // once onPrepared and onVideoSizeChanged arrive again.
        setFilePath(filePath);
        play(seekPosition);
    }


    @Override
    public void setFilePath(String path) {
        super.setFilePath(path);
        // A player must exist before reset. reset returns it to the idle state that setDataSource
        // requires, even after an earlier prepare.
        createPlayerIfNeeded();
        mIsMediaPrepared = false;
        mIsVideoSizeMeasured = false;
        mSavePlayTime = 0;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            // Preparation is asynchronous and onPrepared sets mIsMediaPrepared later. On
            // IOException only a log is written and the prepared flag stays false, so this path
            // never starts.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            LogUtil.logError("SHORT_VIDEO", "VideoMediaPlayer(setSource) :IOException ");
        }
    }


    /**
     * 视频播放监听
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(onCompletion) : "
                + "mp.isPlaying()=" + player.isPlaying());
        // Only a completion after a real start is handled. stopPlayback() releases the player
        // first, while the view and surface are kept, so a replay the callback asks for starts on them.
        if (mIsVideoStart && !player.isPlaying()) {
            mIsVideoStart = false;
            // With the position and size flag reset, a later start begins at 0 and waits for a new
            // size event.
            mSavePlayTime = 0;
            mIsVideoSizeMeasured = false;
            stopPlayback();
            callback.onPlaybackCompleted();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(onPrepared) : " + "视频准备完成");
        mIsMediaPrepared = true;
        // Starts at mSavePlayTime if the other three gates are already met.
        startPlayback(mSavePlayTime);
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(onVideoSizeChanged) :"
                + "视频大小被改变->" + width + "/" + height);

        // Sizes of 0 are ignored, so the size flag stays false and playback keeps waiting.
        if (width > 0 && height > 0) {
            mVideoWidth = width;
            mVideoHeight = height;
            // The resize is posted before the flag is set and startPlayback runs.
            resizeVideo();
            mIsVideoSizeMeasured = true;
            startPlayback(mSavePlayTime);
        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false lets MediaPlayer follow the error with onCompletion, which stops and
        // reports completion only if playback had started.
        callback.onError(what, extra);
        return false;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture camera, int width, int height) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(onSurfaceTextureAvailable) : "
                + "surface被创建");
        // Stores the texture that startPlayback wraps in a Surface; the view size comes from the
        // callback arguments.
        mIsSurfaceCreated = true;
        mViewWidth = width;
        mViewHeight = height;
        surfaceTexture = camera;
        startPlayback(mSavePlayTime);
        resizeVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(onSurfaceTextureSizeChanged) : ");
        mViewWidth = width;
        mViewHeight = height;
        resizeVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaPlayer(onSurfaceTextureDestroyed) : ");
        // Under TextureView's contract, returning false means the view does not release the
        // SurfaceTexture itself; mIsSurfaceCreated also stays true.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }


}
