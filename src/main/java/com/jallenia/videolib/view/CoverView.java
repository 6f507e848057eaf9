/*
 * Wraps a black ImageView that fills its parent, is added to the given parent on construction, and
 * shows a cover bitmap. release only drops the reference and leaves the view in the parent.
 * setBitmap must not be called after release, while setImageVisibility and resetBackground check
 * for null.
 */
package com.jallenia.videolib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 录制成功进入编辑页面的封面图
 */

public class CoverView {
    private ImageView imageView;

    public CoverView(Context context, ViewGroup parent) {
        imageView = new ImageView(context);
        RelativeLayout.LayoutParams mCoverParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(mCoverParams);
        imageView.setBackgroundColor(Color.BLACK);
        parent.addView(imageView);
    }

    public void setBitmap(Bitmap pBitmap) {
        imageView.setImageBitmap(pBitmap);
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void resetBackground() {
        final ImageView view = imageView;
        if (view != null) {
            // Posted to the main looper so it can be called from any thread; the view is captured
            // first, so a release before the post runs does not stop the reset.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.setBackgroundColor(Color.BLACK);
                }
            });
        }
    }

    public void setImageVisibility(int pVisibility) {
        if (imageView != null) {
            imageView.setVisibility(pVisibility);
        }
    }

    public void release() {
        imageView = null;
    }

}
