package com.jallenia.common.ui.res;

import com.jallenia.common.res.R;

/** Strings of the video recording views. */
public final class Strings {
    public static final int video_recorder_exception_please_retry = R.string.video_recorder_exception_please_retry;
    public static final int video_recorder_fail_please_check = R.string.video_recorder_fail_please_check;
    public static final int video_setting = R.string.video_setting;
    public static final int video_cancel = R.string.video_cancel;
}
