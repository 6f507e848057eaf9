/*
 * Adapts the picker for attaching photos to a friend's remark. The send button shows the done
 * string, the original option is shown, and the camera and dragging are off; every exit returns to
 * the remark-editing screen. Confirming commits the working selection, clears it, queues the
 * committed paths through sendSelectedImages and leaves the picker, while a camera photo first
 * becomes the only selection before the same send. handleClearSelection is empty, so the selection
 * is kept.
 */
package com.selnotec.main.viewData.actions;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.viewData.options.BaseOptions;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;

import java.lang.ref.WeakReference;

/**
 * 修改好友备注的照片设置操作
 */

public class RemarkUploadImageOpt extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {
        String sendText = MainApp.getInstance().getResourceString(R.string.done);
        return new ExtendedPickerOptions.ExtendedPickerOptionsBuilder()
                .withGridColumns(0)
                .withSendText(sendText)
                .withShowOriginal(true)
                .withShowCamera(false)
                .withAllowDrag(false)
                .build();
    }

    @Override
    public void handleFinish(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // Unlike the base handleFinish, the shared ImageSelectState is not released here.
        activityRef.get().switchToLastActivity();
    }

    @Override
    public void handleSelectFirst(WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "RemarkUploadImageOpt:onGoToTakePhotoLastActivity:43:");
            return;
        }

        ActivitySwitcher.switchToModifyFriendRemark(activityRef.get());
    }

    /**
     * 拍照之后只选择这张图片并发送
     *
     * @param activityRef activity实例
     */
    @Override
    public void handleNextPath(WeakReference<BaseActivity> activityRef, String id) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "RemarkUploadImageOpt:onGoToTakePhotoNextActivity:51:");
            return;
        }

        // The new photo becomes the only selection before sendSelectedImages builds its request
        // from getPendingPaths.
        mediaList.selectOnly(id);
        sendSelectedImages(activityRef.get(), false, false);

        ActivitySwitcher.switchToModifyFriendRemark(activityRef.get());
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> activityRef) {

        // After this check, the commit must precede sendSelectedImages because getPendingPaths
        // reads the committed list; clearing the working list in between does not change what is
        // sent.
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "RemarkUploadImageOpt:handleSendSelectedData:64:");
            return;
        }

        // 作为选择确定后的操作，保存到标准的选择集合中
        mediaList.copySelectingToSelected();

        // 清除所有的缓存的数据
        mediaList.clearAllSelecting();

        // 发送图片
        sendSelectedImages(activityRef.get(), false, false);

        // 修改备注的界面
        ActivitySwitcher.switchToModifyFriendRemark(activityRef.get());

        // 退出本界面
        activityRef.get().onBackPressed();
    }

    @Override
    public void handleRecord(final WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "RemarkUploadImageOpt:onSelectClickItemFirst:77:");
            return;
        }

        ActivitySwitcher.switchToModifyFriendRemark(activityRef.get());
    }

    /**
     * Left empty so the selection made here survives leaving the picker, whereas the base version
     * clears the working list.
     */
    @Override
    public void handleClearSelection() {
    }
}
