package com.selnotec.iminc;

import com.yun.qiao.iminc.R;

/**
 * Resource ids under the names the code reads them by: the styleable arrays whose attrs the views
 * read by literal index (attrs.xml lists them in that order), and the string ids of the faces that
 * AssetListUtil.getFaceText finds by reflection ("face" + two-digit number).
 */
public final class AttrIds {

    public static final class Styleable {
        public static final int[] AudioRecordingView = R.styleable.AudioRecordingView;
        public static final int[] BubbleView = R.styleable.BubbleView;
        public static final int[] CRMLabelView = R.styleable.CRMLabelView;
        public static final int[] CurveHeadView = R.styleable.CurveHeadView;
        public static final int[] CustomProgressBar = R.styleable.CustomProgressBar;
        public static final int[] EllipsisLoadingView = R.styleable.EllipsisLoadingView;
        public static final int[] ImageTextButton = R.styleable.ImageTextButton;
        public static final int[] ImageTextRelativeLayout = R.styleable.ImageTextRelativeLayout;
        public static final int[] InputPswLayout = R.styleable.InputPswLayout;
        public static final int[] KeyBoardLayout = R.styleable.KeyBoardLayout;
        public static final int[] LayoutItemWithCheckBox = R.styleable.LayoutItemWithCheckBox;
        public static final int[] MaxHeightView = R.styleable.MaxHeightView;
        public static final int[] MultiInputWidget = R.styleable.MultiInputWidget;
        public static final int[] PhotoProgressView = R.styleable.PhotoProgressView;
        public static final int[] QRCodeScan = R.styleable.QRCodeScan;
        public static final int[] RTVBottomButton = R.styleable.RTVBottomButton;
        public static final int[] ScrollViewCustomHeight = R.styleable.ScrollViewCustomHeight;
        public static final int[] StretchableItemView = R.styleable.StretchableItemView;
        public static final int[] TabViewPager = R.styleable.TabViewPager;
        public static final int[] TagFlowLayout = R.styleable.TagFlowLayout;
        public static final int[] TintImageView = R.styleable.TintImageView;
        public static final int[] layoutItem = R.styleable.layoutItem;
        public static final int[] roundProgressBar = R.styleable.roundProgressBar;
    }

    public static final class FaceResources {
        public static final int face01 = R.string.face01;
        public static final int face02 = R.string.face02;
        public static final int face04 = R.string.face04;
        public static final int face05 = R.string.face05;
        public static final int face06 = R.string.face06;
        public static final int face07 = R.string.face07;
    }
}
