/*
 * Adapts the picker for attaching evidence photos to a violation report. The send button shows the
 * done string, the original option is shown, dragging and the in-grid camera are off, and the
 * selection is capped by withMaxCount. Each exit, including finishing, returning from the recorder
 * and confirming, leads back to the report-editing screen. Confirming commits the working
 * selection, clears it, queues the committed paths through sendSelectedImages and closes the
 * picker, while a camera photo replaces the selection with that single item first.
 * handleClearSelection is empty, so the choice is kept.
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
 * 举报违规时的选择照片操作
 */

public class ReportViolationImageOpt extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {
        // 最大选择数量设置为6张

        String doneText = MainApp.getInstance().getResourceString(R.string.done);
        return new ExtendedPickerOptions.ExtendedPickerOptionsBuilder()
                .withSendText(doneText)
                .withShowOriginal(true)
                .withAllowDrag(false)
                .withShowCamera(false)
                .withMaxCount(6)
                .build();
    }

    @Override
    public void handleFinish(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // Unlike the base handleFinish, the shared ImageSelectState is not released.
        activityRef.get().switchToLastActivity();
    }

    @Override
    public void handleSelectFirst(WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "ReportViolationImageOpt:onGoToTakePhotoLastActivity:34:");
            return;
        }

        ActivitySwitcher.switchToReportViolationEdit(activityRef.get());
    }

    @Override
    public void handleNextPath(WeakReference<BaseActivity> activityRef, String id) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "ReportViolationImageOpt:onGoToTakePhotoNextActivity:44:");
            return;
        }

        // The camera photo becomes the only selection before sendSelectedImages builds its request
        // from getPendingPaths.
        mediaList.selectOnly(id);
        sendSelectedImages(activityRef.get(), false, false);

        ActivitySwitcher.switchToReportViolationEdit(activityRef.get());
    }

    /**
     * 返回举报编辑界面
     *
     * @param activityRef activity实例
     */
    @Override
    public void handleRecordBack(WeakReference<BaseActivity> activityRef) {
        // Overrides the base version, so leaving the recorder returns to report editing instead of
        // the main screen or a chat.
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "ReportViolationImageOpt:onTakePhotoAndRecordBackActivity:55:");
            return;
        }

        ActivitySwitcher.switchToReportViolationEdit(activityRef.get());
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> activityRef) {

        // After this check, the commit must come before sendSelectedImages because getPendingPaths
        // reads the committed list; clearing the working list in between does not change what is
        // sent.
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "ReportViolationImageOpt:handleSendSelectedData:64:");
            return;
        }

        // 作为选择确定后的操作，保存到标准的选择集合中
        mediaList.copySelectingToSelected();

        // 清除所有的缓存的数据
        mediaList.clearAllSelecting();

        // 发送图片
        sendSelectedImages(activityRef.get(), false, false);

        ActivitySwitcher.switchToReportViolationEdit(activityRef.get());

        // onBackPressed runs after the edit screen has been requested, so the picker closes behind
        // it.
        activityRef.get().onBackPressed();
    }

    @Override
    public void handleRecord(final WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "ReportViolationImageOpt:onSelectClickItemFirst:85:");
            return;
        }

        ActivitySwitcher.switchToReportViolationEdit(activityRef.get());
    }

    /**
     * Left empty so the chosen evidence photos survive leaving the picker, whereas the base
     * version clears the working list.
     */
    @Override
    public void handleClearSelection() {
    }

}
