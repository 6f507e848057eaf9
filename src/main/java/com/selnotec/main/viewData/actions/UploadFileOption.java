/*
 * Sets up a picker for uploading images to the network disk and hands the chosen paths to the
 * disk's file list cache for transfer. Sending is refused with a message when the cache's fallback
 * mode is on and the user has no upload permission. Otherwise the selected paths are copied into
 * an array, set as targets and confirmed. The completion callback clears the shared selection
 * state, shows a toast and opens disk view type 2.
 */
package com.selnotec.main.viewData.actions;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.ToastUtils;
import com.selnotec.main.objmgr.list.ContactPicker;
import com.selnotec.main.viewData.options.BaseOptions;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;

import java.lang.ref.WeakReference;
import java.util.List;

public class UploadFileOption extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {
        String sendText = MainApp.getInstance().getResourceString(R.string.upload);

        // Videos excluded, GIFs allowed, counter shown, and -1 passed as the maximum count.
        BaseOptions baseParams = new ExtendedPickerOptions.ExtendedPickerOptionsBuilder().
                withAllowVideo(false).
                withAllowGif(true).
                withShowCamera(false).
                withMaxCount(-1).
                withAllowDrag(false).
                withShowCounter(true).
                withSendText(sendText).
                withShowOriginal(true).build();

        return baseParams;
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> activityRef) {
        if (MainApp.getInstance().getNetdiskManager().getFileListCache().isFallbackEnabled() &&
                !MainApp.getInstance().getNetdiskManager().hasUploadPermission()) {
            activityRef.get().showMessage(activityRef.get().getStringRes(R.string.no_permission_upload_pdl));
            return;
        }

        final ContactPicker contactPicker = MainApp.getInstance().getNetdiskManager().getFileListCache();
        List<String> selectTmp = mediaList.getSelectingPaths();
        // An empty selection returns silently, with no message, and leaves the cache untouched.
        if (selectTmp.size() == 0)
            return;

        // Copies the list into an array because setTargets takes a String array.
        String[] tmp = new String[selectTmp.size()];
        for (int i = 0; i < selectTmp.size(); ++i) {
            tmp[i] = selectTmp.get(i);
        }

        contactPicker.setTargets(tmp);
        contactPicker.confirmSelection(activityRef.get(), new ContactPicker.SelectionCallback() {
            @Override
            public void onFinish() {
                MainApp.getInstance().getImageSelectState().release();
                ToastUtils.showMessageRes(MainApp.getInstance(), R.string.selected_file_has_been_added_to_transfer_list);
                // The callback may run after the screen is gone, so the activity is read again
                // from the weak reference and the switch is skipped if it has been cleared. The
                // state release and the toast still run, using the application instance.
                BaseActivity activity = activityRef.get();
                if (null != activity) {
                    ActivitySwitcher.switchToNetdiskViewType(activity, 2);
                }
            }
        });
    }
}
