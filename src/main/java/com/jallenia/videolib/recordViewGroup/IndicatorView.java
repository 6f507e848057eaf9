/*
 * Shows a seek bar with a number label that slides horizontally to follow the progress, and
 * forwards each progress change to an OnProgressChangeListener. initViews inflates the layout,
 * records the widths of the seek bar and both text views once after their first layout, and binds
 * the seek bar. setTvProgressPosition turns a progress value into the label's left margin using
 * those widths.
 */
package com.jallenia.videolib.recordViewGroup;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import com.jallenia.common.res.R;

public class IndicatorView extends android.support.constraint.ConstraintLayout {

    private final Context context;
    /**
     * Widths in pixels, 0 until the matching layout listener has run.
     */
    private int seekBarWidth;
    private int progressTextWidth;
    private int beautyTextWidth;
    private AppCompatTextView progressText;
    private AppCompatSeekBar seekBar;
    private AppCompatTextView beautyText;
    private OnProgressChangeListener progressListener;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's views to this ConstraintLayout, so
        // findViewById on the result finds them.
        View view = inflate(context, R.layout.indicator_view, this);
        seekBar = view.findViewById(R.id.seekBar);
        progressText = view.findViewById(R.id.tvProgress);
        beautyText = view.findViewById(R.id.tvBeauty);
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each listener removes itself so the width is read only once, after the first
                // layout, when getWidth is no longer 0.
                seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                seekBarWidth = seekBar.getWidth();
            }
        });
        progressText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                progressText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                progressTextWidth = progressText.getWidth();
            }
        });
        beautyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                beautyText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                beautyTextWidth = beautyText.getWidth();
            }
        });

        // Places the label for 70 after 500 ms rather than at once, because before layout the
        // cached widths are 0 and the margin would ignore the bar; the Handler posts on the
        // creating thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTvProgressPosition(70);
            }
        }, 500);

        bindSeekBar();
    }

    private void bindSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for both user drags and programmatic changes, since fromUser is not
                // checked.
                setTvProgressPosition(progress);
                if (progressListener != null) {
                    progressListener.onProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setTvProgressPosition(int progress) {
        LayoutParams params = (LayoutParams) progressText.getLayoutParams();
        // dp2px converts 8 dp to pixels for the current screen density.
        int spaceSize = com.blankj.utilcode.util.SizeUtils.dp2px(8.0F);
        // Progress is taken as a 0–100 percentage of the track left after removing the label width
        // and a space on each side. Example: bar 600, label 40, space 24, other text 90, progress
        // 50 gives 0.5 * 512 + 90 = 346, plus 24 for 370.
        int marginLeft = (int) (progress * 0.01 * (seekBarWidth - progressTextWidth - spaceSize * 2) + beautyTextWidth);
        marginLeft += spaceSize;
        params.leftMargin = marginLeft;
        progressText.setLayoutParams(params);
        progressText.setText(String.valueOf(progress));
    }

    public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
        this.progressListener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnProgressChangeListener {
        void onProgressChanged(int progress);
    }
}
