/*
 * Supplies the default reactions of the image picker and preview screens to user actions. Each
 * callback first checks through ScrollToTopHelper that the activity behind the weak reference is
 * still alive, then navigates through ActivitySwitcher, reads or releases the app-wide
 * ImageSelectState, or works on the inherited mediaList. Sending starts at handleLast or
 * handleResult, which require every selected file to exist before handleSendSelectedData or
 * sendSingleImage runs; handleSendSelectedData is empty here, so subclasses supply the real send.
 * The single-image path queues a ChatRequest and shows uploadDialog, and only the listener
 * registered by handleBack can close that dialog early and move on to the chat.
 */
package com.selnotec.main.viewData.actions;

import android.os.Message;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.PhotoAlbumActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.misc.ToastUtils;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.options.FinishCallback;
import com.selnotec.main.viewData.options.NavigationCallback;
import com.selnotec.main.viewData.options.RecordCallback;
import com.selnotec.main.widget.WaitDialog;

import java.lang.ref.WeakReference;

/**
 * 对于单个步骤的回调，请继承此类并重写相应的回调
 */

public class DefaultImageOpt extends ImageHandleOpt
        implements FinishCallback, NavigationCallback, RecordCallback {

    /**
     * Shared between showUploadingDialog, which creates it, and the listener from handleBack,
     * which only acts while it is showing; once the timeout has dismissed it, a late success reply
     * no longer leads to finishPhotoFlow.
     */
    private WaitDialog uploadDialog = null;


    /**
     * 完成操作
     *
     * @param activityRef activity实例
     */
    @Override
    public void handleFinish(final WeakReference<BaseActivity> activityRef) {
        // Every callback starts with this check, so activityRef.get() below is only used on an
        // activity that is still alive.
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        activityRef.get().switchToLastActivity();

        // Releasing the app-wide ImageSelectState ends the session here; RemarkUploadImageOpt and
        // ReportViolationImageOpt override handleFinish without this step, so their selection
        // state survives the return.
        MainApp.getInstance().getImageSelectState().release();

    }

    /**
     * 打开图片预览
     *
     * @param activityRef activity实例
     * @param id          选中的路径
     * @param position    选中的图片位置
     */
    @Override
    public void handleTake(final WeakReference<BaseActivity> activityRef, final String id, final int position) {
        AppLogger.logInfo("sample_dev", "DefaultImageUIOpt:onSelectGridItemClick:50:");
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("sample_dev", "DefaultImageUIOpt:onSelectGridItemClick:45:");
            return;
        }

        // The id argument is not used; the preview opens at the grid position, with null as its
        // second argument.
        ActivitySwitcher.switchToPhotoPreview(activityRef.get(), null, position);

    }

    /**
     * 检查文件后发送选择的图片
     *
     * @param activityRef 当前的activity
     */
    @Override
    public void handleLast(final WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("sample_dev", "DefaultImageUIOpt:onPreviewSendBtnClick:48:");
            return;
        }

        // isAllFilesExist also returns false for an empty selection, so pressing send with nothing
        // chosen shows this same missing-file message.
        if (!isAllFilesExist()) {
            activityRef.get().showMessage(activityRef.get().getStringRes(R.string.file_is_inexist));
            return;
        }

        // Reached only with a non-empty selection whose files all exist; the default
        // handleSendSelectedData body is empty, so nothing is sent unless a subclass overrides it.
        handleSendSelectedData(activityRef);
    }

    /**
     * 处理发送照片的请求
     * <p>
     * 可以通过继承此类重写此方法等
     *
     * @param activityRef 当前的activity实例
     */
    protected void handleSendSelectedData(final WeakReference<BaseActivity> activityRef) {

    }

    /**
     * 根据选择的位置跳转界面
     *
     * @param selection 选中的位置
     * @param activityRef activity实例
     */
    @Override
    public void handleSelection(final int selection, final WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logInfo("sample_dev", "DefaultImageUIOpt:onPreviewBackActivity:70:");
            return;
        }

        // Selection 0 opens the photo selector, 2 and 3 go to the chat, and 1 or any other value
        // falls into default and opens the main screen; default is written before case 2, but the
        // case labels, not their order, decide the match.
        switch (selection) {
            case 0:
                ActivitySwitcher.switchToPhotoSelect(activityRef.get());
                break;
            default: // 到主界面
                ActivitySwitcher.switchToMainDefault(activityRef.get());
                break;
            case 2:
            case 3: // 到会话界面
                // The stack is cleared and both stored paths are read before release runs; indexes
                // 0 and 1 are read, so getPaths needs at least two entries or the array access
                // throws.
                MainApp.getInstance().getActivityStackManager().clearStack();
                ImageSelectState selectedMembers = MainApp.getInstance().getImageSelectState();
                String from = selectedMembers.getPaths()[0];
                String to = selectedMembers.getPaths()[1];
                ActivitySwitcher.preSwitchToChat(activityRef.get(), from, to);
                selectedMembers.release();
                break;
        }

    }

    /**
     * 清空界面栈和所有的选择项
     *
     * @param activityRef activity实例
     */
    @Override
    public void handleImageItem(final ImageItem item, final WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // 清空界面栈
        activityRef.get().getMainApp().getActivityStackManager().clearStack();

        // 清空所有的选择项
        MainApp.getInstance().getImageSelectState().release();
    }

    /**
     * 选择照片的回调
     *
     * @param isChecked 是否加入选择队列
     * @param path      选择的照片路径
     */
    @Override
    public void handleFlag(final boolean isChecked, final String path) {

        AppLogger.logInfo("sample_dev", "DefaultImageUIOpt:onPreviewSelectedBtnClick:106:isChecked=" + isChecked);
        // No callback is passed, so an add that checkIsAbleToAdd rejects only produces the error
        // log inside onItemChecked and the caller is not told.
        onItemChecked(path, isChecked, null);
    }

    /**
     * 发送按钮
     *
     * @param position    选择的位置
     * @param newText     新文本
     * @param activityRef activity实例
     */
    @Override
    public void handleResult(final int position, final String newText, final WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("sample_dev", "DefaultImageUIOpt:onPreviewSendBtnClick:48:");
            return;
        }

        if (!isAllFilesExist()) {
            activityRef.get().showMessage(activityRef.get().getStringRes(R.string.file_is_inexist));
            return;
        }

        // Positions 0 and 3 run handleSendSelectedData, 2 sends one image through the
        // upload-dialog path, and 1 or any other value does nothing once the file check has
        // passed.
        switch (position) {
            case 0:
                handleSendSelectedData(activityRef);
                break;

            // 发送单张图片
            case 2:
                sendSingleImage(activityRef);
                break;

            case 3:
                handleSendSelectedData(activityRef);
                break;

            case 1:
                break;
        }

    }

    /**
     * 文件存在时打开图片编辑
     *
     * @param activityRef activity实例
     * @param id          当前要修改的id
     */
    @Override
    public void handleNext(final WeakReference<BaseActivity> activityRef, final String id) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            AppLogger.logError("sample_dev", "DefaultImageUIOpt:onPreviewSendBtnClick:48:");
            return;
        }

        // The editor opens only when removeItemIfMissing returns true. Otherwise the message is
        // shown.
        if (mediaList.removeItemIfMissing(id)) {
            ActivitySwitcher.switchToEditPhoto(activityRef.get(), id, 0);
        } else {
            activityRef.get().showMessage(activityRef.get().getStringRes(R.string.file_is_inexist));
        }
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

        // The new photo's id is not used here; subclasses such as RemarkUploadImageOpt override
        // this to select it.
        ActivitySwitcher.switchToPhotoPreviewAlt(activityRef.get());
    }

    /**
     * 默认不进行任何操作
     *
     * @param activityRef activity实例
     */
    @Override
    public void handleRecord(final WeakReference<BaseActivity> activityRef) {

    }

    /**
     * 点击第一个item
     *
     * @param activityRef activity实例
     */
    @Override
    public void handleSelectFirst(final WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        final String[] selected = MainApp.getInstance().getImageSelectState().getPaths();
        // With no first path stored the main screen opens; otherwise both stored paths go to
        // preSwitchToChat and returnToChat follows with 1.
        if (selected[0] == null) {
            ActivitySwitcher.switchToMainDefault(activityRef.get());
        } else {
            ActivitySwitcher.preSwitchToChat(activityRef.get(), selected[0], selected[1]);
            ActivitySwitcher.returnToChat(activityRef.get(), 1);
        }
    }

    @Override
    public void handleRecordBack(WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        final String[] selected = MainApp.getInstance().getImageSelectState().getPaths();
        if (selected[0] == null) {
            ActivitySwitcher.switchToMainDefault(activityRef.get());
        } else {
            // Unlike handleSelectFirst, only the first path is passed, the second argument is an
            // empty string, and returnToChat is not called.
            ActivitySwitcher.preSwitchToChat(activityRef.get(), selected[0], "");
        }
    }

    /** Nothing is pending by default when the picker is left (subclasses that upload override this). */
    @Override
    public void getPendingPaths() {
    }

    /** Drops the working selection (subclasses that keep it override this). */
    public void handleClearSelection() {
        // The committed list in mediaList, pathMapping and checkedPaths are left untouched.
        mediaList.clearAllSelecting();
    }

    /**
     * 注册监听，接收发送单张图片的结果
     *
     * @param activityRef activity实例
     */
    @Override
    public void handleBack(final WeakReference<BaseActivity> activityRef) {
        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // Listens for command 7; only sub-command 35 with a chat signal of 0 counts as success,
        // and a non-zero signal is ignored, so the dialog stays until its 10-second timeout.
        activityRef.get().registerHandler(7, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Each message for command 7 is decoded from its bundle into a ChatRequest before
                // the sub-command is checked.
                ChatRequest chatRequest = ChatRequest.fromBundle(msg.getData());

                int sub = chatRequest.getSubCMD();
                if (sub == 35) {
                    int signal = chatRequest.getChatSignal();
                    if (signal != 0) {
                        return;
                    }

                    // 结束等待对话框
                    if (uploadDialog != null && uploadDialog.isShowing()) {
                        // The showing-dialog check ties the reply to an upload started by
                        // showUploadingDialog in this instance; the dialog is closed first, then
                        // finishPhotoFlow leaves the picker for the chat.
                        dismissUploadDialog();
                        finishPhotoFlow();
                    }
                }
            }
        });
    }

    /**
     * 关闭上传等待对话框
     */
    private void dismissUploadDialog() {
        // Returns quietly when no upload was ever started or the dialog has already closed, so the
        // listener may call this at any time.
        if (uploadDialog == null) {
            return;
        }

        if (!uploadDialog.isShowing()) {
            return;
        }

        uploadDialog.dismiss();
    }

    /**
     * 返回聊天界面，清空界面
     */
    private void finishPhotoFlow() {
        // getValidActivity returns null unless the top activity is a select, preview or album
        // screen that is still alive; in that case nothing here changes.
        BaseActivity baseActivity = getValidActivity();
        if (baseActivity == null) {
            return;
        }

        BaseActivity lastActivity = MainApp.getInstance().getActivityStackManager().getPreviousActivity();
        // 当前为图库界面时，关闭上一个界面
        String name = MainApp.getInstance().getActivityStackManager().getTopActivityName();
        if (name != null) {
            // The previous activity is closed only when the album is on top; from the select or
            // preview screens, the clearStack call below is the only cleanup.
            if (name.equals(PhotoAlbumActivity.class.getName())) {
                if (lastActivity != null) {
                    lastActivity.closeActivity();
                }
            }
        }

        // 清空界面栈
        baseActivity.getMainApp().getActivityStackManager().clearStack();
        // 进入聊天界面
        String[] selected = MainApp.getInstance().getImageSelectState().getPaths();
        // The chat paths must be read here, before ImageSelectState.release runs as the last step
        // of this method.
        ActivitySwitcher.preSwitchToChat(baseActivity, selected[0], selected[1]);

        // 退出当前界面
        baseActivity.closeActivity();

        // 清空选择数据
        MainApp.getInstance().getImageSelectState().release();
    }

    /**
     * Sends the first item of the working selection as a single-image ChatRequest built from the
     * stored source path and that item's media path, then shows the wait dialog.
     * getSelectingItemAt(0) needs a non-empty selection, which handleResult ensures through
     * isAllFilesExist. An empty source path returns before any request or dialog. If
     * newSingleImageRequest yields null, no task is queued, but the dialog still appears and ends
     * through its timeout.
     */
    protected void sendSingleImage(final WeakReference<BaseActivity> activityRef) {

        ImageItem item = (ImageItem) mediaList.getSelectingItemAt(0);

        String sourcePath = MainApp.getInstance().getImageSelectState().getSourcePath();

        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }

        ChatRequest chatRequest = ChatRequest.newSingleImageRequest(sourcePath, item.getMediaPath());
        if (chatRequest != null) {
            activityRef.get().addTask(chatRequest);
        }

        // 显示等待
        showUploadingDialog(activityRef);
    }

    /**
     * 显示上传图片
     *
     * @param activityRef activity实例
     */
    protected void showUploadingDialog(final WeakReference<BaseActivity> activityRef) {

        if (ScrollToTopHelper.isActivityDestroyed(activityRef)) {
            return;
        }

        // A dialog that is already showing is kept, so repeated sends do not stack dialogs.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            return;
        }

        uploadDialog = new WaitDialog(activityRef.get());
        // 10 * 1000 gives a 10,000 ms timeout; on expiry the callback shows an error toast and
        // returns true.
        uploadDialog.showTimed(
                activityRef.get().getStringRes(R.string.image_is_uploading_please_wait),
                10 * 1000,
                new WaitDialog.TimeoutCallback() {
                    @Override
                    public boolean shouldDismiss() {
                        // 超时
                        ToastUtils.showMessageRes(MainApp.getInstance(),
                                R.string.something_error_during_image_send);
                        return true;
                    }
                });
    }
}
