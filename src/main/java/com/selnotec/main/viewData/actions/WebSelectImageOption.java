/*
 * Sets up a picker for images requested by the web browser screen and routes each outcome back to
 * that screen. A captured photo becomes the only selection and is sent at once with both send
 * flags false. A confirmed gallery selection drops unselected paths, commits, sends with both
 * flags true, then presses back. getPendingPaths is an empty override, and every handler returns
 * early with a log line when the activity is gone.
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

public class WebSelectImageOption extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {
        AppLogger.logInfo("mirror_zh", "WebSelectImageOpt:initPhotoUIParams:24:");
        String done = MainApp.getInstance().getResourceString(R.string.done);

        // Grid columns passed as 0, dragging and camera off, original toggle on, and the done
        // label on the send button.
        BaseOptions tools = new ExtendedPickerOptions.ExtendedPickerOptionsBuilder()
                .withGridColumns(0)
                .withAllowDrag(false)
                .withShowOriginal(true)
                .withShowCamera(false)
                .withSendText(done)
                .build();

        return tools;
    }

    @Override
    public void handleSelectFirst(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("mirror_zh", "WebSelectImageOpt:onGoToTakePhotoLastActivity:32:");
            return;
        }
        ActivitySwitcher.switchToWebBroswer(activityRef.get());
    }

    @Override
    public void handleNextPath(WeakReference<BaseActivity> activityRef, String imagePath) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "WebSelectImageOpt:onGoToTakePhotoNextActivity:42:");
            return;
        }
        // selectOnly makes the captured photo the sole selection, where the sign picker adds it to
        // the existing one.
        mediaList.selectOnly(imagePath);
        sendSelectedImages(activityRef.get(), false, false);
        ActivitySwitcher.switchToWebBroswer(activityRef.get());

    }

    @Override
    public void handleRecordBack(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "WebSelectImageOpt:onTakePhotoAndRecordBackActivity:53:");
            return;
        }
        ActivitySwitcher.switchToWebBroswer(activityRef.get());
    }

    @Override
    public void getPendingPaths() {
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "RemarkUploadImageOpt:handleSendSelectedData:57:");
            return;
        }

        // Unselected paths are removed before the commit, so only the checked images are sent.
        removeUnselectedPaths();

        mediaList.commitSelected();
        // Both flags are true here, whereas handleNextPath passes false for both with a single
        // captured photo.
        sendSelectedImages(activityRef.get(), true, true);
        ActivitySwitcher.switchToWebBroswer(activityRef.get());
        // Back is pressed after the switch request, on the picker activity still held by the
        // reference.
        activityRef.get().onBackPressed();
    }

    @Override
    public void handleRecord(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "RemarkUploadImageOpt:onSelectClickItemFirst:76:");
            return;
        }

        ActivitySwitcher.switchToWebBroswer(activityRef.get());
    }


}
