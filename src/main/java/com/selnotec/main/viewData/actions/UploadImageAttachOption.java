/*
 * Routes picker outcomes for web attachments, and most of them end on the web browser screen.
 * handleSelection maps result codes to destinations and clears the activity stack for codes 2 and
 * 3. Code 3 goes to chat with the paths from the shared selection state and then releases that
 * state. Images are carried by the base class's forwardImages, and after either send path the web
 * browser screen opens.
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
 * Picker options for image attachments sent back to the web browser screen. The count and size
 * limits come from the web browser manager.
 */
public class UploadImageAttachOption extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {
        // Limits are read each time the picker is built, so changes in the web browser manager take
        // effect the next time it opens.
        int maxCount = MainApp.getInstance().getWebBrowserManager().getRemainingCount();

        String uploadHint = MainApp.getInstance().getResourceString(R.string.file_count_over_limit);

        String sendText = MainApp.getInstance().getResourceString(R.string.upload);

        String previewText = MainApp.getInstance().getResourceString(R.string.preview);

        long convertToMaxSize = MainApp.getInstance().getWebBrowserManager().getMaxSize();

        // Dragging and camera off, original toggle on, and the over-limit string set as the upload
        // hint.
        BaseOptions tools = new ExtendedPickerOptions.ExtendedPickerOptionsBuilder().
                withPreviewText(previewText).
                withUploadHint(uploadHint).
                withShowOriginal(true).
                withShowCamera(false).
                withAllowDrag(false).
                withSendText(sendText).
                withSizeLimit(convertToMaxSize).
                withMaxCount(maxCount).build();
        return tools;
    }

    @Override
    public void handleSelection(int result, WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("mirror_zh", "UploadImageAttachOpt:onPreviewBackActivity:37:");
            return;
        }
        // Code 0 returns to photo selection. Any code other than 0, 2 or 3 goes to the main
        // screen.
        switch (result) {
            case 0:
                ActivitySwitcher.switchToPhotoSelect(activityRef.get());
                break;
            case 2:
                MainApp.getInstance().getActivityStackManager().clearStack();
                ActivitySwitcher.switchToWebBroswer(activityRef.get());
                break;
            case 3:
                MainApp.getInstance().getActivityStackManager().clearStack();
                ImageSelectState imageSelectState = MainApp.getInstance().getImageSelectState();
                // Index 0 of getPaths is the chat path and index 1 the source path; both are read
                // before release clears the state.
                String chatPath = imageSelectState.getPaths()[0];
                String sourcePath = imageSelectState.getPaths()[1];
                ActivitySwitcher.preSwitchToChat(activityRef.get(), chatPath, sourcePath);
                imageSelectState.release();
                break;
            default:
                ActivitySwitcher.switchToMainDefault(activityRef.get());
                break;
        }
    }

    @Override
    public void handleSelectFirst(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }
        ActivitySwitcher.switchToWebBroswer(activityRef.get());
    }


    @Override
    public void handleNextPath(WeakReference<BaseActivity> activityRef, String imagePath) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }
        // A captured photo is not sent from here; the alternate photo preview opens instead.
        ActivitySwitcher.switchToPhotoPreviewAlt(activityRef.get());
    }

    @Override
    public void handleRecordBack(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }
        ActivitySwitcher.switchToWebBroswer(activityRef.get());
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> activityRef) {
        // Unlike sendSingleImage below, this also commits the selection after forwarding it.
        forwardImages(activityRef.get());
        mediaList.commitSelected();
        ActivitySwitcher.switchToWebBroswer(activityRef.get());
    }

    @Override
    protected void sendSingleImage(WeakReference<BaseActivity> activityRef){
        forwardImages(activityRef.get());
        ActivitySwitcher.switchToWebBroswer(activityRef.get());
    }

    @Override
    public void handleImageItem(ImageItem item, WeakReference<BaseActivity> activityRef) {
        // The base handling runs first, then the activity is closed.
        super.handleImageItem(item, activityRef);
        activityRef.get().closeActivity();
    }
}
