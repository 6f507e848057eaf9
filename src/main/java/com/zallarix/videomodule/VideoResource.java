package com.zallarix.videomodule;

import com.yun.qiao.iminc.R;

/**
 * Resource ids of the video capture layout (recordViewGroup.CaptureLayout).
 */
public final class VideoResource {

    public static final class DrawableRes {
        public static final int dot_red = R.drawable.dot_red;
        public static final int flash_light_off = R.drawable.flash_light_off;
        public static final int flash_light_on = R.drawable.flash_light_on;
        public static final int flash_light_auto = R.drawable.flash_light_auto;
        public static final int photo_edit = R.drawable.photo_edit;
        public static final int original_photo_select = R.drawable.original_photo_select;
        public static final int original_photo_selected = R.drawable.original_photo_selected;
        public static final int take_photo_exit = R.drawable.take_photo_exit;
        public static final int camera_switch = R.drawable.camera_switch;
        public static final int camera_cancel = R.drawable.camera_cancel;
        public static final int camera_confirm = R.drawable.camera_confirm;
    }

    public static final class StringRes {
        public static final int video_original_photo = R.string.video_original_photo;
        public static final int video_press_takephoto_hint = R.string.video_press_takephoto_hint;
    }

    public static final class ColorRes {
        public static final int video_transparent = R.color.video_transparent;
    }
}
