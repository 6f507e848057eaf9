package com.jallenia.common.ui.res;

import com.jallenia.common.res.R;

/** Styleable of RecordVideoView. */
public final class Styleable {
    public static final int[] RecordVideoView = R.styleable.RecordVideoView;
    public static final int RecordVideoView_video_record_mode = R.styleable.RecordVideoView_video_record_mode;
    public static final int RecordVideoView_video_record_min = R.styleable.RecordVideoView_video_record_min;
    public static final int RecordVideoView_video_record_max = R.styleable.RecordVideoView_video_record_max;
    public static final int RecordVideoView_video_press_duration = R.styleable.RecordVideoView_video_press_duration;
}
