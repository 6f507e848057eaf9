/*
 * Offers two actions: clearing the image cache after a confirmation dialog, and opening the
 * downloaded-files screen. Clearing shows a spinner on the clear row, then queues a task. The
 * task's execute method empties the U_IMG directory and the bitmap memory and disk caches, and its
 * attach method hides the spinner and shows the finished message.
 */
package com.selnotec.main.view;

import android.content.Context;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ClearMemoryDataActivity;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.task.taskMgr.BaseTask;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class ClearMemoryDataView extends BaseView {
    public static ClearMemoryDataView create(ClearMemoryDataActivity activity) {
        ClearMemoryDataView view = new ClearMemoryDataView();
        view.attachActivity(activity);
        return view;
    }

    public ClearMemoryDataView() {
        this.setLayoutRes(R.layout.act_clear_memory_data);
    }

    @Override
    public void onClickView(View view) {
        // Dispatches by view id; clicks on any other id do nothing.
        switch (view.getId()) {
            case R.id.cvClearMemory: {
                showClearConfirm();
                break;
            }
            case R.id.cvClearDownload: {
                // Logs the download directory path before opening the downloaded-files screen.
                AppLogger.logFatal("webFile~",
                                   "ClearMemoryDataView(onClickView) : " +
                                           activity.getMainApp().getPathConfig()
                                                   .getDirPath("U_DOWNLOAD"));
                ActivitySwitcher.switchToDownloadedFile(activity);
                break;
            }
        }
    }

    /**
     * Both buttons return true. Only the confirm button starts clearing; the cancel button takes
     * no other action.
     */
    private void showClearConfirm() {
        new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setTitleRes(R.string.gonna_to_clear_the_cache)
                .setConfirmButtonRes(R.string.clear,
                                     new CommonDialog.ButtonClickListener() {
                                         @Override
                                         public boolean onClick(
                                                 CommonDialog dialog) {
                                             clearCache();
                                             return true;
                                         }
                                     })
                .setCancelButtonRes(R.string.cancel,
                                    new CommonDialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(CommonDialog dialog) {
                                            return true;
                                        }
                                    })
                .show();
    }

    private void setLoading(boolean isLoading) {
        // Does nothing before the layout exists, because the clear row is looked up from rootView.
        if (rootView == null) {
            return;
        }
        CommonViewRL rl = (CommonViewRL) rootView.findViewById(R.id.cvClearMemory);
        rl.setProgressLoading(isLoading);
    }

    private void clearCache() {
        // The spinner goes on before the task is queued and is turned off only in the task's
        // attach method.
        setLoading(true);
        BaseTask task = new BaseTask("CCCleanDataTask") {
            @Override
            public void execute() {
                String path = activity.getMainApp().getPathConfig().getDirPath(
                        "U_IMG");
                // A null U_IMG path skips the directory step, but the bitmap caches are still
                // cleared.
                if (path != null) {
                    FileManager.clearDirectory(path);
                }
                activity.getMainApp().getBitmapUtils().clearMemoryCache();
                activity.getMainApp().getBitmapUtils().clearDiskCache();
            }

            @Override
            public void attach(Context context) {
                setLoading(false);
                activity.showMessageRes(R.string.clear_data_fin);
            }
        };
        activity.addTask(task);
    }

}
