package com.jallenia.common.ui.res;

import com.jallenia.common.res.R;

/** Layouts of the video recording views. */
public final class Layout {
    public static final int camera_and_video_view = R.layout.camera_and_video_view;
}
