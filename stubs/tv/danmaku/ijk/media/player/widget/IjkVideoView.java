/*
 * Stand-in for ijkplayer's video view (tv.danmaku.ijk; native, not served; the real one lives in
 * the ijkplayer sample), playing through Android's VideoView. The player's info and error codes
 * reach the info listener as (what, extra); reaching the end is reported as info code
 * MEDIA_INFO_COMPLETED, the code IjkVideoPlayer handles as the end of playback.
 */
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout implements IMediaPlayer {
    public static final int MEDIA_INFO_COMPLETED = 336;

    private final VideoView videoView;
    private OnInfoListener infoListener;

    public IjkVideoView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return report(what, extra);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                report(extra != 0 ? extra : what, what);
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                report(MEDIA_INFO_COMPLETED, 0);
            }
        });
    }

    private boolean report(int what, int extra) {
        return infoListener != null && infoListener.onInfo(this, what, extra);
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    /** Android's player has one render path; the choice of render view is kept for the callers. */
    public void setRender(int render) {
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void onPause() {
        videoView.suspend();
    }

    public void onResume() {
        videoView.resume();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    /** Lets go of the player; clearTargetState also forgets the file that was set. */
    public void release(boolean clearTargetState) {
        videoView.stopPlayback();
        if (clearTargetState) {
            videoView.setVideoURI(null);
        }
    }
}
