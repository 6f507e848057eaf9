/*
 * Sets up a picker for up to four signature images and sends every outcome back to the sign
 * editor. A captured photo and a confirmed gallery selection both go through the base class's
 * sendSelectedImages with both flags false before the switch. Each handler returns early, most of
 * them with a log line, when the activity is gone. getPendingPaths is overridden as a no-op, so
 * the base behaviour behind it does not run for this picker.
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

public class SignImageSelectOption extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {

        String sendText = MainApp.getInstance().getResourceString(R.string.done);

        // Camera off, dragging off, original toggle shown, at most 4 images, and the done label on
        // the send button.
        BaseOptions tools = new ExtendedPickerOptions.ExtendedPickerOptionsBuilder().
                withShowCamera(false).
                withMaxCount(4).
                withAllowDrag(false).
                withSendText(sendText).
                withShowOriginal(true).
                build();
        return tools;
    }

    @Override
    public void handleFinish(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // Finishing returns to the previous activity rather than to the sign editor.
        activityRef.get().switchToLastActivity();
    }

    @Override
    public void handleSelectFirst(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("mirror_zh", "SignImageSelectOpt:onGoToTakePhotoLastActivity:39:");
            return;
        }
        ActivitySwitcher.switchToSignEdit(activityRef.get());
    }

    @Override
    public void handleNextPath(WeakReference<BaseActivity> activityRef, String imagePath) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("mirror_zh", "SignImageSelectOpt:onGoToTakePhotoNextActivity:46:");
            return;
        }
        // The captured photo is added to the existing selection, not swapped in for it, and is
        // sent at once before the editor opens.
        mediaList.selectAndAddItem(imagePath);
        sendSelectedImages(activityRef.get(), false, false);

        ActivitySwitcher.switchToSignEdit(activityRef.get());
    }

    @Override
    public void handleRecordBack(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("mirror_zh", "SignImageSelectOpt:onTakePhotoAndRecordBackActivity:57:");
            return;
        }

        ActivitySwitcher.switchToSignEdit(activityRef.get());
    }
    @Override
    public void getPendingPaths() {
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("mirror_zh", "SignImageSelectOpt:onGoToTakePhotoNextActivity:76:");
            return;
        }
        // Unselected paths are dropped and the selection is committed before sending, so only the
        // final choice reaches the sign editor. Back is then pressed on the picker activity.
        removeUnselectedPaths();
        mediaList.commitSelected();
        sendSelectedImages(activityRef.get(), false, false);

        ActivitySwitcher.switchToSignEdit(activityRef.get());
        activityRef.get().onBackPressed();
    }

    @Override
    public void handleRecord(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("mirror_zh", "SignImageSelectOpt:onSelectClickItemFirst:89:");
            return;
        }
        // Handlers for finishing, first selection, record-back and record all go to the sign
        // editor, except handleFinish.
        ActivitySwitcher.switchToSignEdit(activityRef.get());
    }

}
