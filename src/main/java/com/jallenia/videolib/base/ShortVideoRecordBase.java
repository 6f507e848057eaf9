/*
 * Base for video screens bound to a container view and an audio-focus helper. The constructor
 * registers a one-shot pre-draw listener that records the container's width and height and then
 * calls onLayoutReady, so subclasses learn the size only then. Before that, layoutWidth and
 * layoutHeight are 0. stop gives up audio focus; start does nothing at this level.
 */
package com.jallenia.videolib.base;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.jallenia.videolib.util.AudioFocusHelper;
import com.jallenia.videolib.util.LogUtil;

public abstract class ShortVideoRecordBase {
    protected Context context;
    protected ViewGroup container;
    protected int layoutWidth;
    protected int layoutHeight;


    AudioFocusHelper recorderHelper;

    /**
     * Package-private, so only subclasses in this package can call it.
     */
    ShortVideoRecordBase(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        recorderHelper = new AudioFocusHelper(context);

        // 首次绘制前去除观察者、获取布局的宽高并回调
        this.container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it run only once, on the first pre-draw.
                ShortVideoRecordBase.this.container.getViewTreeObserver().removeOnPreDrawListener(this);
                layoutWidth = ShortVideoRecordBase.this.container.getWidth();
                layoutHeight = ShortVideoRecordBase.this.container.getHeight();
                LogUtil.logInfo("SHORT_VIDEO", "ShortVideoRecordBase(onPreDraw) : mLayoutWidth=" + layoutWidth + ",mLayoutHeight=" + layoutHeight);
                onLayoutReady();
                // Returning false cancels this drawing pass, and the next frame draws with the
                // size already known.
                return false;
            }
        });
    }

    public void start() {
    }

    public void stop() {
        recorderHelper.abandonFocus();
    }

    // 布局宽高就绪后回调
    protected abstract void onLayoutReady();

}
