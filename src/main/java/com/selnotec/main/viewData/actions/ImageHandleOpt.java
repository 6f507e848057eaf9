/*
 * Holds the selection state shared by the picker actions and builds the requests that send it.
 * mediaList keeps a working "selecting" list and a committed "selected" list: onItemChecked edits
 * the working list, copySelectingToSelected commits it, and getPendingPaths, getMappedPaths and
 * removeUnselectedPaths read the committed list together with checkedPaths and pathMapping.
 * sendSelectedImages, sendPaths and forwardImages turn the current paths into tasks or uploads,
 * and release empties all three containers. Subclasses change the picker mainly through
 * createUiParams, which runs during construction.
 */
package com.selnotec.main.viewData.actions;

import android.support.annotation.NonNull;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.PhotoAlbumActivity;
import com.selnotec.main.activity.PhotoPreviewActivity;
import com.selnotec.main.activity.PhotoSelectActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.FetchFileUrlRequest;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.viewData.mediadata.ImageSelectHandle;
import com.selnotec.main.viewData.mediadata.MediaItem;
import com.selnotec.main.viewData.options.BaseOptions;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片选择与发送的基础操作
 */

public abstract class ImageHandleOpt {

    // 是否选择原图
    protected boolean original = false;
    // 界面参数
    private BaseOptions uiParams = createUiParams();
    // 已经选择的照片
    private UniqueList<String> checkedPaths = new UniqueList<>();
    // 路径映射
    private HashList<String, String> pathMapping = new HashList<>();
    // 媒体文件的容器管理
    protected ImageSelectHandle mediaList = new ImageSelectHandle();

    /**
     * Package-private, so only classes in this package can extend it. createUiParams has already
     * run through the field initializer when this body executes, before any subclass field is set,
     * so overrides must not read subclass fields.
     */
    ImageHandleOpt() {
    }

    /**
     * 设置图片列表
     *
     * @param imageList 要传入的图片列表
     */
    public void setMediaList(ImageSelectHandle imageList) {
        // Replaces the container outright; pathMapping and checkedPaths are kept and may still
        // hold paths from the old list.
        this.mediaList = imageList;
    }

    /**
     * 返回选择的图片列表
     *
     * @return 选择的图片列表
     */
    public ImageSelectHandle getMediaList() {
        return mediaList;
    }

    /**
     * 返回选择的数量
     *
     * @return 被选择的数量
     */
    public int getSelectedCount() {
        if (mediaList == null) {
            return 0;
        }

        // Counts the working selection, while getMediaCount below counts the committed list;
        // isAllFilesExist relies on this one.
        return mediaList.getSelectingCount();
    }

    /**
     * 返回图片总量
     *
     * @return 图片总量
     */
    public int getMediaCount() {
        if (mediaList == null) {
            return 0;
        }

        return mediaList.getSelectedCount();
    }

    /**
     * 返回路径映射的映射关系
     *
     * @return 路径原始路径映射
     */
    public HashList<String, String> getPathMapping() {
        return pathMapping;
    }

    /**
     * 添加路径映射
     *
     * @param sourcePath 原始路径
     * @param scalePath  映射后的路径
     */
    public void putPathMapping(String sourcePath, String scalePath) {
        // getPendingPaths skips any path added here, and getMappedPaths needs one entry for each
        // committed item.
        pathMapping.putLast(sourcePath, scalePath);
    }

    /**
     * 添加选择的照片的路径
     *
     * @param key 路径
     */
    public void addCheckedPath(String key) {
        // Paths added here are skipped by getPendingPaths.
        checkedPaths.add(key);
    }

    /**
     * 删除没有选择的照片
     */
    void removeUnselectedPaths() {
        // Walks the committed list and drops from checkedPaths each path that is no longer in the
        // working selection, then commits the working list. The copy must come last, because the
        // loop compares the old committed list with the new selection.
        for (int i = 0; i < mediaList.getSelectedCount(); i++) {
            MediaItem mediaItem = mediaList.getSelectedItemAt(i);
            String id = mediaItem.getMediaPath();
            if (!mediaList.isSelected(id)) {
                checkedPaths.remove(id);
            }
        }

        mediaList.copySelectingToSelected();
    }

