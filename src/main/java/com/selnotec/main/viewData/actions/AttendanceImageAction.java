/*
 * Routes the image picker's callbacks for the attendance appeal flow to the attendance appeal edit
 * screen. Each handler first checks the weakly held activity with
 * ScrollToTopHelper.isActivityDestroyed, and if it is destroyed, logs an error and returns;
 * otherwise it switches screens. The next-path and send handlers also push the picked images out
 * through the inherited mediaList and sendSelectedImages before switching. The picker options turn
 * the camera off and label the send button with the done string.
 */
package com.selnotec.main.viewData.actions;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.viewData.options.BaseOptions;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;

import java.lang.ref.WeakReference;

/**
 * 考勤图片操作类，继承自 DefaultImageOpt 类。
 * 该类实现了考勤图片的相关操作。
 */
public class AttendanceImageAction extends DefaultImageOpt {

    /**
     * 创建用户界面参数选项。
     *
     * @return BaseOptions 用户界面参数选项
     */
    @Override
    protected BaseOptions createUiParams() {
        // Only the camera flag and the send text are overridden; every other option keeps the
        // builder defaults. So maxCount stays 9, and with no upload hint given, the hint becomes
        // the max_upload_n_pic string formatted with 9.
        String doneText = MainApp.getInstance().getResourceString(R.string.done);
        // 创建基础选项构建器
        return new ExtendedPickerOptions.ExtendedPickerOptionsBuilder()
                .withShowCamera(false)
                .withSendText(doneText)
                .build();
    }

    /**
     * 当用户点击选择项为第一个时调用此方法。
     *
     * @param weak 弱引用的活动，用于访问上下文。
     */
    @Override
    public void handleRecord(WeakReference<BaseActivity> weak) {
        // The guard comes before weak.get() is used, so a destroyed activity never reaches
        // ActivitySwitcher.
        if (ScrollToTopHelper.isActivityDestroyed(weak)) {
            AppLogger.logError("sample_dev", "AttendanceImageOpt:onSelectClickItemFirst:36:");
            return;
        }
        ActivitySwitcher.switchToAttendanceAppealsEditNew(weak.get());
    }

    @Override
    public void getPendingPaths() {
        // 空实现
    }

    /**
     * 当用户需要拍照并返回活动时调用此方法。
     *
     * @param weak 弱引用的活动，用于访问上下文。
     */
    @Override
    public void handleRecordBack(WeakReference<BaseActivity> weak) {
        if (ScrollToTopHelper.isActivityDestroyed(weak)) {
            AppLogger.logError("sample_dev", "AttendanceImageOpt:onTakePhotoAndRecordBackActivity:64:");
            return;
        }
        ActivitySwitcher.switchToAttendanceAppealsEditNew(weak.get());
    }

    /**
     * 当用户需要跳转到上一个活动时调用此方法。
     *
     * @param weak 弱引用的活动，用于访问上下文。
     */
    @Override
    public void handleSelectFirst(WeakReference<BaseActivity> weak) {
        if (ScrollToTopHelper.isActivityDestroyed(weak)) {
            AppLogger.logError("sample_dev", "AttendanceImageOpt:onGoToTakePhotoLastActivity:44:");
            return;
        }
        ActivitySwitcher.switchToAttendanceAppealsEditNew(weak.get());
    }

    /**
     * 当用户需要跳转到选择后的下一个活动时调用此方法。
     *
     * @param weak     弱引用的活动，用于访问上下文。
     * @param nextPath 下一个路径。
     */
    @Override
    public void handleNextPath(WeakReference<BaseActivity> weak, String nextPath) {
        if (ScrollToTopHelper.isActivityDestroyed(weak)) {
            AppLogger.logError("sample_dev", "AttendanceImageOpt:onGoToTakePhotoNextActivity:52:");
            return;
        }
        // The path is added to mediaList before sendSelectedImages runs, and only then is the edit
        // screen opened.
        mediaList.selectAndAddItem(nextPath);
        sendSelectedImages(weak.get(), false, false);
        ActivitySwitcher.switchToAttendanceAppealsEditNew(weak.get());
    }

    /**
     * 处理发送选择数据的处理方法。
     *
     * @param weak 弱引用的活动
     */
    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> weak) {
        if (ScrollToTopHelper.isActivityDestroyed(weak)) {
            AppLogger.logError("sample_dev", "AttendanceImageOpt:onPreviewSendBtnClick:74:");
            return;
        }
        // Unselected paths are dropped and the selection is committed before the send. The
        // activity is backed out of only after the edit screen has been requested.
        removeUnselectedPaths();
        mediaList.commitSelected();
        sendSelectedImages(weak.get(), false, false);
        ActivitySwitcher.switchToAttendanceAppealsEditNew(weak.get());
        // 执行 back 操作
        weak.get().onBackPressed();
    }
}
