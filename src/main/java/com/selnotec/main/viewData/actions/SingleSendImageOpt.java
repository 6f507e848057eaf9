/*
 * Sends the current selection to the active chat in one step. On confirm, sendPaths queues a
 * FetchFileUrlRequest for the working selection under the session key, the working list is cleared
 * and the chat for that session key opens. The order matters because sendPaths and the clear both
 * act on the same working list. handleImageItem goes back through the chat stored in
 * ImageSelectState before the base clears the stack and releases that state.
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
 * 单一的图片发送设置
 */

public class SingleSendImageOpt extends DefaultImageOpt {

    /**
     * 设置选择界面的参数
     *
     * @return 获取及配置好的参数对象
     */
    @Override
    protected BaseOptions createUiParams() {
        return new ExtendedPickerOptions.ExtendedPickerOptionsBuilder()
                .withShowCamera(false)
                .withShowOriginal(true)
                .withAllowDrag(false)
                .build();
    }

    @Override
    public void handleResult(int position, String newText, WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // The position argument and the base missing-file check are skipped; sendPaths returns
        // false for an empty selection, but that result is ignored, so the chat opens even when
        // nothing was queued.
        sendPaths(activityRef.get());

        // 清空界面栈
        MainApp.getInstance().getActivityStackManager().clearStack();

        // 清空图片列表缓存
        mediaList.clearAllSelecting();

        String chatId = MainApp.getInstance().getChatMessageManager().getSessionKey();
        ActivitySwitcher.preSwitchToChat(activityRef.get(), chatId, "");
        // 退出本界面
        activityRef.get().finish();
    }

    @Override
    public void handleLast(WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        sendPaths(activityRef.get());

        String chatId = MainApp.getInstance().getChatMessageManager().getSessionKey();

        // Unlike handleResult, the activity stack is not cleared and this activity is not
        // finished.
        mediaList.clearAllSelecting();

        ActivitySwitcher.preSwitchToChat(activityRef.get(), chatId, "");
    }

    /**
     * 返回之前的界面，再清空选择
     *
     * @param activityRef activity实例
     */
    @Override
    public void handleImageItem(ImageItem item, WeakReference<BaseActivity> activityRef) {
        // The source path is read before super.handleImageItem releases ImageSelectState; the base
        // destroyed-activity check only runs inside that super call, after these steps.
        ActivitySwitcher.preSwitchToChat(activityRef.get(),
                MainApp.getInstance().getImageSelectState().getSourcePath(),
                "");

        activityRef.get().onBackPressed();

        super.handleImageItem(item, activityRef);
    }

}
