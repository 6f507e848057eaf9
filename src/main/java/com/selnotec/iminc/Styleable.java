package com.selnotec.iminc;

import com.yun.qiao.iminc.R;

/**
 * Styleable arrays of the common form views; attrs.xml lists their attrs in the index order the views read.
 */
public final class Styleable {
    public static final int[] CommonEditView = R.styleable.CommonEditView;
    public static final int[] CommonTitleTextView = R.styleable.CommonTitleTextView;
    public static final int[] CommonViewRL = R.styleable.CommonViewRL;
}
