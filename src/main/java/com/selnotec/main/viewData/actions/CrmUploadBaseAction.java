/*
 * Configures and routes the image picker for an upload whose item-count and size limits come from
 * the web browser manager. The navigation handlers first check that the weakly held activity is
 * not destroyed, logging and returning if it is. The first-item and record-back handlers return to
 * the common attachment screen, and the next-path handler opens the alternate photo preview.
 * Sending the selection clears the activity stack and the current selection before reopening the
 * attachment screen.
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

public class CrmUploadBaseAction extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {
        // Both limits are read from the web browser manager on each call, so the options follow its
        // current values.
        int itemLimit = MainApp.getInstance().getWebBrowserManager().getRemainingCount();
        String overLimitText = MainApp.getInstance().getResourceString(R.string.file_count_over_limit);
        String uploadText = MainApp.getInstance().getResourceString(R.string.upload);
        String previewText = MainApp.getInstance().getResourceString(R.string.preview);
        long sizeLimit = MainApp.getInstance().getWebBrowserManager().getMaxSize();
        // withPreviewText has to come first: it returns PickerOptionsBuilder, while the later
        // with* calls return BaseOptionsBuilder, which has no withPreviewText. build() still
        // dispatches to ExtendedPickerOptionsBuilder. Because overLimitText is passed as the
        // upload hint, it replaces the formatted max-count hint, unless itemLimit is -1, in which
        // case no hint is set.
        return new ExtendedPickerOptions.ExtendedPickerOptionsBuilder()
                .withPreviewText(previewText)
                .withUploadHint(overLimitText)
                .withShowOriginal(true)
                .withShowCamera(false)
                .withAllowDrag(false)
                .withSizeLimit(sizeLimit)
                .withSendText(uploadText)
                .withMaxCount(itemLimit)
                .build();
    }

    @Override
    public void handleSelection(int position, WeakReference<BaseActivity> weak) {
        if (ScrollToTopHelper.isActivityDestroyed(weak)) {
            AppLogger.logInfo("sample_dev", "CRMUploadImageAttachOpt:onPreviewBackActivity:37:");
            return;
        }
        // Position 1 and any value other than 0, 2 and 3 fall to the default branch and open the
        // main screen.
        switch (position) {
            case 0:
                ActivitySwitcher.switchToPhotoSelect(weak.get());
                break;
            case 2:
                MainApp.getInstance().getActivityStackManager().clearStack();
                ActivitySwitcher.switchToCommonAttachDefault(weak.get());
                break;
            case 3:
                MainApp.getInstance().getActivityStackManager().clearStack();
                ImageSelectState imageSelectState = MainApp.getInstance().getImageSelectState();
                // Case 3 expects the shared ImageSelectState to hold at least two paths, user id
                // first and group id second. Both are read into locals before release() is called,
                // which happens after the chat switch.
                String userId = imageSelectState.getPaths()[0];
                String groupId = imageSelectState.getPaths()[1];
                ActivitySwitcher.preSwitchToChat(weak.get(), userId, groupId);
                imageSelectState.release();
                break;
            default:
                ActivitySwitcher.switchToMainDefault(weak.get());
                break;
        }
    }

    @Override
    public void handleSelectFirst(WeakReference<BaseActivity> weak) {
        if (ScrollToTopHelper.isActivityDestroyed(weak)) {
            AppLogger.logInfo("sample_dev", "CRMUploadImageAttachOpt:onGoToTakePhotoLastActivity:69:");
            return;
        }
        ActivitySwitcher.switchToCommonAttachDefault(weak.get());
    }

    @Override
    public void handleNextPath(WeakReference<BaseActivity> weak, String nextPath) {
        if (ScrollToTopHelper.isActivityDestroyed(weak)) {
            AppLogger.logInfo("sample_dev", "CRMUploadImageAttachOpt:onGoToTakePhotoNextActivity:78:");
            return;
        }
        ActivitySwitcher.switchToPhotoPreviewAlt(weak.get());
    }

    @Override
    public void handleRecordBack(WeakReference<BaseActivity> weak) {
        if (ScrollToTopHelper.isActivityDestroyed(weak)) {
            AppLogger.logInfo("sample_dev", "CRMUploadImageAttachOpt:onTakePhotoAndRecordBackActivity:87:");
            return;
        }
        ActivitySwitcher.switchToCommonAttachDefault(weak.get());
    }

    @Override
    public void handleImageItem(ImageItem item, WeakReference<BaseActivity> weak) {
        // The inherited handling runs first, then the current activity's base view is refreshed
        // through onResumeView.
        super.handleImageItem(item, weak);
        weak.get().getBaseView().onResumeView();
    }

    /**
     * 处理发送选择数据的处理方法。
     *
     * @param weak 弱引用的活动
     */
    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> weak) {
        // The selection is sent first; the activity stack is cleared and the selection on
        // mediaList is reset afterwards, and only then is the attachment screen opened.
        sendSelectedImages(weak.get(), false, false);
        MainApp.getInstance().getActivityStackManager().clearStack();
        mediaList.clearAllSelecting();
        ActivitySwitcher.switchToCommonAttachDefault(weak.get());
    }
}
