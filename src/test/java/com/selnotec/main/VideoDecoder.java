package com.selnotec.main;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's video decoder (robolectric.properties): Robolectric's MediaPlayer prepares a
 * clip (its length from the media info) but never reports a picture size; this one reports the
 * clip's width and height to the player's size listener once the clip is prepared, as a decoder
 * does after reading the clip's header, and lets a looping clip start over once a turn.
 */
@Implements(MediaPlayer.class)
public class VideoDecoder extends ShadowMediaPlayer {
    /** The size of the clips played (pixels). */
    static int width = 320;
    static int height = 240;

    @RealObject
    private MediaPlayer real;
    private MediaPlayer.OnVideoSizeChangedListener sizeListener;

    @Implementation
    protected void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    public void invokePreparedListener() {
        if (sizeListener != null) {
            sizeListener.onVideoSizeChanged(real, width, height);
        }
        super.invokePreparedListener();
    }

    /**
     * As the device's player does: a clip that starts, or starts over when it loops (a call's ring), plays on from there
     * with its next event; the host's player schedules that event again after the one that started a looping clip over,
     * so each turn doubled its events until they took the whole clock.
     */
    @Override
    public void doStart() {
        org.robolectric.util.ReflectionHelpers.<android.os.Handler>getField(this, "handler").removeMessages(1);
        super.doStart();
    }

    /**
     * As the device's player does: start() on a player never given a source (the scanner's beep) leaves it
     * as it is, with no error told (MediaPlayer's state table), instead of the host's crash on no media.
     */
    @Implementation
    @Override
    protected void start() {
        if (getState() != State.IDLE) {
            super.start();
        }
    }
}