    /**
     * 得到选择的照片的路径
     *
     * @return 选择的照片的路径
     */
    public UniqueList<String> getCheckedPaths() {
        return checkedPaths;
    }

    /**
     * 返回待处理的路径
     *
     * @return 待处理的路径
     */
    private String[] getPendingPaths() {

        // 跳过已映射和已选择的路径
        int count = mediaList.getSelectedCount();
        List<String> pathList = new LinkedList<>();

        for (int i = 0; i < count; i++) {
            MediaItem data = mediaList.getSelectedItemAt(i);
            String path = data.getMediaPath();
            // Example: committed paths a, b, c, with a mapped and b checked, yield the array
            // {"c"}.
            if (pathMapping.containsKey(path)) {
                continue;
            }

            if (checkedPaths.contains(path)) {
                continue;
            }

            pathList.add(path);
        }

        int pathSize = pathList.size();
        // An empty result is returned as null rather than as an empty array, and
        // sendSelectedImages passes that null on to setItems.
        if (pathSize == 0) {
            return null;
        }

        String[] sources = new String[pathSize];
        for (int i = 0; i < pathSize; i++) {
            sources[i] = pathList.get(i);
        }

        return sources;
    }

    /**
     * 发送原图选择
     *
     * @return 是否选择原图
     */
    public boolean isOriginal() {
        return original;
    }

    /**
     * 设置原图请求标志位
     *
     * @param original true表示选择原图，否则false表示不是
     */
    public void setOriginal(boolean original) {
        this.original = original;
    }

    /**
     * 得到路径映射的路径列表
     *
     * @return 映射后的路径
     */
    public String[] getMappedPaths() {
        int count = getMediaCount();
        String[] sources = new String[count];
        for (int i = 0; i < count; i++) {
            MediaItem mediaItem = mediaList.getSelectedItemAt(i);
            String path = mediaItem.getMediaPath();
            // Every committed item needs a mapping: with three items of which the second is
            // unmapped, the method returns null; with no items it returns an empty array.
            if (!pathMapping.containsKey(path)) {
                return null;
            }

            String mappedPath = pathMapping.get(path);
            sources[i] = mappedPath;
        }

        return sources;
    }

    /**
     * 创建ui的参数对象
     *
     * @return 参数对象
     */
    protected BaseOptions createUiParams() {
        // Default options come from a plain builder; the subclasses of DefaultImageOpt override
        // this to set camera, drag and send-button options.
        return new BaseOptions.BaseOptionsBuilder().build();
    }

    /**
     * 回调接口，在图片校验之后进行
     */
    public interface ActionCallback {
        /**
         * onItemChecked calls onCheckChanged with the resulting state and, only when the change
         * was applied, onCheckDone.
         */
        void onCheckChanged(boolean isChecked);

        void onCheckDone();
    }

    /**
     * 配置参数
     *
     * @return 配置参数
     */
    @NonNull
    public BaseOptions getUiParams() {
        if (uiParams != null) {
            return uiParams;
        }

        // The fallback builds a new object on every call without storing it, so it only applies
        // after setUiParams(null).
        return createUiParams();
    }

    /**
     * 配置参数
     *
     * @param params 要传入的参数
     */
    void setUiParams(BaseOptions params) {
        uiParams = params;
    }

    /**
     * 当被选择的时候
     *
     * @param path     图片路径
     * @param isChecked 是否选择
     * @param callback 回调接口
     */
    public void onItemChecked(final String path, final boolean isChecked, final ActionCallback callback) {
        // Only additions are checked against checkIsAbleToAdd with the current uiParams;
        // unchecking always goes through.
        if (isChecked) {
            // 如果不可以继续添加
            if (!mediaList.checkIsAbleToAdd(path, uiParams)) {
                AppLogger.logError("sample_dev", "ImageHandleUIOpt:onClickCheckedDataChanged:60: add error");

                // 返回回调接口
                if (callback != null) {
                    // A rejected add reports false and returns without calling onCheckDone.
                    callback.onCheckChanged(false);
                }
                return;
            }
        }

        // checked 改变 && 输出
        mediaList.onClickCheckedDataChanged(path, isChecked, uiParams.getCompressImage());

        // On success the callback receives the new state, then onCheckDone; a null callback skips
        // both.
        if (callback != null) {
            callback.onCheckChanged(isChecked);
            callback.onCheckDone();
        }

    }

