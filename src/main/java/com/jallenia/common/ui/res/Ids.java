package com.jallenia.common.ui.res;

import com.jallenia.common.res.R;

/** View ids of the video recording layouts. */
public final class Ids {
    public static final int captureLy = R.id.captureLy;
    public static final int videoRl = R.id.videoRl;
}
