/*
 * Sets up the image picker used to add pictures to a memo and sends each picker outcome back to
 * the memo editor or to another screen. Call setPicCount before the options are built, because
 * createUiParams subtracts the stored count from a fixed cap of fifty; release sets the count back
 * to zero. Each handler first checks that the activity behind the weak reference still exists and
 * returns if it does not. It then opens the editor with an integer code.
 */
package com.selnotec.main.viewData.actions;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.viewData.mediadata.MediaItem;
import com.selnotec.main.viewData.options.BaseOptions;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class AddPicOption extends DefaultImageOpt {
    /**
     * Number of pictures the memo already holds; createUiParams subtracts it from the cap.
     */
    int picCount = 0;

    public void setPicCount(int cnt) {
        picCount = cnt;
    }

    @Override
    protected BaseOptions createUiParams() {
        int maxPic = 50;
        // Slots still free. For example, with 12 pictures already attached the picker allows 38
        // more. If picCount is 50 or more, the value is zero or negative and goes to the builder
        // unchanged.
        int canSelectCount = maxPic - picCount;
        // The hint text is formatted with the total cap of 50, not the remaining count.
        String metionMaxAddPicSize =
            String.format(MainApp.getInstance().getResourceString(R.string.metion_memo_max_add_pic_size),
                maxPic);
        ExtendedPickerOptions.ExtendedPickerOptionsBuilder optsBuilder = new
            ExtendedPickerOptions.ExtendedPickerOptionsBuilder();
        String sendString = MainApp.getInstance().getResourceString(R.string.add);
        return optsBuilder.
                withShowOriginal(true).
                withShowCamera(false).
                withSendText(sendString).
                withUploadHint(metionMaxAddPicSize).
                withMaxCount(canSelectCount).
                build();
    }

    @Override
    public void handleSelection(int result, WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef))
            return;
        // Code 0 goes back to photo selection. Codes 2 and 3 clear the activity stack, reopen the
        // editor with -1 and clear the image selection state. Any other code goes to the main screen.
        switch (result) {
            case 0:
                ActivitySwitcher.switchToPhotoSelect(activityRef.get());
                break;
            case 2:
            case 3:
                MainApp.getInstance().getActivityStackManager().clearStack();
                ActivitySwitcher.switchToMemorandumRichEditText(activityRef.get(), -1);
                MainApp.getInstance().getImageSelectState().release();
                break;
            default:
                ActivitySwitcher.switchToMainDefault(activityRef.get());
                break;
        }
    }

    @Override
    public void handleLast(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef))
            return;
        // Reopens the editor with code 2, where a selection or a result reopens it with -1.
        ActivitySwitcher.switchToMemorandumRichEditText(activityRef.get(), 2);
    }

    @Override
    public void handleResult(int result, String imagePath, WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef))
            return;

        // Only codes 0, 2 and 3 are handled, and any other result leaves the screen as it is. Code
        // 2 also runs dismissUploadDialog before reopening the editor. Each handled case then
        // presses back on the current activity.
        switch (result) {
            case 0:
            case 3:
                ActivitySwitcher.switchToMemorandumRichEditText(activityRef.get(), -1);
                activityRef.get().onBackPressed();
                break;
            case 2:
                dismissUploadDialog();
                ActivitySwitcher.switchToMemorandumRichEditText(activityRef.get(), -1);
                activityRef.get().onBackPressed();
        }
    }

    /**
     * When user setting flag two is on, passes the first item of the current media list to
     * FileUtils.scanMediaFile; no dialog is involved. Returns early when the list or its first
     * entry is null.
     */
    private void dismissUploadDialog() {
        if (MainApp.getInstance().isUserSettingFlagTwo()) {
            List<MediaItem> tmp = mediaList.getCurrentDataList();
            if (tmp == null) {
                return;
            }
            if(tmp.get(0) == null) {
                return;
            }
            String meida = tmp.get(0).getMediaPath();
            File mediafile;
            mediafile = new File(meida);
            FileUtils.scanMediaFile(MainApp.getInstance(), mediafile );
        }
    }

    @Override
    public void handleSelectFirst(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef))
            return;
        // handleSelectFirst and handleRecordBack both reopen the editor with code 3.
        ActivitySwitcher.switchToMemorandumRichEditText(activityRef.get(), 3);
    }

    @Override
    public void handleRecordBack(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef))
            return;
        ActivitySwitcher.switchToMemorandumRichEditText(activityRef.get(), 3);
    }

    @Override
    public void release() {
        super.release();
        // Resets the count after the base release, so the next session starts with the full cap of
        // 50.
        picCount = 0;
    }
}
