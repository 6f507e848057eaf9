/*
 * Reuses the upload picker options of CrmUploadBaseAction but sends the user to the CRM approval
 * creation screen instead of the common attachment screen. The handlers repeat the parent's logic
 * with that one destination changed. Position 2 of a selection, the first-item and record-back
 * handlers, and the send path all end on the approval screen. Position 0, position 3, the default
 * case and the next-path handler keep the parent's targets.
 */
package com.selnotec.main.viewData.actions;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.viewData.mediadata.ImageItem;

import java.lang.ref.WeakReference;

public class CrmUploadImageAction extends CrmUploadBaseAction {
    @Override
    public void handleSelection(int position, WeakReference<BaseActivity> weak) {
        if (ScrollToTopHelper.isActivityDestroyed(weak)) {
            AppLogger.logInfo("sample_dev", "CRMUploadImageAttachOpt:onPreviewBackActivity:37:");
            return;
        }
        // As in the parent, position 1 and any unlisted value open the main screen. Position 3
        // needs at least two entries in ImageSelectState's paths, and they are read before
        // release().
        switch (position) {
            case 0:
                ActivitySwitcher.switchToPhotoSelect(weak.get());
                break;
            case 2:
                MainApp.getInstance().getActivityStackManager().clearStack();
                ActivitySwitcher.switchToCRMCreateApprovalDefault(weak.get());
                break;
            case 3:
                MainApp.getInstance().getActivityStackManager().clearStack();
                ImageSelectState imageSelectState = MainApp.getInstance().getImageSelectState();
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
        ActivitySwitcher.switchToCRMCreateApprovalDefault(weak.get());
    }

    /**
     * This handler keeps the parent's target, the alternate photo preview, and nextPath is not
     * used.
     */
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
        ActivitySwitcher.switchToCRMCreateApprovalDefault(weak.get());
    }

    @Override
    public void handleImageItem(ImageItem item, WeakReference<BaseActivity> weak) {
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
        // Same order as the parent: send, clear the activity stack, reset the selection on
        // mediaList, then open the approval screen.
        sendSelectedImages(weak.get(), false, false);
        MainApp.getInstance().getActivityStackManager().clearStack();
        mediaList.clearAllSelecting();
        ActivitySwitcher.switchToCRMCreateApprovalDefault(weak.get());
    }
}
