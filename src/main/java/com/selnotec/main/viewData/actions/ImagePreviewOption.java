/*
 * Sets up a preview-only picker: no editing, preview or cropping, camera allowed, and the done
 * label on the cancel button. The previewed image becomes a QR code task on the hosting activity.
 * With no image, it logs, shows an error message and closes the screen, then defers to the base
 * handling.
 */
package com.selnotec.main.viewData.actions;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.processPM.QrCodeMessage;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.options.BaseOptions;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;

import java.lang.ref.WeakReference;

public class ImagePreviewOption extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {
        // The variable named cancel holds the done string, and it becomes the cancel-button text.
        String cancel = MainApp.getInstance().getResourceString(R.string.done);

        BaseOptions opts = new ExtendedPickerOptions.ExtendedPickerOptionsBuilder().
                withAllowEdit(false).
                withAllowPreview(false).
                withCancelText(cancel).
                withAllowCamera(true).
                withAllowCrop(false).build();
        return opts;
    }
    @Override
    public void handleImageItem(ImageItem item, WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }
        if (null == item) {
            AppLogger.logError("qrcode", "PhotoPreviewView currentItem null");
            activityRef.get().showMessageRes(R.string.image_info_error);
            activityRef.get().closeActivity();
            super.handleImageItem(item, activityRef);
            return;
        }
        String path = item.getMediaPath();
        // The item's media path is queued on the activity as a QR code message, and the base
        // handler is not called on this path.
        activityRef.get().addTask(QrCodeMessage.createWithContent(path));
    }
}
