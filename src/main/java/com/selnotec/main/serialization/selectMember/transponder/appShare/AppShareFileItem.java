/*
 * Shares files that another app sends in. On share, more than three paths are cut to the first
 * three, with a warning shown, and the web file list manager is asked for offline files once per
 * chosen target. The dialog text names a single file or gives the count of several.
 */
package com.selnotec.main.serialization.selectMember.transponder.appShare;

import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.BaseViewData;

import java.util.List;

public class AppShareFileItem extends AppShareItemBase {
    private String[] mFilePaths;

    AppShareFileItem(@NonNull List<String> filePaths) {
        mFilePaths = filePaths.toArray(new String[0]);
    }

    @Override
    void share(HashList<String, BaseViewData> transmitTargets) {
        // Replacing mFilePaths itself keeps the cut for every target in the loop below and for any
        // later use of the array.
        if (mFilePaths.length > 3) {
            String[] temp = new String[3];
            System.arraycopy(mFilePaths, 0, temp, 0, 3);
            mFilePaths = temp;
            mAct.showMessage(String.format(mAct.getStringRes(R.string.max_share_files), 3));
        }
        for (int i = 0; i < transmitTargets.size(); ++i) {
            BaseViewData data = transmitTargets.getAt(i);
            mAct.getMainApp().getWebFileListManager().requestOfflineFiles(mAct, mFilePaths, data.getKey());
        }
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        if (mFilePaths.length == 1) {
            mDialogStr = mAct.getStringRes(R.string.transmit_file)+ FileUtils2.getFileName(mFilePaths[0]);
        } else {
            mDialogStr = mFilePaths.length + mAct.getStringRes(R.string.multi_share_file_suffix);
        }
    }
}