    /**
     * 检查所有文件
     *
     * @return 返回是否所有文件都存在
     */
    boolean isAllFilesExist() {
        // An empty working selection counts as failure, so callers show the missing-file message
        // even when there is nothing to check.
        if (getSelectedCount() == 0) {
            return false;
        }

        for (MediaItem item : mediaList.getSelectingImages()) {
            if (!FileUtil.fileExists(item.getMediaPath())) {
                return false;
            }
        }

        return true;
    }

    /**
     * 得到可用的activity
     *
     * @return 可用的activity
     */
    BaseActivity getValidActivity() {
        // Only the top of the activity stack is examined; a picker screen lower down is not
        // searched for.
        BaseActivity activity = MainApp.getInstance().getActivityStackManager().getTopActivity();

        // 测试一：必须是图片选择界面
        boolean isValid = activity instanceof PhotoSelectActivity
                || activity instanceof PhotoPreviewActivity
                || activity instanceof PhotoAlbumActivity;

        // 不是上述界面，直接退出
        if (!isValid) {
            return null;
        }

        // 测试二：activity不能已销毁
        if (ScrollToTopHelper.isActivityDestroyed(new WeakReference<BaseActivity>(activity))) {
            return null;
        }

        return activity;
    }

    /**
     * 发送待处理的图片路径
     *
     * @param activityRef 当前的activity
     */
    void sendSelectedImages(final BaseActivity activityRef, boolean isTemp, boolean isEditImage) {
        // Request type 6 carries getPendingPaths, which may be null; isTemp sets the locked flag
        // and isEditImage the selected flag. Pending paths come from the committed list, so
        // callers commit the selection first.
        ItemListRequest request = ItemListRequest.create(6);
        request.setItems(getPendingPaths());
        request.setLocked(isTemp);
        request.setSelected(isEditImage);
        activityRef.addTask(request);
    }

    /**
     * 发送请求
     *
     * @param activity 当前的activity
     */
    boolean sendPaths(final BaseActivity activity) {
        // Reads the working selection, so it must run before clearAllSelecting; an empty selection
        // returns false and queues nothing.
        List<String> paths = mediaList.getSelectingPaths();

        int count = paths.size();
        if (count == 0) {
            return false;
        }

        String[] pathsArray = new String[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            pathsArray[i] = path;
        }

        FetchFileUrlRequest request = FetchFileUrlRequest.create(4);
        request.setFileUrls(pathsArray);
        // The user-id field is filled with the chat session key from ChatMessageManager.
        request.setUserId(activity.getMainApp().getChatMessageManager().getSessionKey());

        activity.addTask(request);
        return true;
    }

    /**
     * 转交选择的图片，并清空界面栈
     *
     * @param activity 当前的activity
     */
    void forwardImages(BaseActivity activity) {

        // A null activity skips the upload, but the activity stack is still cleared.
        if (activity != null) {
            List<String> paths = mediaList.getSelectingPaths();
            MainApp.getInstance().getWebBrowserManager()
                    .uploadFiles(activity, paths);
        }

        MainApp.getInstance().getActivityStackManager().clearStack();
    }

    /**
     * 清空pathMapping，checkedPaths以及mediaList
     */
    public void release() {

        // Each container is null-checked; among them only mediaList can be replaced from outside,
        // through setMediaList.
        if (pathMapping != null) {
            pathMapping.clear();
        }

        if (checkedPaths != null) {
            checkedPaths.clear();
        }

        if (mediaList != null) {
            mediaList.clean();
        }

    }
}
