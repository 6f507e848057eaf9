/*
 * Stand-in for the app's GIF view (com.norraVik.widget.GifView; not served anywhere). Plays a GIF
 * through android.graphics.Movie; where Movie cannot decode it, it shows the first frame.
 * The caller drives the animation: each nextFrame() moves to the frame due at that moment.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    private Movie movie;
    private Bitmap firstFrame;
    private float scale = 1.0f;
    private boolean paused = true;
    private long playStart;
    private int time;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the GIF file; throws IllegalArgumentException when it is neither a GIF nor an image. */
    public void setGifImage(String path) {
        try (InputStream in = new FileInputStream(path)) {
            if (!decode(in)) {
                throw new IllegalArgumentException("not a decodable image: " + path);
            }
        } catch (IOException ex) {
            throw new IllegalArgumentException("cannot read " + path, ex);
        }
    }

    /** Loads the GIF from the stream; an undecodable stream leaves the view empty. */
    public void setGifImage(InputStream in) {
        try {
            decode(in);
        } catch (IOException ex) {
            movie = null;
            firstFrame = null;
        }
    }

    private boolean decode(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        byte[] data = bytes.toByteArray();
        movie = null;
        firstFrame = null;
        try {
            movie = Movie.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException | LinkageError ex) {
            movie = null;
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            firstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        time = 0;
        playStart = SystemClock.uptimeMillis();
        requestLayout();
        invalidate();
        return movie != null || firstFrame != null;
    }

    /** Draws at this multiple of the GIF's own size. */
    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
        invalidate();
    }

    /** Holds the animation on its current frame, or lets it run on from there. */
    public void setPause(boolean pause) {
        if (paused && !pause) {
            playStart = SystemClock.uptimeMillis() - time;
        }
        paused = pause;
    }

    /** Plays from the first frame. */
    public void play() {
        paused = false;
        time = 0;
        playStart = SystemClock.uptimeMillis();
        invalidate();
    }

    /** Moves to the frame due now (unless paused); the next draw shows it. */
    public void nextFrame() {
        if (movie == null || paused) {
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        time = (int) ((SystemClock.uptimeMillis() - playStart) % duration);
    }

    /** Width of the GIF's first frame at its own size. */
    public int getFirstWidth() {
        return movie != null ? movie.width() : firstFrame != null ? firstFrame.getWidth() : 0;
    }

    /** Width as drawn, after the scale. */
    public int getGifWidth() {
        return Math.round(getFirstWidth() * scale);
    }

    /** Height as drawn, after the scale. */
    public int getGifHeight() {
        int height = movie != null ? movie.height() : firstFrame != null ? firstFrame.getHeight() : 0;
        return Math.round(height * scale);
    }

    /** Drops the decoded GIF. */
    public void release() {
        paused = true;
        movie = null;
        firstFrame = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getGifWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(getGifHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.scale(scale, scale);
        if (movie != null) {
            movie.setTime(time);
            movie.draw(canvas, 0, 0);
        } else if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, 0, 0, null);
        }
        canvas.restore();
    }
}
