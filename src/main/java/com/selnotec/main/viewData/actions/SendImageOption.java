/*
 * Sets up the gallery picker for sending images into a chat and routes picker callbacks back to
 * the chat screen. Selected images go out as one batch request queued on the activity, using the
 * original-size flag held by the base class, and an uploading dialog is then shown. The chat and
 * source paths come from the shared image selection state.
 */
package com.selnotec.main.viewData.actions;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.options.BaseOptions;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;

import java.lang.ref.WeakReference;

public class SendImageOption extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {
        AppLogger.logInfo("mirror_zh", "SendImageOpt:initPhotoUIParams:25:");
        BaseOptions tools = new ExtendedPickerOptions.ExtendedPickerOptionsBuilder().createGallery();
        // Replaces the gallery preset's size limit with 20.
        tools.setSizeLimit(20L);
        return tools;
    }

    @Override
    public void handleFinish(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("mirror_zh", "SendImageOpt:onAlbumBackActivity:46:");
            return;
        }
        String[] chatPath = MainApp.getInstance().getImageSelectState().getPaths();
        // Expects getPaths to return at least two entries: index 0 is passed as the chat path and
        // index 1 as the source path.
        ActivitySwitcher.preSwitchToChat(activityRef.get(), chatPath[0], chatPath[1]);
    }

    @Override
    public void handleRecord(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("mirror_zh", "SendImageOpt:onSelectClickItemFirst:56:");
            return;
        }
        ActivitySwitcher.switchToChat(activityRef.get(), false);
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> activityRef) {
        // The first argument is fixed to true. The batch pairs the source path from the shared
        // state with every currently selected path.
        ChatRequest request = ChatRequest.newImageBatchRequest(true,
                MainApp.getInstance().getImageSelectState().getSourcePath(), mediaList.getSelectingPaths(), original);
        activityRef.get().addTask(request);
        showUploadingDialog(activityRef);
    }

    @Override
    public void handleImageItem(ImageItem item, WeakReference<BaseActivity> activityRef) {
        AppLogger.logInfo("mirror_zh", "SendImageOpt:onPreviewItemFirst:62:");
        // Unlike handleFinish, this passes only the source path with an empty second path, then
        // presses back before the base handler runs.
        ActivitySwitcher.preSwitchToChat(activityRef.get(), MainApp.getInstance().getImageSelectState().getSourcePath(), "");
        activityRef.get().onBackPressed();
        super.handleImageItem(item, activityRef);
    }
}
