/*
 * Adapts the picker for choosing the user's own avatar. Editing, cropping and the in-grid camera
 * are turned off, and the navigation callbacks lead to the avatar-editing or personal-information
 * screens instead of the chat. Picking a grid item stores it in the app-wide ImageSelectState, and
 * then the album-based avatar editor opens. Leaving the recorder keeps the base behaviour.
 */
package com.selnotec.main.viewData.actions;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.options.BaseOptions;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;

import java.lang.ref.WeakReference;

/**
 * 我的信息：自己头像图片的选择
 */

public class PreviewDeleteImageOpt extends DefaultImageOpt {

    @Override
    protected BaseOptions createUiParams() {
        return new ExtendedPickerOptions.ExtendedPickerOptionsBuilder()
                .withAllowEdit(false)
                .withAllowCamera(true)
                .withAllowCrop(false)
                .withShowCamera(false)
                .build();
    }

    /**
     * 返回上一个界面
     *
     * @param activityRef activity实例
     */
    @Override
    public void handleSelectFirst(final WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // Unlike the base version, no chat or main screen is chosen; the previous activity is
        // resumed.
        activityRef.get().switchToLastActivity();
    }

    /**
     * 拍照之后的操作
     *
     * @param activityRef activity实例
     * @param id          当前要修改的id
     */
    @Override
    public void handleNextPath(final WeakReference<BaseActivity> activityRef, final String id) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // A photo taken with the camera goes to the avatar editor's camera entry instead of the
        // base alternate preview.
        ActivitySwitcher.switchToModifyMyHeadFromCamera(activityRef.get());
    }

    @Override
    public void handleRecordBack(WeakReference<BaseActivity> activityRef) {
        // Delegates unchanged, so returning still goes to the main screen or to the chat stored in
        // ImageSelectState.
        super.handleRecordBack(activityRef);
    }

    /**
     * 进入我的信息界面
     *
     * @param activityRef activity实例
     */
    @Override
    public void handleRecord(final WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        ActivitySwitcher.switchToMyInformation(activityRef.get());
    }

    /**
     * 从相册修改头像
     *
     * @param activityRef activity实例
     * @param id          当前要修改的id
     */
    @Override
    public void handleNext(final WeakReference<BaseActivity> activityRef, final String id) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // The base file-existence check is skipped and the id is not used; the editor opens
        // whatever item was chosen.
        ActivitySwitcher.switchToModifyMyHeadFromAlbum(activityRef.get());
    }

    /**
     * 记录选中的图片，再从相册修改头像
     *
     * @param activityRef activity实例
     * @param id          选中的路径
     * @param position    选中的图片位置
     */
    @Override
    public void handleTake(final WeakReference<BaseActivity> activityRef, final String id, final int position) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // The item found for id is cast to ImageItem and stored as the chosen image; the cast
        // throws if the container holds another MediaItem type.
        ImageItem mediaItem = (ImageItem) mediaList.getCurrentItem(id);
        MainApp.getInstance().getImageSelectState().setImage(mediaItem);

        ActivitySwitcher.switchToModifyMyHeadFromAlbum(activityRef.get());
    }
}
