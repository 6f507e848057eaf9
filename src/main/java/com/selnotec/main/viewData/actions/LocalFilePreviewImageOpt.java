/*
 * Forwards locally previewed images to another conversation. The picker allows the camera and
 * dragging, and when the user confirms, the working selection and the original-image flag are
 * packed into a TransponderLocalImageItem and handed to the member-selection screen rather than
 * being sent at once.
 */
package com.selnotec.main.viewData.actions;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.serialization.selectMember.transponder.TransponderLocalImageItem;
import com.selnotec.main.viewData.options.BaseOptions;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;

import java.lang.ref.WeakReference;

/**
 * 本地图片预览后的转发操作
 */

public class LocalFilePreviewImageOpt extends DefaultImageOpt {

    /**
     * 设置参数
     *
     * @return 参数对象
     */
    @Override
    protected BaseOptions createUiParams() {
        AppLogger.logInfo("sample_dev", "LocalFilePreviewImageOpt:initPhotoUIParams:22:");
        return new ExtendedPickerOptions.ExtendedPickerOptionsBuilder()
                .withAllowCamera(true)
                .withAllowDrag(true)
                .build();
    }

    /**
     * 设置发送操作
     * <p>
     * 把选择的图片交给转发界面
     *
     * @param activityRef 当前的activity
     */
    @Override
    protected void handleSendSelectedData(final WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "LocalFilePreviewImageOpt:handleSendSelectedData:32:");
            return;
        }

        // Reached from handleLast or handleResult only after every selected file was found on
        // disk; the working list is passed, not the committed one.
        TransponderLocalImageItem item = new TransponderLocalImageItem(mediaList.getSelectingImages(), original);
        ActivitySwitcher.switchToSelectMember(activityRef.get(), item);
    }

}
