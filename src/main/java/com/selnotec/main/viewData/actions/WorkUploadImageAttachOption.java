/*
 * Routes picker outcomes for attachments bound for the new work task screen. handleSelection maps
 * result codes. Code 0 goes back to photo selection, and code 2 clears the activity stack and
 * opens the new work task screen. Code 3 clears the stack and prepares the chat from the shared
 * selection state, and then, like any unknown code, falls through to the main screen. Sending
 * forwards the images through the base class and opens the new work task screen; a multi-selection
 * is also committed. Every handler except handleImageItem returns early with a log line when the
 * activity is gone.
 */
package com.selnotec.main.viewData.actions;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.options.BaseOptions;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;

import java.lang.ref.WeakReference;

/**
 * Picker options for image attachments returned to the new work task screen. The limits come from
 * the web browser manager, and dragging is left at the builder's default.
 */
public class WorkUploadImageAttachOption extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {
        // Limits are read each time the picker is built, so changes in the web browser manager take
        // effect the next time it opens.
        int maxCount = MainApp.getInstance().getWebBrowserManager().getRemainingCount();

        String uploadHint = MainApp.getInstance().getResourceString(R.string.file_count_over_limit);

        String sendText = MainApp.getInstance().getResourceString(R.string.upload);

        String previewText = MainApp.getInstance().getResourceString(R.string.preview);

        long convertToMaxSize = MainApp.getInstance().getWebBrowserManager().getMaxSize();

        // Camera off, original toggle on, and the over-limit string set as the upload hint.
        BaseOptions tools = new ExtendedPickerOptions.ExtendedPickerOptionsBuilder().
                withPreviewText(previewText).
                withShowCamera(false).
                withUploadHint(uploadHint).
                withShowOriginal(true).
                withSizeLimit(convertToMaxSize).
                withSendText(sendText).
                withMaxCount(maxCount).build();
        return tools;
    }

    @Override
    public void handleSelection(int result, WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "DefaultImageUIOpt:onPreviewBackActivity:70:");
            return;
        }

        // Cases 0 and 2 return directly. Case 3 breaks out, so after releasing the selection state
        // it still reaches the main-screen switch below, as does any unknown code.
        switch (result) {
            case 0:
                ActivitySwitcher.switchToPhotoSelect(activityRef.get());
                return;
            case 2:
                MainApp.getInstance().getActivityStackManager().clearStack();
                ActivitySwitcher.switchToWorkTaskNew(activityRef.get());
                return;
            case 3:
                MainApp.getInstance().getActivityStackManager().clearStack();
                ImageSelectState imageSelectState = MainApp.getInstance().getImageSelectState();
                // Index 0 is the chat path and index 1 the source path, read before release clears
                // the shared state.
                String chatPath = imageSelectState.getPaths()[0];
                String sourcePath = imageSelectState.getPaths()[1];
                ActivitySwitcher.preSwitchToChat(activityRef.get(), chatPath, sourcePath);
                imageSelectState.release();
                break;
            default:
                break;
        }

        // Reached for code 3 and for any code other than 0 and 2, so code 3 calls preSwitchToChat
        // and then switchToMainDefault.
        ActivitySwitcher.switchToMainDefault(activityRef.get());
    }

    @Override
    public void handleSelectFirst(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "WorkUploadImageAttachOpt:onGoToTakePhotoLastActivity:81:");
            return;
        }
        ActivitySwitcher.switchToWorkTaskNew(activityRef.get());
    }

    @Override
    public void handleNextPath(WeakReference<BaseActivity> activityRef, String imagePath) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "WorkUploadImageAttachOpt:onGoToTakePhotoNextActivity:90:");
            return;
        }
        // A captured photo opens the alternate preview instead of being sent at once.
        ActivitySwitcher.switchToPhotoPreviewAlt(activityRef.get());
    }

    @Override
    public void handleRecordBack(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "WorkUploadImageAttachOpt:onTakePhotoAndRecordBackActivity:99:");
            return;
        }

        ActivitySwitcher.switchToWorkTaskNew(activityRef.get());
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "WorkUploadImageAttachOpt:handleSendSelectedData:106:");
            return;
        }
        // The selection is committed only after forwarding. sendSingleImage below forwards without
        // committing.
        forwardImages(activityRef.get());

        mediaList.commitSelected();
        ActivitySwitcher.switchToWorkTaskNew(activityRef.get());
    }

    @Override
    protected void sendSingleImage(WeakReference<BaseActivity> activityRef){
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "WorkUploadImageAttachOpt:handleTakePhotoSendData:117:");
            return;
        }
        forwardImages(activityRef.get());
        // Unlike handleSendSelectedData, the selection is left uncommitted before the new work
        // task screen opens.
        ActivitySwitcher.switchToWorkTaskNew(activityRef.get());
    }

    @Override
    public void handleImageItem(ImageItem item, WeakReference<BaseActivity> activityRef) {
        // The base handling runs before the activity is closed.
        super.handleImageItem(item, activityRef);
        activityRef.get().closeActivity();
    }
}
