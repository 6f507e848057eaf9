/*
 * Lets the user pick up to a caller-given number of images. On send, it queues an image upload
 * task on the activity before switching to the custom emoticon screen.
 */
package com.selnotec.main.viewData.actions;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.processPM.FileUploadProcess;
import com.selnotec.main.viewData.options.BaseOptions;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImageListAction extends DefaultImageOpt {
    /**
     * 限制图片最大数量
     */
    private int itemLimit;

    public ImageListAction(int limit) {
        // itemLimit must be set before createUiParams runs, because the options read it; swapping
        // the two lines would build them with maxCount 0.
        itemLimit = limit;
        setUiParams(createUiParams());
    }

    /**
     * 创建用户界面参数选项。
     *
     * @return BaseOptions 用户界面参数选项
     */
    @Override
    protected BaseOptions createUiParams() {
        // 创建选项构建器
        String doneText = MainApp.getInstance().getResourceString(R.string.done);
        // No upload hint is given, so with a limit of 5 the hint is the max_upload_n_pic string
        // formatted with 5. A limit of -1 leaves the hint unset.
        return new ExtendedPickerOptions.ExtendedPickerOptionsBuilder()
                .withShowCamera(false)
                .withMaxCount(itemLimit)
                .withGridColumns(0)
                // 显示完成按钮
                .withSendText(doneText)
                .withAllowDrag(false)
                .build();
    }

    /**
     * 处理发送选择数据的处理方法。
     *
     * @param weak 弱引用的活动
     */
    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> weak) {
        BaseActivity act = weak.get();
        if (act == null) {
            return;
        }
        removeUnselectedPaths();
        // Paths are gathered in selection index order after unselected ones are removed. An empty
        // selection still produces a task with an empty list.
        int itemCount = getMediaList().getSelectedCount();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            list.add(getMediaList().getSelectedItemAt(i).getMediaPath());
        }
        FileUploadProcess task = FileUploadProcess.ofImages("", list);
        act.addTask(task);
        ActivitySwitcher.switchToCustomEmoticon(act);
    }
}
